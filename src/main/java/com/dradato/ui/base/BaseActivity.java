/*
 * Common base for the app's activities. Before the framework onCreate runs, it applies the saved
 * language to the activity, gets the Firebase Analytics instance and hands it to the analytics
 * manager. It hands the same instance over again on every resume and offers a long-toast helper.
 */
package com.dradato.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dradato.manager.AppAnalyticManager;
import com.dradato.manager.LanguageManager;
import com.dradato.utils.AppLogger;

public class BaseActivity extends AppCompatActivity {

    private final String TAG = BaseActivity.class.getSimpleName ();
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanguageManager.INSTANCE.loadSavedLanguageContext (this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance (this);
        AppAnalyticManager.INSTANCE.init (mFirebaseAnalytics);
        AppLogger.i (TAG, "Analytics initialized onCreate()");
        super.onCreate (savedInstanceState);
    }

    @Override
    protected void onResume() {
        // This passes the instance stored in onCreate again, so it relies on onCreate having run
        // first.
        AppAnalyticManager.INSTANCE.init (mFirebaseAnalytics);
        AppLogger.i (TAG, "Analytics initialized onResume()");
        super.onResume ();
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public void showToast(String msg) {
        Toast.makeText (this, msg, Toast.LENGTH_LONG).show ();
    }
}
