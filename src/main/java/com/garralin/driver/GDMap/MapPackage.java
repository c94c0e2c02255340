/*
 * Registers the native pieces with React Native: one view manager for the line map and three
 * modules for location, tracking and payment. Each module receives the application context that
 * the host passes in.
 */
package com.garralin.driver.GDMap;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.garralin.driver.AliPay;

import java.util.ArrayList;
import java.util.List;

public class MapPackage implements ReactPackage {


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new LinesMapViewManager());
        return viewManagers;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new instance of each module is created every time the package builds its modules.
        modules.add(new LocationManager(reactContext));
        modules.add(new TrackingManager(reactContext));
        modules.add(new AliPay(reactContext));
        return modules;
    }

}
