// Stand-in for AMap's location SDK (a device and AMap's location server): takes fixes from
// Android's GPS and network providers and addresses from android.location.Geocoder. It refuses
// construction until the privacy policy was reported shown and agreed.
package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private int notificationId = -1;
    private final LocationListener providerListener = this::onProviderFix;

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("隐私合规校验未通过：请先调用updatePrivacyShow和updatePrivacyAgree");
        }
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        locationManager.removeUpdates(providerListener);
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        boolean requested = false;
        for (String provider : providers) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0,
                        providerListener, Looper.getMainLooper());
                requested = true;
            }
        }
        if (!requested && listener != null) {
            AMapLocation failure = new AMapLocation("");
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            listener.onLocationChanged(failure);
        }
    }

    private void onProviderFix(Location location) {
        if (option.isOnceLocation()) {
            locationManager.removeUpdates(providerListener);
        }
        AMapLocation fix = new AMapLocation(location);
        if (option.isNeedAddress()) {
            try {
                List<Address> addresses = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    fix.setAddress(addresses.get(0));
                }
            } catch (Exception ignored) {
                // The fix is still delivered, without an address.
            }
        }
        if (listener != null) {
            listener.onLocationChanged(fix);
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(providerListener);
        disableBackgroundLocation(true);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Keeps locating in the background, showing the given notification meanwhile. */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        // This only posts the notification; the SDK's enableBackgroundLocation also runs its
        // location service in the foreground.
        this.notificationId = notificationId;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        if (notificationId != -1 && removeNotification) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            notificationId = -1;
        }
    }
}
