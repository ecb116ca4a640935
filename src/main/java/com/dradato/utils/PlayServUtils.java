/*
 * Checks whether Google Play services is available. If it is not, asks GoogleApiAvailability to
 * prompt the user on the given activity.
 */
package com.dradato.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Helper mType to handle google play services error support
 *
 */

public class PlayServUtils {

    public static void checkPlayService(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            // The returned Task is ignored, so the caller is not told the outcome.
            googleApiAvailability.makeGooglePlayServicesAvailable(activity);
        }
    }

}
