/*
 * Exercises the location module, the tracking module and the lines map view against Robolectric's
 * simulated location providers and the SharedGeocoder shadow. Each test starts from a fresh app
 * with location consent withdrawn, tracking marked as stopped, both GPS and network providers on,
 * and a fixed list of geocoder addresses. Positions are pushed through the helper below, which
 * also runs the main looper. Listeners therefore fire before the test reads the JavaScript events
 * or callback answers.
 */
package com.garralin.driver.GDMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.garralin.driver.AppRule;
import com.garralin.driver.SharedGeocoder;

import cn.jiguang.api.utils.JCollectionAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedGeocoder.class)
public class LocationJobsTest {

    private AppRule app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        // Consent is static state of the AMap SDK, so it is withdrawn before each test; otherwise
        // consent given by the tracking test would carry into later ones.
        AMapLocationClient.updatePrivacyAgree(null, false);
        // isStartLocation is static state of TrackingManager and would otherwise keep a
        // running-tracking flag from an earlier test.
        TrackingManager.isStartLocation = false;
        app = new AppRule();
        locations = shadowOf((android.location.LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        List<Address> addresses = new ArrayList<>();
        // Twelve Nanchang addresses, stations 0 to 11, get a Jiujiang entry inserted at index 1,
        // so the list reads 南昌站0, 九江站99, 南昌站1 … 南昌站11. The foreign-city entry lets the POI test
        // check that results are filtered by city.
        for (int i = 0; i < 12; i++) {
            addresses.add(address("南昌", i));
        }
        addresses.add(1, address("九江", 99));
        SharedGeocoder.addresses.clear();
        SharedGeocoder.addresses.addAll(addresses);
    }

    private static Address address(String city, int i) {
        Address a = new Address(Locale.CHINA);
        a.setCountryName("中国");
        a.setAdminArea("江西省");
        a.setLocality(city);
        a.setSubLocality("东湖区");
        a.setThoroughfare("八一大道");
        a.setSubThoroughfare(i + "号");
        a.setFeatureName(city + "站" + i);
        a.setPremises("广场");
        a.setAddressLine(0, "江西省" + city + "八一大道" + i + "号");
        // Latitude rises one hundredth per index, so index 99 gives 29.59.
        a.setLatitude(28.6 + i / 100.0);
        a.setLongitude(115.9);
        return a;
    }

    private void fix(String provider, double lat, int seconds) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(115.9);
        location.setAccuracy(5);
        // The wall-clock and elapsed-realtime stamps both move forward by the given seconds, so
        // growing offsets such as 1, 5 and 10 deliver each position as newer than the last.
        location.setTime(System.currentTimeMillis() + seconds * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + seconds * 1_000_000_000L);
        locations.simulateLocation(location);
        // Idling the main looper delivers the simulated position to registered listeners before
        // this helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currentLocationAnswersTheFixWithItsAddress() throws Exception {
        LocationManager module = app.module(LocationManager.class);
        module.initAMapLocationClient();
        AppRule.Answers callback = new AppRule.Answers();
        module.getCurrentLocation(callback);
        fix(android.location.LocationManager.GPS_PROVIDER, 28.68, 1);

        // The callback is answered from the first position after the request, combined with the
        // first geocoder address (南昌站0, 0号).
        JSONObject answer = new JSONObject(callback.take());
        assertEquals("中国", answer.getString("country"));
        assertEquals("南昌站0", answer.getString("POIName"));
        assertEquals("0号", answer.getString("number"));
        assertEquals(28.68, answer.getJSONObject("coordinate").getDouble("latitude"), 1e-9);
        // A later position must not answer the same callback a second time.
        fix(android.location.LocationManager.GPS_PROVIDER, 28.681, 5);
        assertNull(callback.queue.poll());

        AppRule.Answers promise = new AppRule.Answers();
        module.getCurrentLocationPromise(promise);
        fix(android.location.LocationManager.GPS_PROVIDER, 28.69, 10);
        // The promise answer takes its area name from the address premises field.
        assertEquals("广场", new JSONObject(promise.take()).getString("AOIName"));
        // Once answered, no GPS update request is left registered.
        assertTrue(locations.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void clientIsRefusedBeforePrivacyConsentAndUsesTheNetworkWithoutGps() throws Exception {
        // setUp withdrew consent, so the SDK client constructor itself must throw.
        try {
            new AMapLocationClient(app.activity);
            fail("client built before privacy consent");
        } catch (Exception expected) {
        }
        // With GPS off, the answer has to come from the network provider's position.
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        LocationManager module = app.module(LocationManager.class);
        module.initAMapLocationClient();
        AppRule.Answers callback = new AppRule.Answers();
        module.getCurrentLocation(callback);
        fix(android.location.LocationManager.NETWORK_PROVIDER, 28.7, 1);
        assertEquals(28.7, new JSONObject(callback.take()).getJSONObject("coordinate").getDouble("latitude"), 1e-9);
    }

    @Test
    public void poiSearchEmitsPageOneOfTheCity() throws Exception {
        app.module(LocationManager.class).serchAreaFromCity("南昌", "站", new AppRule.Answers());
        shadowOf(Looper.getMainLooper()).idle();

        // The search result reaches JavaScript as an onLocationResult event, not through the
        // passed callback.
        String event = AppRule.take(app.events);
        assertTrue(event, event.startsWith("onLocationResult "));
        // 17 is the length of "onLocationResult " with its trailing space, which leaves only the
        // JSON payload.
        JSONArray tips = new JSONObject(event.substring(17)).getJSONArray("tips");
        // The expected names 南昌站0 to 南昌站9 leave out the Jiujiang entry at index 1, so the emitted
        // page holds ten same-city tips only.
        assertEquals(10, tips.length());
        for (int i = 0; i < tips.length(); i++) {
            assertEquals("南昌站" + i, tips.getJSONObject(i).getString("name"));
            assertEquals("南昌", tips.getJSONObject(i).getString("city"));
        }
    }

    @Test
    public void showToastsAndAnswersPushIdAndVersion() throws Exception {
        LocationManager module = app.module(LocationManager.class);
        // The LONG constant exported to JavaScript must map to Toast.LENGTH_LONG.
        module.show("已保存", (Integer) module.getConstants().get("LONG"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        AppRule.Answers answers = new AppRule.Answers();
        // Before push data collection is authorised, no registration id is given.
        module.getJPUSH_RID(answers);
        assertEquals("", answers.take());
        JCollectionAuth.setAuth(app.activity, true);
        module.getJPUSH_RID(answers);
        // Two calls after authorisation must give the same non-empty id.
        module.getJPUSH_RID(answers);
        String id = answers.take();
        assertNotEquals("", id);
        assertEquals(id, answers.take());

        module.getAppVersion(answers);
        assertEquals("1.0.0", answers.take());
    }

    @Test
    public void trackingEmitsGoodFixesInTheBackgroundUntilStopped() throws Exception {
        TrackingManager module = app.module(TrackingManager.class);
        // Three starts, the first before consent, must leave exactly one notification.
        module.startLocation();
        AMapLocationClient.updatePrivacyShow(app.activity, true, true);
        AMapLocationClient.updatePrivacyAgree(app.activity, true);
        module.startLocation();
        module.startLocation();
        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        fix(android.location.LocationManager.GPS_PROVIDER, 28.5, 1);
        String event = AppRule.take(app.events);
        // 14 is the length of "TrackingEvent " including the space.
        assertTrue(event, event.startsWith("TrackingEvent "));
        JSONObject data = new JSONObject(event.substring(14));
        // Latitude is sent as text with six decimals, and the address is the first geocoder
        // entry's full address line.
        assertEquals("28.500000", data.getString("lat"));
        assertEquals("江西省南昌八一大道0号", data.getString("address"));
        // A single position yields a single event.
        assertNull(app.events.poll());

        module.stopLocation();
        // After stop, even a much later position emits nothing, and the notification is gone.
        fix(android.location.LocationManager.GPS_PROVIDER, 28.6, 100);
        assertNull(app.events.poll());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        // Starting with every provider disabled must emit no event.
        module.startLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.events.poll());
    }

    private LinesMapView mapView() {
        // Builds the map view through its manager, as React Native would, with a themed context
        // over the app's React context and activity.
        return new LinesMapViewManager().createView(
                new ThemedReactContext((ReactApplicationContext) app.context, app.activity));
    }

    private static JavaOnlyMap point(double lat, double lon) {
        return JavaOnlyMap.of("latitude", lat, "longitude", lon);
    }

    @Test
    public void polylinePropDrawsTheFirstLineBlueAndTheOthersRed() {
        LinesMapView view = mapView();
        new LinesMapViewManager().updateProperties(view, JavaOnlyMap.of("polyline", JavaOnlyArray.of(
                JavaOnlyArray.of(point(28.1, 115.1), point(28.2, 115.2)),
                JavaOnlyArray.of(point(29.1, 116.1), point(29.2, 116.2)))));

        List<Polyline> lines = view.getMap().getPolylines();
        assertEquals(2, lines.size());
        assertEquals(List.of(new LatLng(28.1, 115.1), new LatLng(28.2, 115.2)), lines.get(0).getPoints());
        // Only the first line gets the blue, wider style; the second and any later ones share the
        // red, narrower style.
        assertEquals(0xff449bff, lines.get(0).getColor());
        assertEquals(26f, lines.get(0).getWidth(), 0);
        assertEquals(0xffff0000, lines.get(1).getColor());
        assertEquals(20f, lines.get(1).getWidth(), 0);

        // Dropping the view instance releases its map, so getMap answers null afterwards.
        new LinesMapViewManager().onDropViewInstance(view);
        assertNull(view.getMap());
    }

    @Test
    public void markerPropMarksEachPointAndFitsTheCamera() {
        LinesMapView view = mapView();
        LinesMapViewManager manager = new LinesMapViewManager();
        manager.updateProperties(view, JavaOnlyMap.of("marker", JavaOnlyArray.of(
                point(28.0, 115.0), point(29.0, 116.0), point(28.5, 115.5), point(28.6, 115.8))));

        AMap map = view.getMap();
        List<String> icons = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            icons.add(marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getId());
        }
        // Icons go by position: the first point gets "qi", the second "zhong", the last "car", and
        // the third, a middle point, gets none.
        assertEquals(java.util.Arrays.asList("qi", "zhong", null, "car"), icons);
        // With four points the camera bounds span only the last two, (28.5, 115.5) to (28.6,
        // 115.8), with padding 300.
        assertEquals(new LatLng(28.5, 115.5), map.getCameraUpdate().bounds.southwest);
        assertEquals(new LatLng(28.6, 115.8), map.getCameraUpdate().bounds.northeast);
        assertEquals(300, map.getCameraUpdate().padding);

        manager.updateProperties(view, JavaOnlyMap.of("marker", JavaOnlyArray.of(point(28.0, 115.0), point(29.0, 116.0))));
        // With two points the bounds span both, again the final pair.
        assertEquals(new LatLng(28.0, 115.0), map.getCameraUpdate().bounds.southwest);
        assertEquals(new LatLng(29.0, 116.0), map.getCameraUpdate().bounds.northeast);
        manager.updateProperties(view, JavaOnlyMap.of("marker", JavaOnlyArray.of()));
        // An empty marker array leaves the previous camera bounds in place.
        assertEquals(new LatLng(29.0, 116.0), map.getCameraUpdate().bounds.northeast);
    }
}
