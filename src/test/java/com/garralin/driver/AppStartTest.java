/*
 * Boots the app through AppRule and checks the start-up wiring. It covers every native module and
 * view manager the React Native host registers, the static activity reference set in onCreate, and
 * the service started on launch.
 */
package com.garralin.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.garralin.driver.GDMap.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/** The app's start; it prints what the React Native host registered. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersEveryModuleAndStartsTheAlarmLoop() {
        AppRule app = new AppRule();
        ReactInstanceManager manager = ((MainApplication) app.activity.getApplication())
                .getReactNativeHost().getReactInstanceManager();

        // A TreeMap keeps the names sorted, so the asserted key list is alphabetical whatever
        // order the host registers them in.
        Map<String, String> registered = new TreeMap<>();
        for (NativeModule module : app.context.getNativeModules()) {
            registered.put(module.getName(), module.getClass().getName());
        }
        // View managers go into the same map, so their names appear in the asserted key list next
        // to the modules.
        for (ViewManager manager1 : manager.getOrCreateViewManagers((ReactApplicationContext) app.context)) {
            registered.put(manager1.getName(), manager1.getClass().getName() + " (view manager)");
        }
        registered.forEach((name, type) -> System.out.println(name + "  " + type));

        assertEquals("[AliPay, AppUtilsModule, JTBMUpload, LinesMapView, LocationManager, OpenSettings, "
                + "TrackingManager, UpdateApk]", registered.keySet().toString());
        assertSame(app.activity, MainActivity.mainActivity);
        // The first service the activity starts must be AlarmService.
        assertEquals(AlarmService.class.getName(),
                shadowOf(app.activity).getNextStartedService().getComponent().getClassName());
    }
}
