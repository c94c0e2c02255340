/*
 * Tests the shipping-note upload module against the location platform SDK, with the app booted
 * through AppRule. Each note's next allowed send time lives both in the module's cache and in
 * preferences under the note number. Tests overwrite the stored time with SPUtils and authorise
 * again so the cache is rebuilt from it. That lets a send become due without waiting.
 */
package com.garralin.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.garralin.driver.utils.SPUtils;
import com.hdgq.locationlib.LocationOpenApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class JTBMUploadTest {

    private AppRule app;
    private JTBMUpload module;

    @Before
    public void setUp() throws Exception {
        app = new AppRule();
        module = app.module(JTBMUpload.class);
        // The SDK is given the application before authorising, because authorisation fails once
        // the SDK has no context, as the auth test shows.
        LocationOpenApi.init(app.activity.getApplication());
        assertSuccess(auth(false));
    }

    /**
     * Authorises the module and parses the promise answer, which carries code and success fields.
     */
    private JSONObject auth(boolean isProd) throws Exception {
        AppRule.Answers promise = new AppRule.Answers();
        module.openServiceWithIsProd(isProd, promise);
        return new JSONObject(promise.take());
    }

    private JSONObject call(BiConsumer<ReadableArray, Promise> method, String number, Object... more) throws Exception {
        JavaOnlyMap note = JavaOnlyMap.of("shippingNoteNumber", number, "vehicleNumber", "赣A12345", "driverName", "张三");
        // Extra arguments are read as string key/value pairs, so more must have even length.
        for (int i = 0; i < more.length; i += 2) {
            note.putString((String) more[i], (String) more[i + 1]);
        }
        AppRule.Answers promise = new AppRule.Answers();
        method.accept(JavaOnlyArray.of(note), promise);
        return new JSONObject(promise.take());
    }

    private static void assertSuccess(JSONObject answer) throws Exception {
        assertEquals(answer.toString(), "000000", answer.getString("code"));
        assertTrue(answer.getBoolean("success"));
    }

    private long storedTime(String number) {
        // The default must be a Long, matching the Long the times are stored as, or
        // SharedPreferences would throw on the read.
        return (Long) SPUtils.get(app.activity, number, 0L);
    }

    @Test
    public void authNeedsTheSdkAndRebuildsTheCacheFromStoredTimes() throws Exception {
        assertSuccess(call(module::startUploadLoc, "YD-AUTH"));
        // Storing a time and re-authorising shows that authorisation reloads each cached note's
        // next start time from preferences.
        SPUtils.put(app.activity, "YD-AUTH", 12345L);
        assertSuccess(auth(true));
        assertEquals(12345L, module.cache.get("YD-AUTH").getNextStartTime());

        // With the SDK given no context, authorisation reports failure code 100001.
        LocationOpenApi.init(null);
        JSONObject failed = auth(false);
        assertFalse(failed.getBoolean("success"));
        assertEquals("100001", failed.getString("code"));
    }

    @Test
    public void startHoldsSendsBackUntilTheStoredTime() throws Exception {
        long before = System.currentTimeMillis();
        assertSuccess(call(module::startUploadLoc, "YD-SEND"));
        // The stored due time lies at least 62000 ms after the start call.
        assertTrue(storedTime("YD-SEND") >= before + 62000);

        // Held back: answered here, so the platform's refusal of a paused note is not reached.
        assertSuccess(call(module::pauseOrder, "YD-SEND"));
        assertSuccess(call(module::sendLocation, "YD-SEND"));
        // Setting the time to 1 ms and re-authorising makes the note due at once.
        SPUtils.put(app.activity, "YD-SEND", 1L);
        assertSuccess(auth(false));
        assertEquals("200003", call(module::sendLocation, "YD-SEND").getString("code"));

        assertSuccess(call(module::restartOrder, "YD-SEND"));
        // Restarting pushes the due time forward again.
        assertTrue(storedTime("YD-SEND") >= before + 62000);
        SPUtils.put(app.activity, "YD-SEND", 1L);
        assertSuccess(auth(false));
        assertSuccess(call(module::sendLocation, "YD-SEND"));
        // A send that goes through moves the stored due time forward once more.
        assertTrue(storedTime("YD-SEND") >= before + 62000);

        // A note never started has no cache entry and is refused.
        assertFalse(call(module::sendLocation, "YD-NEVER").getBoolean("success"));
    }

    @Test
    public void stopClearsTheCacheAndStoredTime() throws Exception {
        assertSuccess(call(module::startUploadLoc, "YD-STOP1"));
        assertSuccess(call(module::stopUploadLoc, "YD-STOP1"));
        assertSuccess(call(module::startUploadLoc, "YD-STOP2"));
        assertSuccess(call(module::stopUploadLoc, "YD-STOP2", "remark", "卸货完成"));
        for (String number : new String[] {"YD-STOP1", "YD-STOP2"}) {
            // Stopping, with or without a remark, removes both the cache entry and the stored
            // time, which then reads as the 0L default.
            assertNull(module.cache.get(number));
            assertEquals(0L, storedTime(number));
        }
        // Stopping an already stopped note fails.
        assertFalse(call(module::stopUploadLoc, "YD-STOP1").getBoolean("success"));
    }

    @Test
    public void reportsGoOnWithNoCurrentActivity() throws Exception {
        // Destroying the activity leaves React with no current activity; starting and sending must
        // still succeed.
        app.controller.pause().stop().destroy();
        assertSuccess(call(module::startUploadLoc, "YD-BG"));
        SPUtils.put(app.activity, "YD-BG", 1L);
        assertSuccess(auth(false));
        assertSuccess(call(module::sendLocation, "YD-BG"));
    }

    @Test
    public void gpsCheckAndLocationSettings() {
        LocationManager lm = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        AppRule.Answers promise = new AppRule.Answers();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        module.isLocationEnabled(promise);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        module.isLocationEnabled(promise);
        // Both answers queue in order: GPS off, then GPS on.
        assertEquals("[false, true]", promise.queue.toString());

        module.openLocationSetting();
        // openLocationSetting must launch the system location source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
    }
}
