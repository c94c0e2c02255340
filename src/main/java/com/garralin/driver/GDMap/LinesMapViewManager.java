/*
 * Exposes LinesMapView to React Native and turns two props into map overlays. The polyline prop
 * draws one route for each inner coordinate array. The marker prop places pins and then moves the
 * camera to frame a chosen subset of them. Both props add to the map and do not remove what
 * earlier values drew.
 */
package com.garralin.driver.GDMap;

import android.graphics.Color;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.garralin.driver.R;

import java.util.ArrayList;
import java.util.List;

public class LinesMapViewManager extends ViewGroupManager<LinesMapView> {

    @Override
    protected LinesMapView createViewInstance(ThemedReactContext reactContext) {


        return new LinesMapView(reactContext);
    }


    @Override
    public String getName() {
        // JavaScript looks up the native component by this name.
        return "LinesMapView";
    }

    @Override
    public void onDropViewInstance(LinesMapView view) {
        // Releases the native map when React removes the view.
        view.onDestroy();
    }


    @ReactProp(name = "polyline")
    public void setPolyline(LinesMapView view, ReadableArray re) {

        // Each element is an array of {latitude, longitude} maps and becomes its own polyline.
        for (int i = 0; i < re.size(); i++) {

            ReadableArray points = re.getArray(i);
            List<LatLng> llList = new ArrayList<LatLng>();
            for (int j = 0; j < points.size(); j++) {
                ReadableMap point = points.getMap(j);

                Double latitude = point.getDouble("latitude");
                Double longitude = point.getDouble("longitude");

                LatLng ll = new LatLng(latitude, longitude);
                llList.add(ll);

            }

            PolylineOptions polylineoption = new PolylineOptions();
            polylineoption.addAll(llList).width(20);
            // The first route is drawn blue at width 26 and every later route red at width 20,
            // which replaces the width of 20 set on the line above.
            if (i == 0) {
                polylineoption.color(Color.argb(255, 68, 155, 255));
                polylineoption.width(26);
            } else {
                polylineoption.color(Color.argb(255, 255, 0, 0));
                polylineoption.width(20);
            }
            view.getMap().addPolyline(polylineoption);

        }

    }

    @ReactProp(name = "marker")
    public void setMarker(LinesMapView view, ReadableArray re) {

        AMap map = view.getMap();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < re.size(); i++) {

            ReadableMap point = re.getMap(i);
            Log.d("LinesMapView", "map"+point);

            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(point.getDouble("latitude"), point.getDouble("longitude")));

            // Indices 0, 1 and 3 get the qi, zhong and car icons; any other index keeps the
            // default marker icon.
            if (i == 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.qi));
            }
            if (i == 1) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.zhong));
            }
            if (i == 3) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.car));
            }

            Marker marker = map.addMarker(markerOptions);
            // With one or two markers, every marker is framed; with more, only index 2 onward
            // counts, so four markers frame just indices 2 and 3.
            if (re.size() <= 2) {
                builder.include(marker.getPosition());
            } else {
                if (i >= 2) {
                    builder.include(marker.getPosition());
                }
            }

        }

        // build() needs at least one included point, so an empty array leaves the camera alone.
        if (re.size() == 0) {
            return;
        }
        LatLngBounds bounds = builder.build();
        // The 300 is padding in pixels around the bounds.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));

    }

}
