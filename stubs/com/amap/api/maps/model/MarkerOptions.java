// Stand-in for AMap's map SDK (a renderer): where a marker stands and its icon.
package com.amap.api.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The icon set, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
