/*
 * Firebase messaging service for this app. onNewToken stores each new FCM token in
 * LocalPreferences and then sends it to the server through ServiceManager. onMessageReceived hands
 * the data payload to sendNotification. That method drops the message unless a user is logged in,
 * chooses a target screen from the "tag" key and builds the notification with a UserHomeApp back
 * stack. It posts the notification at once, or after a background image download when "mediaUrl"
 * is present. Notification ids come from the "redirect_id" value when it parses as an int.
 */
package com.dradato.fcm.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dradato.R;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.user.ProductApp;
import com.dradato.ui.user.ProductDetailApp;
import com.dradato.ui.user.ShopDetailApp;
import com.dradato.ui.user.UserHomeApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.StringUtils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    final String TAG = FirebaseMessageReceiver.class.getSimpleName();
    /**
     * The builder and the Android O+ channel creation both use this id, so the two must stay equal
     * or notifications go to a channel that doesn't exist.
     */
    public static final String ANDROID_CHANNEL_ID = "com.dradato.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLogger.i(TAG, "From: " + remoteMessage.getFrom());
        AppLogger.i(TAG, "Notification Message Data: " + remoteMessage.getData());
        AppLogger.i(TAG, "Message Id : " + remoteMessage.getMessageId());
        // The click action is used only when getRedirectIntent finds no recognised "tag"; a
        // data-only message has none.
        sendNotification(remoteMessage.getData(), remoteMessage.getNotification() != null ? remoteMessage.getNotification().getClickAction() : null);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        AppLogger.i(TAG, "Refreshed token: " + s);
        // FCM_TOKEN to preferences
        LocalPreferences.setString(this, "fcm_token", s);
        sendTokenToServer();
        AppLogger.i(TAG, "Refreshed token: " + LocalPreferences.getString(this, "fcm_token"));
    }

    /**
     * Reads the token back from preferences and skips the network call when StringUtils.isValid
     * rejects it; the callbacks only log the result.
     */
    private void sendTokenToServer() {
        final String token = LocalPreferences.getString(this, "fcm_token");

        if(!StringUtils.isValid(token)) {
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
            public void onSuccess(Boolean object, String message) {
                AppLogger.i(TAG, "Token updated successfully : " + token);
            }

            @Override
            public void onErrorResponse(Boolean object, String message, String status) {
            }

            @Override
            public void onError(int statusCode, String message) {
                AppLogger.i(TAG, "Token updating error : " + token);
            }
        });
    }

    private void sendNotification(Map<String, String> data, String action) {
        // All five start null, so a missing payload key leaves the matching value null for the
        // steps below.
        String title = null, body = null, image = null,redirectType = null, redirectId = null;

        // Messages that arrive while "app_user_login" is false are dropped, not queued, so they
        // never appear later.
        if(!LocalPreferences.getBoolean(this,"app_user_login")) {
            AppLogger.e(TAG,"Notification received but not able to display in case of user not logged in");
            return;
        }

        // Map.get returns null for absent keys; the catch handles failures such as a null data map
        // and leaves the remaining values null.
        try {
            title = data.get("title");
            body = data.get("message");
            redirectType = data.get("tag");
            String clubId = data.get("club_id");
            String orderId = data.get("order_id");
            AppLogger.i(TAG,"Tags received : " + redirectType);

            image = data.get("mediaUrl");
            AppLogger.i(TAG,"Image received : " + image);

            redirectId = data.get("redirect_id");
            AppLogger.i(TAG,"RedirectId received : " + redirectId);

        }catch (Exception e){
            AppLogger.e(TAG,"Tags exception",e);
        }

        //Activity intent
        Intent activityIntent = new Intent(getApplicationContext(), UserHomeApp.class);
        // This keeps one home instance: SINGLE_TOP | CLEAR_TOP reuse an existing UserHomeApp and
        // close the activities above it.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // Worked once here and used as both the notify id on the plain path and the request code
        // for the back-stack pending intent.
        int notificationId = getNotificationId(redirectId, false);
        Intent intent =  getRedirectIntent(redirectType, redirectId);
        if(intent != null){
            //adding parent stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            // Home comes first in the stack, so pressing Back on the opened screen returns to
            // UserHomeApp instead of leaving the app.
            stackBuilder.addParentStack(UserHomeApp.class);
            stackBuilder.addNextIntent(activityIntent);
            stackBuilder.addNextIntentWithParentStack(intent);
            // FLAG_ONE_SHOT lets the pending intent fire only once. The notification's id as request
            // code keeps one pending intent, with its own extras, per notification.
            pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT);
        } else {
            // With no recognised tag, the payload's click action string becomes the intent action;
            // without one, UserHomeApp opens.
            Intent pushNotification = action != null ? new Intent(action) : new Intent(getApplicationContext(), UserHomeApp.class);
            pushNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1 is shared by every fallback notification, unlike the per-notification
            // code used on the redirect path.
            pendingIntent = PendingIntent.getActivity(this, 1, pushNotification,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                .setSmallIcon(getIcon())
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
                .setContentTitle(title).setContentText(body)
                .setColor(getColor(this))
                .setAutoCancel(true)
                .setChannelId(ANDROID_CHANNEL_ID)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one with an existing id updates only its name
        // and description, so calling this for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nManager.createNotificationChannel(new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }

        // With a valid media URL the notify call happens later, once the download finishes;
        // otherwise the notification is posted immediately.
        if(StringUtils.isValid(image)) {
            handleImageNotification(redirectId, image, false, builder, nManager);
        } else {
            nManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Maps a tag to an activity plus an id extra. For example, tag "shop" with id "17" opens
     * ShopDetailApp with shop_id "17". The match is case-sensitive, so an unknown tag such as
     * "Product" returns null.
     */
    private Intent getRedirectIntent(String redirectType, String id) {
        // Messages without a tag open the click action instead
        if (redirectType == null) {
            return null;
        }

        Intent intent;
        switch (redirectType){
            case "product":
                intent = new Intent(getApplicationContext(), ProductDetailApp.class);
                intent.putExtra("product_id", id);
                return intent;
            case "shop":
                intent = new Intent(getApplicationContext(), ShopDetailApp.class);
                intent.putExtra("shop_id", id);
                return intent;
            case "category":
                intent = new Intent(getApplicationContext(), ProductApp.class);
                // Category links open the product listing in category mode, so both the listing
                // type and the category id are needed.
                intent.putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.CATEGORY);
                intent.putExtra(ProductApp.CATEGORY_ID, id);
                return intent;
            case "order":
                intent = new Intent(getApplicationContext(), OrderActivity.class);
                intent.putExtra("orderId",id);
                return intent;
        }
        return null;
    }

    /**
     * Downloads the image on the thread pool and decodes it to a Bitmap. Back on the main thread
     * it sets the large icon and big-picture style and posts the notification. A failed download
     * yields null, and the notification is still posted.
     */
    private void handleImageNotification(String broadCastId, final String image, final boolean isForFloatingHead, final NotificationCompat.Builder notificationBuilder,final NotificationManager notificationManager) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    URL url = new URL(image);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream in = connection.getInputStream();
                        // The nested finally blocks close the stream and then disconnect, even
                        // when decoding throws.
                        try {
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                notificationBuilder.setLargeIcon(result);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result));
                // The id is worked out again from the same broadcast id, so a numeric redirect_id
                // gives the same id as the plain path.
                notificationManager.notify(getNotificationId(broadCastId, isForFloatingHead), notificationBuilder.build());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private int getIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        return R.mipmap.ic_launcher;
    }

    /**
     * A numeric id string is used as is, for example "42" gives 42. A null or invalid id, or text
     * such as "abc" or "3000000000" that throws NumberFormatException, falls back to the current
     * time cut to its low 32 bits, which can be negative.
     */
    private int getNotificationId(String broadcastId, boolean isForFH){
        int notificationId = (int) System.currentTimeMillis();
        try {
            if(StringUtils.isValid(broadcastId)) {
                notificationId = Integer.valueOf(broadcastId);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error while generating notification id : " + broadcastId, e);
        }
        return notificationId;
    }

    /**
     * Resolves the primary color resource, which the builder uses as the notification's accent
     * color.
     */
    private int getColor(Context context) {
        return context.getResources().getColor(R.color.colorPrimary);
    }

}
