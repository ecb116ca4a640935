/*
 * Holds the parsed seller dashboard reply. The "result" object carries whether the seller is
 * verified and has a shop, the shop id, a message, order, revenue, feedback and amount-owed
 * figures, and a list of product reviews. Result is a non-static inner class reached through the
 * response's public field.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.seller.ProductReview;

import java.util.List;

public class SellerDashboard extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        // The printed prefix is "SellerDashboardScreen", not the class name, so search logs for
        // that text.
        return "SellerDashboardScreen{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {
        /**
         * Booleans read false when the key is missing, so an absent flag looks the same as a false
         * one.
         */
        @SerializedName("isVerified")
        @Expose
        public boolean isVerified;
        @SerializedName("isShopCreated")
        @Expose
        public boolean isShopCreated;
        @SerializedName("shopId")
        @Expose
        public String shopId;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("adminOwed")
        @Expose
        public String adminOwed;
        /**
         * Counts and money figures arrive as strings and stay that way; parse them before doing
         * arithmetic.
         */
        @SerializedName("todayOrders")
        @Expose
        public String todayOrders;
        @SerializedName("totalOrders")
        @Expose
        public String totalOrders;
        @SerializedName("todayRevenue")
        @Expose
        public String todayRevenue;
        @SerializedName("totalFeedbacks")
        @Expose
        public String totalFeedbacks;
        /**
         * Null when the reply has no "productsReviews" key; note the plural "products" in the key.
         */
        @SerializedName("productsReviews")
        @Expose
        public List<ProductReview> productsReviews;

        @Override
        public String toString() {
            return "Result{" +
                    "isVerified=" + isVerified +
                    ", isShopCreated=" + isShopCreated +
                    ", shopId='" + shopId + '\'' +
                    ", message='" + message + '\'' +
                    ", adminOwed='" + adminOwed + '\'' +
                    ", todayOrders='" + todayOrders + '\'' +
                    ", totalOrders='" + totalOrders + '\'' +
                    ", todayRevenue='" + todayRevenue + '\'' +
                    ", totalFeedbacks='" + totalFeedbacks + '\'' +
                    ", productsReviews=" + productsReviews +
                    '}';
        }
    }

}
