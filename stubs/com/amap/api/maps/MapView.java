// Stand-in for AMap's map SDK (a renderer): the view that holds a map. It draws nothing; the map
// keeps what the code sets on it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public class MapView extends FrameLayout {

    private AMap map;

    public MapView(Context context) {
        super(context);
        BitmapDescriptorFactory.context = context.getApplicationContext();
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new AMap();
    }

    /** Releases the map; the view shows nothing after this. */
    public void onDestroy() {
        map = null;
    }

    public AMap getMap() {
        return map;
    }
}
