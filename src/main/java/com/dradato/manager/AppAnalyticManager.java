/*
 * One shared enum instance that gives analytics callers a single init entry point and a single
 * event-sending entry point.
 */
package com.dradato.manager;

import com.google.firebase.analytics.FirebaseAnalytics;

public enum AppAnalyticManager {

    INSTANCE;

    public void init(FirebaseAnalytics firebaseAnalytics) {
    }

    public void sendEvent(String eventName) {
    }
}
