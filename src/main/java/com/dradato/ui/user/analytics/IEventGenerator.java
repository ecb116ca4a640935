/*
 * Package-private contract for the analytics calls, so only code in this package can name it.
 * EventGenerator implements it, and code outside the package must use that enum type itself.
 */
package com.dradato.ui.user.analytics;

interface IEventGenerator {

    void onCheckoutStarted(double revenue, String currency);

    void onPurchase(String userId, String orderId, double revenue, String currency);

    void onPurchaseCancel(String userId, String orderId, double revenue, String currency);

    void addToCart(String userId, String productName, String currency, String price, String shopName, String quantity);

    void addToWishList(String userId, String productName, String currency, String price, String shopName);

    void contentView(String userId, String productName, String currency, String price, String shopName);

}
