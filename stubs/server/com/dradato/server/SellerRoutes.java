package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/** Server replacement (see ApiServer): routes of the seller's home. */
final class SellerRoutes {

    private final Store st;

    SellerRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("seller_dashboard", this::sellerDashboard);
    }

    /** The seller's shop (if created), its order counts and revenue, and the latest reviews of its products. */
    JsonObject sellerDashboard(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject shop = null;
        for (JsonObject sh : st.shops) if (s(sh, "sellerId").equals(s(u, "userId"))) shop = sh;
        boolean verified = !u.has("isVerified") || u.get("isVerified").getAsBoolean();
        JsonObject result = new JsonObject();
        result.addProperty("isVerified", verified);
        result.addProperty("isShopCreated", shop != null);
        result.addProperty("shopId", s(shop, "shopId"));
        result.addProperty("message", !verified ? "Your account is waiting for verification"
                : shop == null ? "Create your shop to start selling" : "");
        int todayOrders = 0, totalOrders = 0;
        double todayRevenue = 0, owed = 0;
        JsonArray reviews = new JsonArray();
        if (shop != null) {
            for (JsonObject o : st.ordersWhere("shopId", s(shop, "shopId"))) {
                totalOrders++;
                if (Store.today(o)) {
                    todayOrders++;
                    todayRevenue += Store.d(o, "price");
                }
                if (s(o, "status").equals(Store.DELIVERED)) owed += Store.d(o, "commission");
            }
            for (int i = st.reviews.size() - 1; i >= 0 && reviews.size() < 5; i--) {
                JsonObject rv = st.reviews.get(i);
                if (s(rv, "shopId").equals(s(shop, "shopId"))) {
                    reviews.add(Store.pick(rv, "productId", "rating", "comment", "createdAt", "imagePath", "reviewName"));
                }
            }
        }
        int feedbacks = 0;
        for (JsonObject rv : st.reviews) if (shop != null && s(rv, "shopId").equals(s(shop, "shopId"))) feedbacks++;
        result.addProperty("adminOwed", Store.money(owed));
        result.addProperty("todayOrders", String.valueOf(todayOrders));
        result.addProperty("totalOrders", String.valueOf(totalOrders));
        result.addProperty("todayRevenue", Store.money(todayRevenue));
        result.addProperty("totalFeedbacks", String.valueOf(feedbacks));
        result.add("productsReviews", reviews);
        return ok("Dashboard", result);
    }
}
