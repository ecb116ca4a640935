/*
 * Shows the app's duty state as a single ongoing notification that stays pinned. The enum
 * singleton keeps the context and NotificationManager set by init. Each of the three status
 * methods builds a notification with its own text, icon and colour and posts it under the same ID,
 * so each call replaces whatever status was shown before. Status calls made before init or after
 * destroy only log an error. destroy removes the notification and clears the stored state, so init
 * can run again.
 */
package com.dradato.live;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dradato.R;
import com.dradato.utils.AppLogger;
import com.dradato.utils.ResourceManager;

/**
 * Class for handling Life status using Static notification
 *
 */
public enum LiveStatusManager {

    /**
     * Sole instance; all state below is shared by every caller of the manager.
     */
    INSTANCE;

    private final String TAG = LiveStatusManager.class.getSimpleName();
    /**
     * Held from init until destroy; the status methods use it to load strings and build
     * notifications.
     */
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Guards against a repeated init and gates every status method; destroy resets it.
     */
    private boolean isInitialize = false;
    /**
     * One fixed ID for all three statuses, which is why each notify overwrites the previous status
     * instead of adding a second notification.
     */
    private final int notificationId = 112;
    /**
     * Channel every notification is built on; init creates it once, on Android 8 and later.
     */
    private static final String CHANNEL_ID = "duty_status";


    public void init(Context context) {
        AppLogger.i(TAG, "init(Context context)");
        // A second init call keeps the first context and manager, and the new context is ignored.
        if (!isInitialize) {
            this.context = context;
            notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8 a notification shows only on a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        ResourceManager.loadString(context, R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
            isInitialize = true;
            AppLogger.i(TAG, "Initialized");
        } else {
            AppLogger.i(TAG, "Already initialized");
        }
        AppLogger.i(TAG, "init(Context context) completed");
    }

    public void makeDriverAvailable() {
        if (isInitialize) {
            // setOngoing(true) with setAutoCancel(false) keeps the status pinned until destroy
            // cancels it.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(ResourceManager.loadString(context, R.string.app_name))
                    .setContentText(ResourceManager.loadString(context, R.string.on_duty));
            // From Lollipop a drawable icon plus a green colour marks availability; earlier
            // versions use the status_green mipmap directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(getNotificationIcon1());
                mBuilder.setColor(Color.GREEN);
            } else {
                mBuilder.setSmallIcon(R.mipmap.status_green);
            }
            notificationManager.notify(notificationId, mBuilder.build());
        } else {
            AppLogger.e(TAG, "Manager not initialize");
        }
    }

    /**
     * Same structure as the available status, but with the off_duty text, a red colour and red
     * icons.
     */
    public void makeDriverUnAvailable() {
        if (isInitialize) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(ResourceManager.loadString(context, R.string.app_name))
                    .setContentText(ResourceManager.loadString(context, R.string.off_duty));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(getNotificationIcon2());
                mBuilder.setColor(Color.RED);
            } else {
                mBuilder.setSmallIcon(R.mipmap.status_red);
            }

            notificationManager.notify(notificationId, mBuilder.build());

        } else {
            AppLogger.e(TAG, "Manager not initialize");
        }
    }

    /**
     * Same red icon and colour as the unavailable status, with the no_internet text instead.
     */
    public void makeDriverNotConnectedWithInternet() {
        if (isInitialize) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle(ResourceManager.loadString(context, R.string.app_name))
                    .setContentText(ResourceManager.loadString(context, R.string.no_internet));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(getNotificationIcon2());
                mBuilder.setColor(Color.RED);
            } else {
                mBuilder.setSmallIcon(R.mipmap.status_red);
            }
            notificationManager.notify(notificationId, mBuilder.build());
        } else {
            AppLogger.e(TAG, "Manager not initialize");
        }
    }

    /**
     * Method to get proper notification icon
     *
     * @return Drawable Resource id
     */
    private int getNotificationIcon1() {
        // Only called from the Lollipop-or-later branch, so there it yields location_noti.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.location_noti : R.mipmap.status_green;
    }

    /**
     * Method to get proper notification icon
     *
     * @return Drawable Resource id
     */
    private int getNotificationIcon2() {
        // Only called from Lollipop-or-later branches, so there it yields location_na_noti.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.location_na_noti : R.mipmap.status_red;
    }

    /**
     * Destroying objects
     */
    public void destroy() {
        if (isInitialize) {
            // The notification is cancelled first, while notificationManager is still set, because
            // the reference is nulled just after.
            notificationManager.cancel(notificationId);
            context = null;
            isInitialize = false;
            notificationManager = null;
        }
    }

}
