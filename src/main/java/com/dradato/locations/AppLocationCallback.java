package com.dradato.locations;

import android.location.Location;

import com.google.android.gms.common.ConnectionResult;

/**
 * Interface for Get notified after receiving device location
 *
 */
interface AppLocationCallback {

    /**
     * notify about location received
     *
     * @param location Location
     */
    void onLocationReceived(Location location);

    /**
     * notify about location Connection Result
     *
     * @param connectionResult Connection Result
     */
    void onConnectionFailure(ConnectionResult connectionResult);
}
