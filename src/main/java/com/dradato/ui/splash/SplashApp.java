/*
 * Shows the splash screen for users who are not logged in. It first asks the server whether this
 * app version is still accepted. A rejected version opens a non-cancelable update dialog, and any
 * other outcome or a dismissal continues to the splash work. After two seconds the stored language
 * and tutorial flags pick the user home, the tutorial, or the language picker, and choosing a
 * language stores it and opens the tutorial. onDestroy cancels the delayed step so it never runs
 * on a destroyed activity.
 */
package com.dradato.ui.splash;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.dradato.R;
import com.dradato.manager.AppManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;

public class SplashApp extends AppCompatActivity {

    private final String TAG = SplashApp.class.getSimpleName();
    /**
     * Created only when splash work starts, so it can be null in onDestroy.
     */
    private Handler handler;
    /**
     * Set in onDestroy and read by handleSplashWork, which may be called later from a network or
     * dialog callback.
     */
    private boolean destroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_splash_app);
        findViewById(R.id.language_select_container).setVisibility(View.GONE);
        checkVersionUpdate();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before callbacks are removed, so a version reply arriving afterwards
        // neither posts nor runs anything.
        destroyed = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void handleSplashWork() {
        // A version check answered after onDestroy starts nothing.
        if (destroyed) return;
        // Posts the decision two seconds later on the main thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A language plus a finished tutorial opens the home, a language alone opens the
                // tutorial, and only with no language does the picker become visible.
                if (LocalPreferences.getBoolean(SplashApp.this, "language_selected") && LocalPreferences.getBoolean(SplashApp.this, "tutorial_screen")) {
                    AppManager.INSTANCE.launchUserHomeApp(SplashApp.this, null);
                } else if (LocalPreferences.getBoolean(SplashApp.this, "language_selected") && !LocalPreferences.getBoolean(SplashApp.this, "tutorial_screen")) {
                    AppManager.INSTANCE.launchTutorialApp(SplashApp.this);
                } else {
                    findViewById(R.id.language_select_container).setVisibility(View.VISIBLE);
                }
                // The listener is attached in all three branches, but only the visible picker in
                // the last one can fire it.
                final RadioGroup languageGroup = (RadioGroup) findViewById(R.id.language_grp);
                languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int checkID = languageGroup.getCheckedRadioButtonId();   //get the selected radio button from the group
                        // The flag is set first and for any checked button; an id other than the
                        // two below stores no language string.
                        LocalPreferences.setBoolean(SplashApp.this, "language_selected", true);
                        if (checkID == R.id.lang_eng) {
                            LocalPreferences.setString(SplashApp.this, "language", "en");
                            AppLogger.i(TAG, "Ënglish selected");
                        } else if (checkID == R.id.lang_arabic) {
                            LocalPreferences.setString(SplashApp.this, "language", "ar");
                            AppLogger.i(TAG, "Arabic selected");
                        }
                        AppManager.INSTANCE.launchTutorialApp(SplashApp.this);
                    }
                });

            }
        }, 2000);


    }

    private void checkVersionUpdate() {

        // If the package lookup fails, the empty name is sent to the server as the version.
        String appVersionName = "";
        try {
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceManager.INSTANCE.versionUpdate(this, appVersionName, new CallBack<Boolean>() {
            @Override
            public void onLoadingStarted() {
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingEnd() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Boolean isSuccess, String message) {
                // A false result means the server requires an update.
                if (!isSuccess) {//update now
                    showVersionUpdatePopup();
                } else {
                    handleSplashWork();
                }
            }

            @Override
            public void onErrorResponse(Boolean isSuccess, String message, String errorCode) {
                // Server errors and failed requests do not block the user; the splash continues as
                // if the version were accepted.
                handleSplashWork();
            }

            @Override
            public void onError(int statusCode, String message) {
                handleSplashWork();
            }
        });


    }

    private void showVersionUpdatePopup() {

        new AlertDialog.Builder(this, R.style.AppTheme_AlertDialogStyle)
                .setMessage(R.string.please_update_your_application).setCancelable(false)
                .setTitle(R.string.version_update_alert)
                .setPositiveButton(R.string.version_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String appPackageName = getPackageName();
                        try {
                            // The market scheme opens the store app; without one,
                            // ActivityNotFoundException falls back to the store web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        // Finishing here means splash work never runs after the user accepts an
                        // update.
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Declining the update continues the normal splash flow.
                        handleSplashWork();
                    }
                })
                .show();

    }

}
