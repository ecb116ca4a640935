/*
 * Stand-in for Google Play services' LocationServices (play-services-location). The real fused
 * provider lives in the Google Play services app, which no machine here has; this one hands on the
 * device's locations from Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
