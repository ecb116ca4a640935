/*
 * Enum singleton that caches the system NotificationManager and cancels every notification this
 * app has posted, for use on logout.
 */
package com.dradato.fcm.manager;

import android.app.NotificationManager;
import android.content.Context;

public enum  AppNotificationManager {
    INSTANCE;
    private final String TAG = AppNotificationManager.class.getSimpleName();
    private NotificationManager notificationManager;

    private final int LOCATION_SERVICE_NOTIFICATION_ID = 1;

    /**
     * Fetches the service on first use and caches it; contexts passed on later calls are ignored.
     */
    private NotificationManager getAppNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public void removeAllNotificationOnLogout(Context context) {
        getAppNotificationManager(context).cancelAll();
    }
}
