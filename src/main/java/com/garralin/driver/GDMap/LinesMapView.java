/*
 * A map view that calls onCreate itself, so React Native can use it as created.
 */
package com.garralin.driver.GDMap;

import android.content.Context;

import com.amap.api.maps.MapView;

public class LinesMapView extends MapView {

    public LinesMapView(Context context) {
        super(context);
        super.onCreate(null);
    }


}
