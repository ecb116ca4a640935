/*
 * Starts AppFirebaseTokenService with an intent that carries a "remove" extra and logs before and
 * after. Any exception from building or starting the intent is logged and swallowed, so callers
 * never see a failure.
 */
package com.dradato.fcm;

import android.content.Context;
import android.content.Intent;

import com.dradato.fcm.service.AppFirebaseTokenService;
import com.dradato.utils.AppLogger;

public class AppFirebaseUtils {
    private static final String TAG = AppFirebaseUtils.class.getSimpleName();

    public static void unRegisterDevice(final Context context) {
        AppLogger.i(TAG,"Called --> unRegisterFcmToken()");
        try {
            Intent intent = new Intent(context, AppFirebaseTokenService.class);
            intent.putExtra("remove", "");
            context.startService(intent);
            AppLogger.i(TAG,"Called --> unRegisterFcmToken() success");
        } catch (Exception e){
            AppLogger.e(TAG,"Error while deleting instance fcm", e);
        }
        AppLogger.i(TAG,"Called --> unRegisterFcmToken() completed");
    }
}
