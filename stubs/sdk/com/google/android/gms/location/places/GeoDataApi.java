/*
 * Stand-in for Google Play services' (old) Places API GeoDataApi (play-services-places, which is not
 * served at all). Place ids are Google's and only its servers know them; no places service exists
 * here, so every look-up answers a failed status with no places.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.Collections;

public class GeoDataApi {

    /** Status code of a failed request. */
    private static final int ERROR = 13;

    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        Status status = new Status(ERROR, "no places service to look up " + Arrays.toString(placeIds));
        return new PendingResult<>(new PlaceBuffer(status, Collections.<Place>emptyList()));
    }
}
