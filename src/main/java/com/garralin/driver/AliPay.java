/*
 * A React Native module registered under the name "AliPay"; it declares no methods that JavaScript
 * can call.
 */
package com.garralin.driver;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module "AliPay".
 */
public class AliPay extends ReactContextBaseJavaModule {

    public AliPay(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AliPay";
    }
}
