/*
 * Stand-in for Google Play services' CommonStatusCodes (play-services-basement; the real library
 * forwards to the Google Play services app, which no machine here has): the codes the app reads.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;

    protected CommonStatusCodes() {
    }
}
