// Stand-in for AMap's search SDK (AMap's POI server): a place found; toString() is its title.
package com.amap.api.services.core;

import android.location.Address;

/**
 * Unlike AMap's PoiItem, which carries data from AMap's POI server, this stub fills every field
 * from an android.location.Address given to its constructor.
 */
public class PoiItem {

    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final LatLonPoint latLonPoint;

    public PoiItem(Address address) {
        title = address.getFeatureName();
        snippet = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        provinceName = address.getAdminArea();
        cityName = address.getLocality();
        adName = address.getSubLocality();
        latLonPoint = new LatLonPoint(address.getLatitude(), address.getLongitude());
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public String toString() {
        return title;
    }
}
