/*
 * Restarts the driver location service when a broadcast arrives, but only if three checks pass: a
 * user is logged in, that user's type string equals the driver type, and the stored
 * IS_DRIVER_SERVICE flag is true. Each failed check just logs why nothing was done. The intent's
 * action is not checked, so any broadcast routed here runs the same test.
 */
package com.dradato.boothandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradato.constants.UserType;
import com.dradato.locations.LocateService;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;

public class BootCompleteReceiver extends BroadcastReceiver {

    private final String TAG = BootCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if(LocalPreferences.getBoolean(context,"app_user_login")) {
            if (LocalPreferences.getUser(context).getUserType().equals(UserType.DRIVER.toString())) {
                AppLogger.i(TAG,"User type is driver");
                boolean isServing = LocalPreferences.getBoolean(context,"IS_DRIVER_SERVICE");
                if (isServing) {
                    AppLogger.i(TAG,"Driver is serving before device boot");
                    context.startService(new Intent(context,LocateService.class));
                }else
                    AppLogger.i(TAG,"Driver is not serving before device boot");
            }else
                AppLogger.i(TAG,"User type is not driver no action required");
        }else
            AppLogger.i(TAG,"User not logged in no action required");
    }
}
