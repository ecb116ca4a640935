/*
 * Defines an IntentService whose worker name, passed to the superclass constructor, is the class's
 * simple name.
 */
package com.dradato.fcm.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * Firebase intent service class
 *
 */
public class AppFirebaseTokenService extends IntentService {

    private static final String TAG = AppFirebaseTokenService.class.getSimpleName();

    public AppFirebaseTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
