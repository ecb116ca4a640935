/*
 * Stand-in for Firebase Analytics (firebase-analytics; the served versions need AndroidX and send to
 * Google's servers). The app only gets the instance; it keeps and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
