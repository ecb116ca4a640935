/*
 * Handles Firebase instance-ID token refreshes. onTokenRefresh fetches the current token and
 * stores it in local preferences under "fcm_token". sendTokenToServer then reads it back from
 * preferences and, if StringUtils accepts it, passes it to ServiceManager.sendFcmToken with a
 * callback that only logs progress and outcome. The stored preference is the only state the two
 * methods share, so the write has to happen before the send.
 */
package com.dradato.fcm.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.StringUtils;

/**
 * Firebase Instance Id Service
 *
 */
public class AppFirebaseService extends FirebaseInstanceIdService {

    /**
     * Tag for AppLogger output, taken from the class's simple name.
     */
    private final String TAG = AppFirebaseService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLogger.i(TAG, "Refreshed token: " + refreshedToken);
        // Stored before sending because sendTokenToServer reads the token from preferences rather
        // than taking it as a parameter.
        LocalPreferences.setString(this, "fcm_token", refreshedToken);
        sendTokenToServer();
        AppLogger.i(TAG, "Refreshed token: " + LocalPreferences.getString(this, "fcm_token"));
    }

    /**
     * Method to send refresh fcm token to server
     */
    private void sendTokenToServer() {
        final String token = LocalPreferences.getString(this, "fcm_token");
        // A token that fails the validity check is logged and not sent; StringUtils decides what
        // counts as valid.
        if (!StringUtils.isValid(token)) {
            AppLogger.e(TAG, "In-valid token received");
            return;
        }
        ServiceManager.INSTANCE.sendFcmToken(this, token, new CallBack<Boolean>() {
            @Override
            public void onLoadingStarted() {
                AppLogger.i(TAG, "Sending token to server : " + token);
            }

            @Override
            public void onLoadingEnd() {
                AppLogger.i(TAG, "Sending token to server completed : " + token);
            }

            @Override
            public void onSuccess(Boolean importantInfo, String message) {
                AppLogger.i(TAG, "Token updated successfully : " + token);
            }

            @Override
            public void onErrorResponse(Boolean importantInfo, String message, String errorCode) {

            }

            @Override
            public void onError(int errorCode, String message) {
                AppLogger.i(TAG, "Token updating error : " + token);
            }
        });
    }
}
