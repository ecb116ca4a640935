/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps). The served versions (17+) need AndroidX, this app uses the support library.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
