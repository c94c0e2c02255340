/*
 * Initialises the Umeng common SDK for a phone-type device on the channel named "Umeng".
 */
package com.garralin.driver;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟初始化
 */
public class RNUMConfigure {

    public static void init(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
