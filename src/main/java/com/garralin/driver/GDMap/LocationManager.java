/*
 * A React Native module that wraps one AMap location client for one-shot position queries, runs
 * keyword searches for places within a city, and returns device data such as the push registration
 * id and the app version. initAMapLocationClient must run before either location getter, because
 * only that method assigns mlocationClient and sets its options. The location getters answer
 * through a promise or a callback. Place search results come back asynchronously through
 * onPoiSearched and reach JavaScript as an onLocationResult event. Toast durations are published
 * as constants so scripts can pass them to show.
 */
package com.garralin.driver.GDMap;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManager extends ReactContextBaseJavaModule implements PoiSearch.OnPoiSearchListener {

    public LocationManager(ReactApplicationContext reactContext) {


        super(reactContext);



    }

    private static String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";


    /**
     * Built in initAMapLocationClient with high accuracy, continuous updates, caching and a 5 s
     * interval.
     */
    private AMapLocationClientOption mLocationOption;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Shared by both location getters; each call installs its own listener, so whichever listener
     * was set last receives the next fix.
     */
    private AMapLocationClient mlocationClient;




    @ReactMethod
    public void initAMapLocationClient() {


        try {

            ReactApplicationContext context = getReactApplicationContext();

            // Consent is recorded before the client is constructed; if the constructor throws, the
            // method returns early and mlocationClient keeps its earlier value, which is null on
            // the first call.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            mlocationClient = new AMapLocationClient(context);
            // 初始化定位

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", "LocationManager AMapLocationClient 错误:" + e.getMessage());
            return;
        }

        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // Continuous mode: once started, the client reports every 5 s until it is stopped.
        mLocationOption.setOnceLocation(false);
        // With caching on, a getter may resolve with a recent cached position rather than a fresh
        // one.
        mLocationOption.setLocationCacheEnable(true);
        //设置定位间隔


        mLocationOption.setInterval(5000);

        // Options only configure the client; nothing starts until a getter calls startLocation.
        mlocationClient.setLocationOption(mLocationOption);



    }


    @Override
    public String getName() {
        return "LocationManager";
    }


    /**
     * Emits a fixed payload on the same onLocationResult event that place searches use, but here
     * tips holds a string instead of an array.
     */
    public void sendMessage() {


        WritableMap map = Arguments.createMap();
        map.putString("tips", "cscs");

        sendEvent(getReactApplicationContext(), "onLocationResult", map);
    }

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";


    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Exposed to JavaScript as LocationManager.SHORT and LocationManager.LONG, the values that
        // show expects for its duration.
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @ReactMethod
    public void show(String message, int duration) {
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

    /**
     * Replaces the client's single listener and stops the client at the first fix.
     */
    @ReactMethod
    public void getCurrentLocationPromise(final Promise promise) {

        // Created for each call so the listener closes over this call's promise.
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                Log.d("jxwl", "onLocationChanged: " + location);
                // Stopping on the first callback turns the continuous client into a one-shot
                // query.
                mlocationClient.stopLocation();

                WritableMap params = Arguments.createMap();
                params.putString("country", location.getCountry());
                params.putString("province", location.getProvince());
                params.putString("city", location.getCity());
                params.putString("district", location.getDistrict());
                params.putString("street", location.getStreet());
                params.putString("number", location.getStreetNum());
                params.putString("POIName", location.getPoiName());
                params.putString("AOIName", location.getAoiName());
                params.putDouble("altitude", location.getAltitude());
                params.putDouble("bearing", location.getBearing());
                params.putDouble("speed", location.getSpeed());


                WritableMap latlng = Arguments.createMap();

                latlng.putDouble("latitude", location.getLatitude());
                latlng.putDouble("longitude", location.getLongitude());

                // Coordinates are nested under coordinate, next to the address fields at the top
                // level.
                params.putMap("coordinate", latlng);

                promise.resolve(params);
            }
        };

        // The listener is set before startLocation so the first fix reaches this call's promise;
        // it replaces any listener an earlier call left on the shared client.
        mlocationClient.setLocationListener(mLocationListener);
        mlocationClient.startLocation();
    }

    /**
     * Same as the promise form; React Native lets a callback be invoked only once.
     */
    @ReactMethod
    public void getCurrentLocation(final Callback callback) {

        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                Log.d("jxwl", "onLocationChanged: " + location);
                mlocationClient.stopLocation();

                WritableMap params = Arguments.createMap();
                params.putString("country", location.getCountry());
                params.putString("province", location.getProvince());
                params.putString("city", location.getCity());
                params.putString("district", location.getDistrict());
                params.putString("street", location.getStreet());
                params.putString("number", location.getStreetNum());
                params.putString("POIName", location.getPoiName());
                params.putString("AOIName", location.getAoiName());
                params.putDouble("altitude", location.getAltitude());
                params.putDouble("bearing", location.getBearing());
                params.putDouble("speed", location.getSpeed());

                WritableMap latlng = Arguments.createMap();

                latlng.putDouble("latitude", location.getLatitude());
                latlng.putDouble("longitude", location.getLongitude());

                params.putMap("coordinate", latlng);

                // Delivers the same map shape that the promise form resolves with.
                callback.invoke(params);
            }
        };

        mlocationClient.setLocationListener(mLocationListener);
        mlocationClient.startLocation();
    }


    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // JavaScript receives these through DeviceEventEmitter listeners registered for eventName.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rcode) {


        ArrayList<PoiItem> pois = poiResult.getPois();
        WritableArray list = Arguments.createArray();
        // The first hit is only logged; the check keeps get(0) away from an empty list.
        if (!pois.isEmpty()) {
            PoiItem poi = pois.get(0);
            Log.d("jxwl", "onPoiSearched: " + poi.getSnippet());
        }

        // If any exception occurs while building entries, it is logged and nothing is emitted for
        // that search.
        try {

            for (PoiItem item : pois) {

                WritableMap params = Arguments.createMap();
                params.putString("name", item.toString());
                params.putString("province", item.getProvinceName());
                params.putString("city", item.getCityName());
                params.putString("district", item.getAdName());
                params.putString("address", item.getSnippet());

                LatLonPoint latLng = item.getLatLonPoint();

                WritableMap latlng = Arguments.createMap();

                latlng.putDouble("latitude", latLng.getLatitude());
                latlng.putDouble("longitude", latLng.getLongitude());

                params.putMap("coordinate", latlng);

                list.pushMap(params);

            }

            WritableMap params = Arguments.createMap();
            // Results go out under tips as an array, for example up to 10 entries for the page
            // size set in serchAreaFromCity; a search with no hits sends an empty array.
            params.putArray("tips", list);

            sendEvent(getReactApplicationContext(), "onLocationResult", params);

        } catch (Exception e) {

            Log.d("jxwl", "error: " + e);

        }


    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        // Single-item lookups are only logged.
        Log.d("jxwl", "onPoiItemSearched: " + poiItem);
    }

    @ReactMethod
    public void serchAreaFromCity(String city, String text, Callback callback) {


        try {
            Log.d("jxwl", "serchAreaFromCity: " + city + " " + text);
            //搜索条件和数量
            //第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
            PoiSearch.Query query = new PoiSearch.Query(text, "", city);
            //keyWord表示搜索字符串，
            //第二个参数表示POI搜索类型，二者选填其一，
            //POI搜索类型共分为以下20种：汽车服务|汽车销售|
            //汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|
            //住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|
            //金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施
            //cityCode表示POI搜索区域，这里可以传中文都市名称，也可以传都市区号，还可以传空字符串或null，空字符串代表全国在全国范围内进行搜索

            query.setPageSize(10);// 设置每页最多返回多少条poiItem
            query.setPageNum(1);//设置查询页码
            // Keeps hits inside the given city instead of widening the search to the whole
            // country.
            query.setCityLimit(true);
            PoiSearch poiSearch = new PoiSearch(getReactApplicationContext(), query);
            // Results arrive later in onPoiSearched, which emits them as an onLocationResult
            // event; a failure while building the search is swallowed.
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {

        }


    }


    // 获取jpush id
    @ReactMethod
    public void getJPUSH_RID(Callback callback) {

        // Read from the JPush SDK on each call and passed back through the callback.
        String jpush_rid = JPushInterface.getRegistrationID(getReactApplicationContext());
        Log.e("test", "jpush rid is " + jpush_rid);
        callback.invoke(jpush_rid);
    }





    @ReactMethod
    public void getAppVersion(Callback responseCallback) {
        try {
            PackageInfo pkg = getPackageInfo();
            if (pkg != null) {
                // Answers with versionName, or with an empty string when package info could not be
                // read.
                responseCallback.invoke(pkg.versionName);
            } else {
                responseCallback.invoke("");
            }
        } catch (IllegalViewOperationException e) {
        }
    }



    private PackageInfo getPackageInfo() {
        PackageManager pm = this.getReactApplicationContext().getPackageManager();
        PackageInfo pkg = null;
        try {
            try {
                // Flag value 0 fetches basic package info; any failure is printed and the method
                // returns null.
                pkg = pm.getPackageInfo(getReactApplicationContext().getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable ignore) {
        }
        return pkg;
    }




}
