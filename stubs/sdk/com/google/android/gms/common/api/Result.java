/*
 * Stand-in for Google Play services' Result (play-services-basement; the real library forwards to
 * the Google Play services app, which no machine here has).
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
