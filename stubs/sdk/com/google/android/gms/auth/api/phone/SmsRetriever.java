/*
 * Stand-in for Google Play services' SmsRetriever (play-services-auth-api-phone). The real one only
 * forwards to the Google Play services app, a host program that no machine here has. Starting the
 * retriever succeeds; the user types the code from the SMS.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
