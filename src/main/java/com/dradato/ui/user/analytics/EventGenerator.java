/*
 * Forwards shopping events to the AppsFlyer SDK through one enum-held instance. init stores the
 * Context and AppsFlyerLib that every later call passes to logEvent, so it must run before any
 * event method, because until then both fields are null. Each event method logs its own name,
 * builds a fresh HashMap of AppsFlyer parameter keys from its arguments and sends it under a fixed
 * event name. The calls share only these two fields, which a later init call replaces.
 */
package com.dradato.ui.user.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.dradato.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

public enum EventGenerator implements IEventGenerator{

    /**
     * The single constant makes this a process-wide singleton that callers reach as
     * EventGenerator.INSTANCE.
     */
    INSTANCE;

    private final String TAG = EventGenerator.class.getSimpleName();

    private Context context;

    private AppsFlyerLib appsFlyerLib;

    /**
     * Logging toString of both arguments means a null Context or AppsFlyerLib throws
     * NullPointerException here rather than at the first event.
     */
    public void init(Context context, AppsFlyerLib appsFlyerLib){

        AppLogger.d(TAG, "init(Context context, AppsFlyerLib appsFlyerLib)");

        this.context = context;
        this.appsFlyerLib = appsFlyerLib;

        AppLogger.d(TAG, context.toString());
        AppLogger.d(TAG, appsFlyerLib.toString());
    }

    @Override
    public void onCheckoutStarted(double revenue, String currency) {

        AppLogger.d(TAG, "onCheckoutStarted(double amount, String currency)");

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", currency);

        // Revenue is stored boxed as a Double, and no order or user id goes with this event.
        appsFlyerLib.logEvent(context, "af_initiated_checkout", eventValue);
    }

    @Override
    public void onPurchase(String userId, String orderId, double revenue, String currency) {

        AppLogger.d(TAG, "onPurchase(String userId, String orderId, double amount, String currency)");

        Map<String, Object> eventValue = new HashMap<>();
        // These are the same four keys as onPurchaseCancel; only the event name sent differs
        // between the two methods.
        eventValue.put("af_customer_user_id", userId);
        eventValue.put("af_order_id", orderId);
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", currency);

        appsFlyerLib.logEvent(context, "af_purchase", eventValue);

    }

    @Override
    public void onPurchaseCancel(String userId, String orderId, double revenue, String currency) {

        AppLogger.d(TAG, "onPurchaseCancel(String userId, String orderId, double amount, String currency)");

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", userId);
        eventValue.put("af_order_id", orderId);
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", currency);

        // This is the only event name here without the af_ prefix.
        appsFlyerLib.logEvent(context, "cancel_purchase", eventValue);

    }

    @Override
    public void addToCart(String userId, String productName, String currency, String price, String shopName, String quantity) {

        AppLogger.d(TAG, "addToCart(String userId, String productName, String currency, String price, String shopName, String quantity)");

        Map<String, Object> eventValue = new HashMap<>();
        // The product name goes under af_content_type, and price and quantity are sent as the
        // strings passed in, with no numeric conversion.
        eventValue.put("af_content_type", productName);
        eventValue.put("af_currency", currency);
        eventValue.put("af_price", price);
        eventValue.put("af_customer_user_id", userId);
        eventValue.put("af_quantity", quantity);
        eventValue.put("af_shop_name", shopName);

        appsFlyerLib.logEvent(context, "af_add_to_cart", eventValue);
    }

    @Override
    public void addToWishList(String userId, String productName, String currency, String price, String shopName) {

        AppLogger.d(TAG, "addToCart(String userId, String productName, String currency, String price, String shopName)");

        Map<String, Object> eventValue = new HashMap<>();
        // These are the same keys as addToCart minus af_quantity.
        eventValue.put("af_content_type", productName);
        eventValue.put("af_currency", currency);
        eventValue.put("af_price", price);
        eventValue.put("af_customer_user_id", userId);
        eventValue.put("af_shop_name", shopName);

        appsFlyerLib.logEvent(context, "af_add_to_wishlist", eventValue);

    }

    @Override
    public void contentView(String userId, String productName, String currency, String price, String shopName) {

        AppLogger.d(TAG, "contentView(String userId, String productName, String currency, String price, String shopName)");

        Map<String, Object> eventValue = new HashMap<>();
        // The parameter map is identical to addToWishList; only the event name sent differs.
        eventValue.put("af_content_type", productName);
        eventValue.put("af_currency", currency);
        eventValue.put("af_price", price);
        eventValue.put("af_customer_user_id", userId);
        eventValue.put("af_shop_name", shopName);

        appsFlyerLib.logEvent(context, "af_content_view", eventValue);

    }


}
