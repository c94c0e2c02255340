/*
 * Owns the React Native host, whose native modules and view managers come from the map package and
 * the app-utils package, and keeps the running Application in a static field for code that has no
 * context.
 */
package com.garralin.driver;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.garralin.driver.GDMap.MapPackage;
import com.garralin.driver.rn_bridge.AppUtilsReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private static MainApplication app;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MapPackage(), new AppUtilsReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static MainApplication getApp() {
        return app;
    }

    /**
     * Reads the static field set in onCreate, so calling this before the application has been
     * created throws a NullPointerException.
     */
    public static Context getAppContext() {
        return app.getApplicationContext();
    }
}
