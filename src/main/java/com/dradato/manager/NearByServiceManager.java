/*
 * Polls the server for nearby drivers every ten seconds on a Handler. Each driver list goes to one
 * registered callback, and the sales-available value is forwarded to RideManager. init must run
 * first. resumeNearByService starts the loop, pauseNearByService stops it, and
 * destroyNearByService stops it and allows a later init. The position is read from the USER_LAT
 * and USER_LONG preferences at each request.
 */
package com.dradato.manager;

import android.content.Context;
import android.os.Handler;

import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.NearByDriversResponse;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;

import java.util.List;
import java.util.concurrent.TimeUnit;

public enum NearByServiceManager {

    INSTANCE;

    private final String TAG;
    /**
     * Ten seconds expressed in milliseconds, which is 10000.
     */
    private final long TICK_TIME = TimeUnit.SECONDS.toMillis(10);
    private boolean isInitialize = false;
    private Context context;
    private Callback callback;
    private Handler handler;
    private Runnable task = new Runnable() {
        @Override
        public void run() {

            AppLogger.i(TAG, "Send request now");
            getNearByUpdate();
            // The task reposts itself after issuing each request, so one post keeps it running
            // until removeCallbacks. It does not wait for the previous response to arrive.
            handler.postDelayed(this, TICK_TIME);

        }
    };

    NearByServiceManager() {
        TAG = NearByServiceManager.class.getSimpleName();
    }


    /**
     * The no-argument Handler binds to the calling thread's Looper, so init must run on a thread
     * that has one, such as the main thread. Repeat calls are ignored and keep the first callback.
     */
    public void init(Context context, Callback callback) {
        if (!isInitialize) {
            handler = new Handler();
            this.context = context;
            this.callback = callback;
        } else {
            AppLogger.e(TAG, "Manager is already initialized");
            return;
        }
        isInitialize = true;

    }

    /**
     * Posts without a delay, so the first request goes out at once rather than after ten seconds.
     */
    private void startSynchronization() {
        if (!isInitialize) {
            AppLogger.e(TAG, "Manager is not initialized");
            return;
        }
        handler.post(task);
    }

    private void getNearByUpdate() {
        if (!isInitialize) {
            AppLogger.e(TAG, "Manager is not initialized");
            return;
        }
        ServiceManager.INSTANCE.getNearbyDrivers(context,
                LocalPreferences.getString(context, "USER_LAT"),
                LocalPreferences.getString(context, "USER_LONG"),
                new CallBack<NearByDriversResponse>() {

                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingEnd() {

                    }

                    @Override
                    public void onSuccess(NearByDriversResponse response, String message) {
                        AppLogger.i(TAG, response.toString());

                        // The sales-available value is forwarded only when a callback is attached.
                        if (callback != null) {
                            callback.onDriverListReceived(response.getResult().getDriverList());
                            RideManager.INSTANCE.setSalesAvailable(response.getResult().getSalesAvailable());
                        } else {
                            AppLogger.e(TAG, "No callback attached");
                        }
                    }

                    // Error responses and failures are dropped here; the next tick simply sends a
                    // new request.
                    @Override
                    public void onErrorResponse(NearByDriversResponse response
                            , String errorType, String errorMessage) {

                    }

                    @Override
                    public void onError(int status, String message) {

                    }
                });
    }

    /**
     * The handler is null until init, so pause, resume and destroy all need init to have run
     * first.
     */
    public void pauseNearByService() {
        handler.removeCallbacks(task);
        AppLogger.i(TAG, "pauseNearByService");
    }

    public void resumeNearByService() {
        // Removing the task first keeps only one copy scheduled, so repeated resumes do not
        // multiply the requests.
        handler.removeCallbacks(task);
        startSynchronization();
        AppLogger.i(TAG, "resumeNearByService");
    }


    /**
     * Context, callback and handler stay set; a later init replaces them with new ones.
     */
    public void destroyNearByService() {
        handler.removeCallbacks(task);
        isInitialize = false;
        AppLogger.i(TAG, "destroyNearByService");
    }

    public interface Callback {

        void onDriverListReceived(List<NearByDriversResponse.Result.DriverInfo> nearByDriver);
    }
}
