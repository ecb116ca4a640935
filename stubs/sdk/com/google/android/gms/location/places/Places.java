/*
 * Stand-in for Google Play services' (old) Places API entry point (play-services-places, which is
 * not served at all; the places data lives on Google's servers).
 */
package com.google.android.gms.location.places;

public class Places {

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
