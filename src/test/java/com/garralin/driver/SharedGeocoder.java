/*
 * Robolectric shadow that makes every Geocoder present and answer from one static list. The list
 * is shared by all instances and tests, so each test must clear and refill it.
 */
package com.garralin.driver;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The device's geocoder: every Geocoder answers the addresses a test sets. */
@Implements(Geocoder.class)
public class SharedGeocoder {

    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy of the first maxResults entries, so 5 of 13 gives indices 0 to 4; the
        // coordinates are ignored.
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        // Name lookups ignore the name and answer the listener synchronously with the same list.
        listener.onGeocode(getFromLocation(0, 0, maxResults));
    }
}
