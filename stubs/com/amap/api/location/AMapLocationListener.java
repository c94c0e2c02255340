// Stand-in for AMap's location SDK (a device and AMap's location server): receives fixes.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
