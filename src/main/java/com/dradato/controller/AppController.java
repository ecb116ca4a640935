/*
 * Application subclass whose onCreate runs once per app process, before any activity. It fixes the
 * AppCompat night mode to off, replaces the VM StrictMode policy, starts Crashlytics through
 * Fabric and turns on AppLogger debug mode. It then stores the device's ANDROID_ID once in
 * LocalPreferences and starts AppsFlyer with a listener that only logs. The same AppsFlyerLib
 * instance is then handed to EventGenerator. A static slot also holds an Activity, which other
 * code sets and reads through the static accessors.
 */
package com.dradato.controller;

import android.app.Activity;
import android.app.Application;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.utils.AppLogger;
import com.dradato.utils.AppSignatureHelper;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.StringUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class AppController extends Application {
    private final String TAG = AppController.class.getSimpleName();

    /**
     * Shared across the process; it stays null until setCurrentActivity is first called and then
     * holds whatever Activity was passed last.
     */
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        // Applies to AppCompat components, so the app keeps the light theme even when the system
        // is in dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Fixing for strict policy
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A builder with nothing enabled yields a VM policy with no detections and no penalties,
        // and it replaces any VM policy set earlier.
        StrictMode.setVmPolicy(builder.build());

        //Initialising Fabric for crash logging
        Fabric.with(this, new Crashlytics());

        AppLogger.setDebugModeOn(true);
        storeAndroidId();
        initializeAppsFlyerSdk();
    }

    /**
     * AppsFlyer's init must come before start; EventGenerator receives the SDK instance only after
     * tracking has started.
     */
    private void initializeAppsFlyerSdk() {
        // AppsFlyer
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()){
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " +conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: "+errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()){
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " +attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : "+errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
        AppsFlyerLib.getInstance().start(this);
        EventGenerator.INSTANCE.init(this, AppsFlyerLib.getInstance());
    }

    /**
     * Writes ANDROID_ID under "device_unique_id" only when no valid value is stored, so the first
     * id saved is kept across launches. Any exception in the lookup or the write is logged and
     * startup carries on.
     */
    private void storeAndroidId() {
        AppLogger.i(TAG,"Called --> storeAndroidId()");
        try {
            if (!StringUtils.isValid(LocalPreferences.getString(this, "device_unique_id"))) {
                AppLogger.i(TAG,"Called --> ConfigUtils.DEVICE_UNIQUE_ID : not found");

                LocalPreferences.setString(this, "device_unique_id",
                        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                AppLogger.i(TAG,"Called --> ConfigUtils.DEVICE_UNIQUE_ID : stored successfully : "
                        + LocalPreferences.getString(this, "device_unique_id"));
            } else {
                AppLogger.i(TAG,"Called --> ConfigUtils.DEVICE_UNIQUE_ID : already stored : "
                        + LocalPreferences.getString(this, "device_unique_id"));
            }
        } catch (Exception e){
            AppLogger.e(TAG,"Called --> storeAndroidId() :" + e.getMessage(), e);
        }
        AppLogger.i(TAG,"Called --> storeAndroidId() completed");

        // Runs on each launch whatever happened above; the computed signatures are only logged.
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(this);
        Log.d(TAG, "signature: " + appSignatureHelper.getAppSignatures().toString());
    }

    // below getter, setter used for checking current activity in appController
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Overwrites the shared slot; callers choose when to set it or clear it with null.
     */
    public static void setCurrentActivity(Activity currentActivity) {
        AppController.currentActivity = currentActivity;
    }
}
