/*
 * Polls the upcoming-order listing for a driver and reports loading, results and a countdown to
 * one registered Callback. getList asks ServiceManager for a page, passing 10 and the caller's
 * totalItems as strings. When that load ends, a 10-second CountDownTimer starts, ticks to the
 * callback each second, and on finish calls getList(0), so requests and countdowns alternate. init
 * must come first, and destroy stops the loop and allows a later init; the enum singleton holds
 * all of this state.
 */
package com.dradato.manager;

import android.content.Context;
import android.os.CountDownTimer;

import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.utils.AppLogger;

import java.util.concurrent.TimeUnit;

public enum  UpcomingOrderManager {

    INSTANCE;

    private final String TAG = UpcomingOrderManager.class.getSimpleName();

    /**
     * Guards the whole lifecycle: a second init is ignored, and getList and destroy do nothing
     * until init has run.
     */
    private boolean isInitialize = false;
    private Context context;
    private Callback callBack;
    private CountDownTimer countDownTimer;

    /**
     * 10,000 ms total with 1,000 ms steps, so about ten clockTick calls come before each automatic
     * refresh.
     */
    private final long REFRESH_TIME = TimeUnit.SECONDS.toMillis(10);
    private final long INTERVAL_TIME = TimeUnit.SECONDS.toMillis(1);
    private final int TOTAL_ITEMS_PER_REQ = 10;

    /**
     * The first caller's context and callback are kept; a later init with another callback is
     * ignored until destroy resets the flag.
     */
    public void init(Context context, Callback callBack) {
        if (isInitialize) {
            AppLogger.i(TAG, "Already initialize");
            return;
        }
        this.context = context;
        this.callBack = callBack;
        isInitialize = true;
        AppLogger.i(TAG, "init(Context context, Callback callback)");
    }

    public void getList(final int totalItems) {
        if (!isInitialize) {
            AppLogger.e(TAG, "Manager is not initialized");
            return;
        }
        AppLogger.i(TAG, "Total Items " + totalItems);
        ServiceManager.INSTANCE.getDriverUpcomingOrderListing(context, "" + TOTAL_ITEMS_PER_REQ, "" + totalItems, new CallBack<DriverOrderResponse>() {
            @Override
            public void onLoadingStarted() {
                if (callBack != null) {
                    callBack.loadingStarted();
                }
            }

            @Override
            public void onLoadingEnd() {
                // Restarting the timer on every load end gives each request a fresh full countdown
                // before the next one.
                initTimer();
                if (callBack != null) {
                    callBack.loadingEnd();
                }
            }

            @Override
            public void onSuccess(DriverOrderResponse response, String String) {
                if (callBack != null) {
                    callBack.listData(response, totalItems);
                }
            }

            @Override
            public void onError(int reason, String message) {

            }

            @Override
            public void onErrorResponse(DriverOrderResponse response, String message, String jsonString) {

            }
        });
    }

    /**
     * Cancels any running countdown first, so only one timer at a time can trigger getList.
     */
    private void initTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(REFRESH_TIME, INTERVAL_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Conversion truncates, so 9,400 ms remaining is reported as 9.
                final long SECOND = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                AppLogger.i(TAG, "Click Tick : " + SECOND);
                if (callBack != null) {
                    callBack.clockTick(SECOND);
                }
            }

            @Override
            public void onFinish() {
                // Fetches again from 0, and the next onLoadingEnd starts a new timer, which keeps
                // polling until destroy cancels it.
                getList(0);
            }
        };
        countDownTimer.start();
    }

    public interface Callback {
        void clockTick(long l);

        void loadingStarted();

        void loadingEnd();

        /**
         * pageIndex receives the totalItems value that was given to getList.
         */
        void listData(DriverOrderResponse response, int pageIndex);
    }

    /**
     * Cancels the timer before clearing the callback, so no tick or refresh fires after teardown.
     */
    public void destroy() {
        if (!isInitialize) {
            AppLogger.e(TAG, "Manager is not initialized");
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        callBack = null;
        isInitialize = false;
        AppLogger.i(TAG, "destroy()");
    }

}
