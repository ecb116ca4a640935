/*
 * Drives fused location tracking and mirrors its state in LiveStatusManager's notification.
 * prepareAndStart must run first: it stores the context and callback, initialises
 * LiveStatusManager, registers a provider-change receiver and, when a callback is given, builds
 * and connects a GoogleApiClient. onConnected then creates the request and starts updates. Each
 * fix goes to the AppLocationCallback, and a null fix restarts the request. Starting updates shows
 * the available status, stopping them shows unavailable, and onExit tears down the updates,
 * notification, client and receiver in turn.
 */
package com.dradato.locations;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dradato.live.LiveStatusManager;

/**
 * Class for device Location Handling
 *
 */

class AppLocationManager implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = AppLocationManager.class.getSimpleName();
    /**
     * Built once in buildGoogleApiClient and set to null in onExit; the start and stop helpers use
     * it without a null check, so they rely on prepareAndStart having built it.
     */
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private LocationManager manager;
    private LocationRequest mLocationRequest;
    private AppLocationCallback locationCallback;
    /**
     * Intervals are in milliseconds, as LocationRequest's setInterval and setFastestInterval
     * expect.
     */
    private int UPDATE_INTERVAL = 1000 * 10;          //10 seconds
    private int FASTEST_INTERVAL = 1000 * 15;         // 15 seconds
    /**
     * Distance in metres the device must move before a new fix is delivered; passed to
     * setSmallestDisplacement.
     */
    private int DISPLACEMENT = 10;                    // 10 meters
    /**
     * Off by default, so printLogD and printLogE stay silent until setLogEnable(true).
     */
    private boolean isLogEnable = false;
    /**
     * Set at the end of prepareAndStart even when no callback was given; start checks only this
     * flag.
     */
    private boolean isPrepared = false;

    /**
     * prepare location manager.
     * call this only once.
     *
     * @param context  app related context
     * @param locationCallback get notified location updates
     */
    public void prepareAndStart(Context context, AppLocationCallback locationCallback) {
        printLogD("Calling --> prepareAndStart(Context context,@NonNull AppLocationCallback locationCallback)");
        this.context = context;
        // Initialised here because starting and stopping updates later post status notifications
        // through it.
        LiveStatusManager.INSTANCE.init(this.context);
        this.locationCallback = locationCallback;
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // The receiver is registered on the stored context, so that same context is used again
        // when onExit unregisters it.
        registerReceiver();
        if (locationCallback != null) {
            buildGoogleApiClient(this.context);
        } else {
            printLogE("Not able to prepare without AppLocationCallback");
        }
        isPrepared = true;
        printLogD("Calling --> prepareAndStart(Context context,@NonNull AppLocationCallback locationCallback) completed");
    }

    /**
     * set log enable or not
     *
     * @param logEnable true/false
     */
    public void setLogEnable(boolean logEnable) {
        isLogEnable = logEnable;
    }

    /**
     * start tracking
     * note : call prepareAndStart am method before calling this.
     *
     * @param context  app related context
     */
    public void start(Context context) {
        if(isPrepared) {
            printLogD("Calling --> start(Context context)");
            // Stopping first removes any current request and shows unavailable before a fresh
            // request is built and registered.
            stopLocationUpdates();
            createLocationRequest();
            startLocationUpdates(context);
            printLogD("Calling --> start(Context context) completed");
        } else {
            printLogE("AppLocationManager not prepared");
        }
    }

    /**
     * called on exit from live tracking
     */
    public void onExit() {
        printLogD("Calling --> onExit()");
        // Updates are removed while the client is still connected, then the notification is
        // cancelled, then the client is disconnected and dropped.
        stopLocationUpdates();
        LiveStatusManager.INSTANCE.destroy();
        mGoogleApiClient.disconnect();
        mGoogleApiClient = null;
        unRegisterReceiver();
        printLogD("Calling --> onExit() completed");
    }

    private void buildGoogleApiClient(Context context) {
        printLogD("Calling --> buildGoogleApiClient(Context context)");
        // Keeps one client per manager; a second call leaves the existing connection alone.
        if (mGoogleApiClient != null) {
            printLogD("buildGoogleApiClient already initialized");
            return;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        // A freshly built client is not yet connected, so connect is called here and onConnected
        // carries on the startup.
        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
            printLogD("Connecting...");
        } else {
            printLogD("Already connected");
        }
        printLogD("Calling --> buildGoogleApiClient(Context context) completed");
    }

    private void createLocationRequest() {
        printLogD("Calling --> createLocationRequest()");
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
        printLogD("Calling --> createLocationRequest() completed");
    }

    private void startLocationUpdates(Context context) {
        printLogD("Calling --> startLocationUpdates(Context context)");
        // Updates start if either fine or coarse permission is granted; only when both are missing
        // does it return, leaving the status unchanged.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            printLogE("Location permission required to start location update");
            return;
        }
        // Until the client is connected, onConnected makes the request instead.
        if (!mGoogleApiClient.isConnected()) {
            printLogD("Client not connected yet, updates start on connect");
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // The available notification is shown only after the request has been registered.
        LiveStatusManager.INSTANCE.makeDriverAvailable();
        printLogD("Calling --> startLocationUpdates(Context context) completed");
    }

    private void stopLocationUpdates() {
        printLogD("Calling --> stopLocationUpdates()");
        // When the client is disconnected nothing is removed and the status notification stays as
        // it was.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            LiveStatusManager.INSTANCE.makeDriverUnAvailable();
            printLogD("Calling --> stopLocationUpdates() completed");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        printLogD("Connected");
        // The request is rebuilt here because this path can run without start ever being called,
        // when mLocationRequest would still be null.
        createLocationRequest();
        startLocationUpdates(context);
    }

    @Override
    public void onConnectionSuspended(int i) {
        printLogD("Connection suspended..!");
        // onExit sets the client to null, so a suspension that arrives after exit does not
        // reconnect.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            printLogD("Retrying...");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        printLogE("Connection failed");
        if (locationCallback != null) {
            locationCallback.onConnectionFailure(connectionResult);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            printLogD("Location received");
            // Without a callback buildGoogleApiClient never runs, so fixes only arrive here when
            // locationCallback is set.
            locationCallback.onLocationReceived(location);
        } else {
            printLogD("Location not received");
            // A null fix restarts tracking with a fresh request, the same sequence start uses.
            stopLocationUpdates();
            createLocationRequest();
            startLocationUpdates(context);
        }
    }

    private void printLogD(String message){
        if(isLogEnable) {
            Log.d(TAG, message);
        }
    }

    private void printLogE(String message){
        if(isLogEnable) {
            Log.e(TAG, message);
        }
    }

    /**
     * Reacts to provider changes: tracking continues only when both the GPS and network providers
     * are on, and any other combination stops updates.
     */
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!(gpsEnabled && networkEnabled)) {
                    stopLocationUpdates();
                } else {
                    // With both providers on, tracking restarts through start, which rebuilds the
                    // request.
                    start(context);
                }
            }
        }
    };

    private void registerReceiver() {
        context.registerReceiver(gpsLocationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void unRegisterReceiver(){
        context.unregisterReceiver(gpsLocationReceiver);
    }

}
