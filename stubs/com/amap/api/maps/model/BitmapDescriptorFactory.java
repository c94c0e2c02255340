// Stand-in for AMap's map SDK (a renderer): makes marker icons from the app's resources.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {

    /** Set when the first map view is made, as the map SDK keeps its context. */
    public static Context context;

    public static BitmapDescriptor fromResource(int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not an image resource: " + resourceId);
        }
        return new BitmapDescriptor(context.getResources().getResourceEntryName(resourceId), bitmap);
    }
}
