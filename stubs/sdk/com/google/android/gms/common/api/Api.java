/*
 * Stand-in for Google Play services' Api (play-services-basement; the real library forwards to the
 * Google Play services app, which no machine here has). Names an API added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
