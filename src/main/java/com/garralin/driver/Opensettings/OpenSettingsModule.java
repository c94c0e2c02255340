/*
 * Exposes one JavaScript call, registered as "OpenSettings", that opens the system location-source
 * settings screen and reports the outcome through a callback.
 */
package com.garralin.driver.Opensettings;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class  OpenSettingsModule extends ReactContextBaseJavaModule {

  public OpenSettingsModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "OpenSettings";
  }

  @ReactMethod
  public void openNetworkSettings(Callback callback) {

    Activity currentActivity = getCurrentActivity();
    // Without a foreground activity there is nothing to start the screen from, so the callback
    // gets false.
    if (currentActivity == null) {
      callback.invoke(false);
      return;
    }

    try {

      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      currentActivity.startActivity(intent);

      callback.invoke(true);

    } catch (Exception ex) {
      // On failure the callback receives the exception message string instead of a boolean, so the
      // JavaScript side must accept either type.
      callback.invoke(ex.getMessage());
    }

  }

}
