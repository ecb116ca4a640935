/*
 * Stand-in for Google Play services' SmsRetriever (play-services-auth-api-phone). The real one only
 * forwards to the Google Play services app, a host program that no machine here has. Starting the
 * retriever succeeds; the SMS then arrives, as with the real one, as the SMS_RETRIEVED_ACTION
 * broadcast with the message under EXTRA_SMS_MESSAGE and a Status under EXTRA_STATUS.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
