// Stand-in for AMap's map SDK (a renderer): a source of the map's "my location".
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
