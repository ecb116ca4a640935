/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid). The served versions need AndroidX, and
 * real tokens come from Google's servers. Here the token is made once per install (random) and kept
 * in SharedPreferences. When it is made, it is handed on as the real SDK does: the app's services
 * for com.google.firebase.MESSAGING_EVENT are started with the NEW_TOKEN action (onNewToken), those
 * for com.google.firebase.INSTANCE_ID_EVENT with that action (onTokenRefresh).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String PREFS = "com.google.firebase.iid";
    private static final String TAG = "FirebaseInstanceId";

    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context app = currentApplication();
        if (instance == null || instance.context != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    /** The running application (getInstance gets no Context; the real SDK finds it at start-up). */
    private static Context currentApplication() {
        Object app;
        try {
            app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            app = null;
        }
        if (app == null) {
            throw new IllegalStateException("no application to keep the instance id in");
        }
        return (Context) app;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        source.setResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
        return source.getTask();
    }

    public String getToken() {
        String token;
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs.getString("token", null);
            if (token != null) {
                return token;
            }
            byte[] id = new byte[8];
            byte[] secret = new byte[96];
            SecureRandom random = new SecureRandom();
            random.nextBytes(id);
            random.nextBytes(secret);
            token = Base64.encodeToString(id, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ":"
                    + Base64.encodeToString(secret, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString("token", token).commit();
        }
        handOn(new Intent(MESSAGING_EVENT), new Intent(NEW_TOKEN).putExtra("token", token));
        handOn(new Intent(INSTANCE_ID_EVENT), new Intent(INSTANCE_ID_EVENT));
        return token;
    }

    /** Starts each of the app's services that answer query with the intent start. */
    private void handOn(Intent query, Intent start) {
        query.setPackage(context.getPackageName());
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(query, 0)) {
            try {
                context.startService(new Intent(start).setClassName(context.getPackageName(), service.serviceInfo.name));
            } catch (IllegalStateException | SecurityException e) {
                Log.w(TAG, "could not hand the new token to " + service.serviceInfo.name, e);
            }
        }
    }
}
