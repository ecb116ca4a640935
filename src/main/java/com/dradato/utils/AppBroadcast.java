package com.dradato.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AppBroadcast {
    /**
     * Sends within this app only; receivers for filterAction get extra "action" set to "refresh".
     */
    public static void sendRefreshBroadcast(Context context, String filterAction) {
        //Create intent with action
        Intent localIntent = new Intent(filterAction);
        //Add extras to the bundle
        localIntent.putExtra("action", "refresh");
        //Send Local broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}
