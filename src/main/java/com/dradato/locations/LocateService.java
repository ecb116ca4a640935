/*
 * Runs location tracking as a sticky started service and forwards each fix to the server. The
 * first start command creates an AppLocationManager with logging on and prepares it with this
 * service as both context and callback. Later start commands only restart tracking on the existing
 * manager. Each received location is sent through ServiceManager.updateDriverLocation, and the
 * reply decides which status LiveStatusManager shows. onDestroy calls onExit so the manager
 * releases its client, receiver and notification.
 */
package com.dradato.locations;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.dradato.live.LiveStatusManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.utils.AppLogger;

/**
 * Service class for handeling update
 *
 */
public class LocateService extends Service implements AppLocationCallback {

    private final String TAG = LocateService.class.getSimpleName();
    /**
     * Created on the first onStartCommand and kept for the service's lifetime.
     */
    private AppLocationManager appLocationManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.d(TAG, "Calling --> onStartCommand(Intent intent, int flags, int startId)");
        initLocationManager();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again and builds a new manager in the new instance.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        AppLogger.d(TAG, "Calling --> onDestroy()");
        // Null when the service is destroyed before any start command arrived.
        if (appLocationManager != null) {
            appLocationManager.onExit();
        }
        super.onDestroy();
    }

    private void initLocationManager() {
        AppLogger.d(TAG, "Calling --> initLocationManager()");
        if (appLocationManager == null) {
            appLocationManager = new AppLocationManager();
            appLocationManager.setLogEnable(true);
            appLocationManager.prepareAndStart(this, this);
            AppLogger.d(TAG, "Calling --> initLocationManager() completed");
        } else {
            appLocationManager.start(this);
            AppLogger.d(TAG, "Calling --> initLocationManager() already completed");

        }
    }

    private void cacheLocation(final Location location) {
        AppLogger.d(TAG, "Lat: " + location.getLatitude() + ", Long : " + location.getLongitude() + ", Time : " + location.getTime());
        // Latitude and longitude are sent in their default double-to-string form, so 12.5 becomes
        // "12.5".
        ServiceManager.INSTANCE.updateDriverLocation(this, location.getLatitude() + "", location.getLongitude() + "", new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean importantInfo, String message) {
                // A true result shows the available status. False, an error response or a failed
                // call all show the no-internet status.
                if (importantInfo) {
                    LiveStatusManager.INSTANCE.makeDriverAvailable();
                    AppLogger.i(TAG, "Location sent to server : Lat: " + location.getLatitude() + ", Long : " + location.getLongitude() + ", Time : " + location.getTime());
                } else {
                    LiveStatusManager.INSTANCE.makeDriverNotConnectedWithInternet();
                    AppLogger.e(TAG, "Location sent to server : Lat: " + location.getLatitude() + ", Long : " + location.getLongitude() + ", Time : " + location.getTime());
                }
            }

            @Override
            public void onErrorResponse(Boolean importantInfo, String message, String errorCode) {
                LiveStatusManager.INSTANCE.makeDriverNotConnectedWithInternet();
            }

            @Override
            public void onError(int errorCode, String message) {
                LiveStatusManager.INSTANCE.makeDriverNotConnectedWithInternet();
                AppLogger.e(TAG, "Location not sent to server : Lat: " + location.getLatitude() + ", Long : " + location.getLongitude() + ", Time : " + location.getTime());
            }

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingEnd() {
            }
        });
    }

    @Override
    public void onLocationReceived(Location location) {
        // Each fix from the manager is forwarded straight to the server upload.
        cacheLocation(location);
    }

    @Override
    public void onConnectionFailure(ConnectionResult connectionResult) {
    }

}
