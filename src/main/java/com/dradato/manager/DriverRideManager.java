/*
 * Tracks the single ride a driver is serving. The in-progress flag and the order id are kept in
 * LocalPreferences, so they survive restarts, while the order details object lives only in memory.
 * init must run first with a context; every other method except release and resetRideInProgress
 * returns early until it has. rideStarted or setRideId mark a ride, and openRideInProgress reopens
 * its order screen when the driver service flag is on. rideEnded clears both the stored keys and
 * the in-memory details.
 */
package com.dradato.manager;

import android.content.Context;
import android.content.Intent;

import com.dradato.R;
import com.dradato.networking.response.OrderDetailResponse;
import com.dradato.ui.order.OrderActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

public enum DriverRideManager {

    INSTANCE;
    private final String TAG = DriverRideManager.class.getSimpleName();
    /**
     * Set by init and cleared by release. The context is used for every preference read and write,
     * and for starting the order screen.
     */
    private boolean isInitialize = false;
    private Context context;
    /**
     * Held only in memory, so after a restart it is null even while the stored flag still says a
     * ride is running.
     */
    private OrderDetailResponse.Result orderDetails;

    DriverRideManager() {
    }

    /**
     * A second init is ignored, so the first context is kept until release is called.
     */
    public void init(Context context) {
        AppLogger.i(TAG, "Calling --> init(Context context)");

        if (isInitialize) {
            AppLogger.e(TAG, "Already initialized");
            return;
        }
        this.context = context;
        isInitialize = true;
        AppLogger.i(TAG, "Calling --> init(Context context) completed");
    }

    public void rideStarted(OrderDetailResponse.Result result, String orderID) {

        AppLogger.i(TAG, "Calling --> rideStarted(OrderDetailResponse.Result result) : " + orderID);

        if (!isInitialize) {
            AppLogger.e(TAG, "Not initialized : rideStarted");
            return;
        }
        // The duplicate check here uses the in-memory details, whereas setRideId checks the stored
        // flag instead.
        if (orderDetails != null) {
            AppLogger.e(TAG, "Already order in progress");
            return;
        }
        orderDetails = result;
        LocalPreferences.setBoolean(context, "DRIVER_SERVING_ORDER", true);
        LocalPreferences.setString(context, "DRIVER_ORDER_ID_IN_PROCESS", orderID);
        AppLogger.i(TAG, "Calling --> rideStarted(OrderDetailResponse.Result result) : " + orderID + " completed");

    }

    /**
     * Marks a ride from its id alone and leaves orderDetails unchanged. It refuses to run while
     * the stored flag is already true.
     */
    public void setRideId(String orderId) {

        AppLogger.i(TAG, "Calling --> setRideId(String orderId) : " + orderId);

        if (!isInitialize) {
            AppLogger.e(TAG, "Not initialized : setRideId");
            return;
        }

        if (LocalPreferences.getBoolean(context, "DRIVER_SERVING_ORDER")) {
            AppLogger.e(TAG, "Already order in progress");
            return;
        }

        LocalPreferences.setBoolean(context, "DRIVER_SERVING_ORDER", true);
        LocalPreferences.setString(context, "DRIVER_ORDER_ID_IN_PROCESS", orderId);
        AppLogger.i(TAG, "Calling --> setRideId(String orderId) : " + orderId + " completed");
    }

    /**
     * Returns false before init, even if a ride is stored; after init it reports the stored flag
     * as it is.
     */
    public boolean isRideInProgress() {

        AppLogger.i(TAG, "Calling --> isRideInProgress()");
        if (!isInitialize) {
            AppLogger.e(TAG, "Not initialized : isRideInProgress");
            return false;
        }
        AppLogger.i(TAG, "Calling --> isRideInProgress() completed");
        return LocalPreferences.getBoolean(context, "DRIVER_SERVING_ORDER");

    }


    /**
     * Delegates to rideEnded, which repeats the init check itself, so before init nothing is
     * cleared.
     */
    public void resetRideInProgress() {

        AppLogger.i(TAG, "Calling --> resetRideInProgress()");
        if (!isInitialize) {
            AppLogger.e(TAG, "Not initialized : isRideInProgress");
        }

        rideEnded();
        AppLogger.i(TAG, "Calling --> resetRideInProgress() completed");

    }

    public void openRideInProgress() {

        AppLogger.i(TAG, "Calling --> isRideInProgress()");
        if (!isInitialize) {
            AppLogger.e(TAG, "Not initialized : openRideInProgress");
            return;
        }
        if (LocalPreferences.getBoolean(context, "DRIVER_SERVING_ORDER")) {

            String orderId = LocalPreferences.getString(context, "DRIVER_ORDER_ID_IN_PROCESS");
            // When the driver service is switched off, an alert is shown instead of the order
            // screen, and the stored ride is kept.
            if (!LocalPreferences.getBoolean(context, "IS_DRIVER_SERVICE")) {
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.service_off_msg),
                        ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                return;
            }
            // The screen receives the stored id under "order_id" and "driver_order" set to true.
            // No task flag is set, so the stored context must be able to start activities
            // directly.
            Intent intent = new Intent(context, OrderActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("driver_order", true);
            context.startActivity(intent);
        } else {
            AppLogger.i(TAG, "No order in progress no need to resume");
        }

        AppLogger.i(TAG, "Calling --> isRideInProgress() completed");

    }

    public void rideEnded() {

        AppLogger.i(TAG, "Calling --> rideEnded()");
        if (!isInitialize) {
            AppLogger.e(TAG, "Not initialized : rideStarted");
            return;
        }

        // Ending when no ride is stored does nothing, which also leaves orderDetails untouched.
        if (!LocalPreferences.getBoolean(context, "DRIVER_SERVING_ORDER")) {
            AppLogger.e(TAG, "No order in progress");
            return;
        }
        LocalPreferences.setBoolean(context, "DRIVER_SERVING_ORDER", false);
        LocalPreferences.setString(context, "DRIVER_ORDER_ID_IN_PROCESS", "");
        orderDetails = null;
        AppLogger.i(TAG, "Calling --> rideEnded() completed");
    }

    /**
     * Drops the context and the init flag but keeps the stored ride keys and orderDetails, so a
     * later init sees the same ride state.
     */
    public void release() {

        AppLogger.i(TAG, "Calling --> release()");
        context = null;
        isInitialize = false;
        AppLogger.i(TAG, "Calling --> release() completed");

    }

}
