/*
 * Lets JavaScript start an APK download under the name "UpdateApk" and relays each progress,
 * failure and success report as an "UpdateApk" device event. The finished file is kept in a field
 * so that when the unknown-sources settings screen returns with AutoUpdate.REQUEST_CODE, the
 * installer is opened for it. Progress events carry "progress"; the others carry "msg", which is
 * "ok" on success.
 */
package com.garralin.driver.rn_bridge;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

/** RN调用原生层模块 */
class UpdateModule extends ReactContextBaseJavaModule {

    /**
     * Used to emit events and as the context for the installer launch after the settings screen.
     */
    ReactApplicationContext currentReactContext;
    /**
     * Set only by a successful download; null before that.
     */
    File myTempFile;

    public UpdateModule(ReactApplicationContext aReactApplicationContext) {
        super(aReactApplicationContext);
        this.currentReactContext = aReactApplicationContext;
        currentReactContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Any result code triggers the install attempt, whatever the user chose on the
                // settings screen.
                if(requestCode == AutoUpdate.REQUEST_CODE){
                    AutoUpdate.openFile(currentReactContext, myTempFile);
                }
            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        });
    }

    /**
     * 必须得重写 这个返回值是NativeModules调用时的关键字
     */
    @Override
    public String getName() {
        return "UpdateApk";
    }

    @ReactMethod
    public void startLoadingApk(String url) {
        // The current activity becomes AutoUpdate's context, which its settings redirect needs as
        // an Activity; the URL serves as both the name source and the download address.
        new AutoUpdate(getCurrentActivity(),url).downloadTheFile(url, new DownloadingApkListener() {
            @Override
            public void downProgress(int progress) {
                WritableMap map = Arguments.createMap();
                map.putInt("progress", progress);
                // Emitted from the download thread, once per whole-percent change.
                currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("UpdateApk", map);

            }

            @Override
            public void fail(String msg) {
                WritableMap map = Arguments.createMap();
                map.putString("msg",msg);
                currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("UpdateApk", map);
            }

            @Override
            public void success(File filePath) {
                WritableMap map = Arguments.createMap();
                map.putString("msg","ok");
                // Stored before AutoUpdate opens the settings screen, so the file is known when
                // that screen's result arrives.
                myTempFile = filePath;
                currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("UpdateApk", map);
            }

        });
    }
}
