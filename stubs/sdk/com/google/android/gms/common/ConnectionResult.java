/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement). The real library
 * forwards to the Google Play services app, which no machine here has.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
