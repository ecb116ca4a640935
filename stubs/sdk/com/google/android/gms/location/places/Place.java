/*
 * Stand-in for Google Play services' (old) Places API Place (play-services-places, which is not
 * served at all; the places data lives on Google's servers).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
