/*
 * Registers the app's native modules with React Native (AppUtilsModule, JTBMUpload,
 * OpenSettingsModule and UpdateModule) and registers no view managers.
 */
package com.garralin.driver.rn_bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.garralin.driver.JTBMUpload;
import com.garralin.driver.Opensettings.OpenSettingsModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUtilsReactPackage implements ReactPackage {

  /** 这里注册原生模块到JS里 */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // New module instances are made for each React context passed in, so fields such as the
    // device-info cache start empty again after a reload.
    List<NativeModule> modules = new ArrayList<>();

    modules.add(new AppUtilsModule(reactContext));
    modules.add(new JTBMUpload(reactContext));
    modules.add(new OpenSettingsModule(reactContext));
    modules.add(new UpdateModule(reactContext));

    return modules;
  }

  /** 注册JS使用的native组件 */
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // No custom native views are exposed to JavaScript.
    return Collections.emptyList();
  }

}
