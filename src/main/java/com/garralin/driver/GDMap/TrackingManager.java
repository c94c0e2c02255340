/*
 * Continuous background tracking for React Native. startLocation configures an AMap client to take
 * a fix every 60 s with address lookup and runs it as background location with a persistent
 * notification. Each successful fix is sent to JavaScript as a TrackingEvent carrying a JSON
 * string. stopLocation and destroyLocation release the client, so the next start builds a fresh
 * one, and the static isStartLocation flag guards against starting twice.
 */
package com.garralin.driver.GDMap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.garralin.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class TrackingManager extends ReactContextBaseJavaModule {

    /**
     * May be null, because the constructor swallows a failed construction and both stop paths
     * clear it; startLocation rebuilds the client when it is null.
     */
    private AMapLocationClient locationClient = null;

    private AMapLocationClientOption locationOption = null;



    public TrackingManager(ReactApplicationContext reactContext) {

        super(reactContext);
        // Kept for building the notification and looking up the notification service.
        context = reactContext;

        try {

            locationClient = new AMapLocationClient(getReactApplicationContext());
        } catch (Exception e) {

        }
    }


    /**
     * Static, so the started state is shared across module instances. A start that cannot build
     * the client clears it again.
     */
    public static boolean isStartLocation = false;

    private Context context;



    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private static final int NOTIFICATION_ID = 2001;
    private NotificationManager notificationManager = null;
    /**
     * Set after the first channel creation so later notifications reuse that channel.
     */
    boolean isCreateChannel = false;

    private Notification buildNotification() {
        Log.d("locationListener", " in buildNotification");
        Notification.Builder builder = null;

        // From Android 8 onward a notification must name a channel, so one is created on first use
        // and the builder is given its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = "com.jx";
            if(!isCreateChannel){
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.enableLights(true);

                notificationChannel.setLightColor(Color.BLUE);

                notificationChannel.setShowBadge(true);

                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }

            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.logo)

                .setContentTitle("约货")
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }




    @ReactMethod
    public void startLocation() {

        // Repeated calls while tracking runs are ignored until stopLocation or destroyLocation
        // clears the flag.
        if(isStartLocation){
            Log.e("test", "定位已经开启，无需再次开启");
            return;
        }

        // The flag is set first and cleared again if the client cannot be built, so a failed start
        // can be retried.
        isStartLocation = true;


        if (locationClient == null) {
                try {
                    locationClient = new AMapLocationClient(getReactApplicationContext());
                } catch (Exception e) {
                    Log.e("locationListener", e.getMessage());
                    isStartLocation = false;
                    return;
                }
            }


        locationOption = getDefaultOption();

        // Options and the listener are attached before enableBackgroundLocation and startLocation,
        // so the first fix already goes to locationListener.
        locationClient.setLocationOption(locationOption);

        locationClient.setLocationListener(locationListener);

        // Runs the client with the notification shown under NOTIFICATION_ID, which lets tracking
        // continue while the app is in the background.
        locationClient.enableBackgroundLocation(NOTIFICATION_ID, buildNotification());

        locationClient.startLocation();

        Log.e("test", " in location startLocation");
    }

    @ReactMethod
    public void stopLocation() {
        if (null != locationClient) {
            // The client is destroyed and dropped rather than only stopped, so startLocation
            // builds a new one next time.
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }

        isStartLocation = false;
    }

    /**
     * Does the same release as stopLocation without the explicit stop; it is not a ReactMethod, so
     * only native code can call it.
     */
    public void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }


        isStartLocation = false;
    }


    private AMapLocationClientOption getDefaultOption() {

        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(true);
        // Sets a 20 s timeout for network requests made while locating.
        mOption.setHttpTimeOut(20000);

        // One fix per minute while tracking runs.
        mOption.setInterval(60000);

        // Needed so that getAddress is filled in for the event payload.
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        // This setter is static, so the protocol applies to every location client in the process,
        // including the one in LocationManager.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);

        return mOption;
    }

    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation location) {

            Log.d("test", "onLocationChanged");

            if (null != location) {

                // Only fixes with error code 0 are sent; failed fixes are dropped without notice.
                if (location.getErrorCode() == 0) {

                    JSONObject returnData = new JSONObject();
                    try {
                        // Values are sent as strings with 6 decimals, for example 31.2304 becomes
                        // "31.230400", always with a decimal point.
                        returnData.put("lat", String.format(Locale.US, "%.6f", location.getLatitude()));
                        returnData.put("lon", String.format(Locale.US, "%.6f", location.getLongitude()));
                        returnData.put("accuracy", String.format(Locale.US, "%.6f", location.getAccuracy()));
                        returnData.put("bearing", String.format(Locale.US, "%.6f", location.getBearing()));
                        returnData.put("speed", String.format(Locale.US, "%.6f", location.getSpeed()));
                        returnData.put("address", location.getAddress());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("test", " 发送TrackingEvent 到 RN ");
                    // The payload is a JSON string rather than a map, so the JavaScript handler
                    // has to parse it.
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("TrackingEvent", returnData.toString());
                }
            }
        }
    };


    @Override
    public String getName() {
        return "TrackingManager";
    }


}
