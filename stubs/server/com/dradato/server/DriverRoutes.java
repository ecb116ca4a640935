package com.dradato.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/** Server replacement (see ApiServer): routes of the driver's home: the dashboard and the order lists. */
final class DriverRoutes {

    private final Store st;

    DriverRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("driver_dashboard", this::driverDashboard);
        s.route("driver_order_listing", this::driverOrderListing);
        s.route("driver_upcoming_order", this::driverUpcomingOrder);
    }

    /** Counts and earnings over the driver's orders; orderId names a delivery still under way. */
    JsonObject driverDashboard(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        int normal = 0, sales = 0, upcoming = 0, feedbacks = 0;
        double normalEarning = 0, salesEarning = 0, salesCollected = 0;
        String running = "";
        for (JsonObject o : st.ordersWhere("driverId", s(u, "userId"))) {
            String status = s(o, "status");
            if (status.equals(Store.DELIVERED)) {
                if (s(o, "deliveryType").equals("Sales")) {
                    sales++;
                    salesEarning += Store.d(o, "deliveryCharge");
                    salesCollected += Store.d(o, "price");
                } else {
                    normal++;
                    normalEarning += Store.d(o, "deliveryCharge");
                }
            } else if (status.equals("1")) {
                upcoming++;
            } else if (status.equals("3") || status.equals("4")) {
                running = s(o, "orderId");
            }
            if (!s(o, "rating").isEmpty()) feedbacks++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("currentSessionStart", s(u, "sessionStart"));
        result.addProperty("orderId", running);
        result.addProperty("totalNormalDelivery", String.valueOf(normal));
        result.addProperty("totalNormalEarning", Store.money(normalEarning));
        result.addProperty("totalSalesDelivery", String.valueOf(sales));
        result.addProperty("totalSalesEarning", Store.money(salesEarning));
        result.addProperty("collectorDeliveryAmount", Store.money(normalEarning + salesEarning));
        result.addProperty("collectorSalesAmount", Store.money(salesCollected));
        result.addProperty("totalDeposit", Store.money(normalEarning + salesEarning + salesCollected));
        result.addProperty("totalUpcoming", String.valueOf(upcoming));
        result.addProperty("totalFeedbacks", String.valueOf(feedbacks));
        result.addProperty("isVehicleExist", s(u, "vehicleType").isEmpty() ? "0" : "1");
        result.addProperty("vehicleType", s(u, "vehicleType"));
        return ok("Dashboard", result);
    }

    JsonObject driverOrderListing(ApiServer.Req r) throws ApiServer.Fail {
        return orders(r, Store.DELIVERED);
    }

    JsonObject driverUpcomingOrder(ApiServer.Req r) throws ApiServer.Fail {
        return orders(r, "1");
    }

    /** The driver's orders in one status, newest first, limit/offset paged, with the unseen count. */
    private JsonObject orders(ApiServer.Req r, String status) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        List<JsonObject> rows = new ArrayList<>();
        int unseen = 0;
        List<JsonObject> mine = st.ordersWhere("driverId", s(u, "userId"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject o = mine.get(i);
            if (!s(o, "status").equals(status)) continue;
            JsonObject row = Store.pick(o, "orderId", "deliveryType", "senderLat", "senderLng", "senderAddress", "receiverLat",
                    "receiverLng", "receiverAddress", "status", "price", "multipleReferenceId");
            row.addProperty("sender_id", s(o, "userId"));
            row.addProperty("orderTime", s(o, "createdAt"));
            row.addProperty("driverName", s(u, "userName"));
            row.addProperty("driverImage", st.imageUrl(s(u, "userImage")));
            row.addProperty("seen", s(o, "seen").equals("1") ? 1 : 0);
            if (!s(o, "seen").equals("1")) unseen++;
            rows.add(row);
        }
        JsonObject out = ok(rows.isEmpty() ? "No orders" : "Orders", Store.page(rows, r.num("offset", 0), r.num("limit", 10)));
        out.addProperty("unseen", unseen);
        return out;
    }
}
