package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/**
 * Server replacement (see ApiServer): routes of the driver's home (registration, dashboard, duty and
 * location, order lists, one order's state flow) and of the parcel sender and receiver (nearby drivers,
 * set_order, sent/received lists, accept/reject/cancel/rate), plus the manager's driver assignment.
 * A parcel is an order record (Store's field list) with an empty shopId and the parcel fields
 * senderAddress/Lat/Lng, receiverNumber, receiverAddress/Lat/Lng, packageDescription. Its status
 * follows constants/OrderStatus: 0 placed, 1 accepted by the receiver (offered to the drivers within
 * NEARBY_KM, or to the one a manager assigned), 2 rejected, 3 claimed by a driver, 4 out for
 * delivery, 5 delivered, 7/8/9 cancelled by the sender, the receiver or the driver.
 */
final class DriverRoutes {

    private final Store st;

    DriverRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("driver_dashboard", this::driverDashboard);
        s.route("driver_order_listing", this::driverOrderListing);
        s.route("driver_upcoming_order", this::driverUpcomingOrder);
        s.route("driver_history", this::driverHistory);
        s.route("driver_registration", this::driverRegistration);
        s.route("driver_status_change", this::driverStatusChange);
        s.route("driver_current_location", this::driverCurrentLocation);
        s.route("update_vehicle_type", this::updateVehicleType);
        s.route("driver_order_details", this::driverOrderDetails);
        s.route("driver_accept_delivery", r -> driverStep(r, "1", "3"));
        s.route("driver_out_for_delivery", r -> driverStep(r, "3", "4"));
        s.route("order_delivered", r -> driverStep(r, "4", Store.DELIVERED));
        s.route("cancel_driver_delivery", this::cancelDriverDelivery);
        s.route("driver_to_sender_rating", r -> driverRate(r, "driver_to_sender_rate"));
        s.route("driver_to_receiver_rating", r -> driverRate(r, "driver_to_receiver_rate"));
        s.route("report_blacklist", this::reportBlacklist);
        s.route("report_receiver_blacklist", this::reportReceiverBlacklist);
        s.route("get_nearby_driver_new", this::nearbyDrivers);
        s.route("set_order", this::setOrder);
        s.route("user_order_send_listing", r -> userOrders(r, "userId"));
        s.route("user_order_receive_listing", r -> userOrders(r, "receiverNumber"));
        s.route("seen_order", this::seenOrder);
        s.route("user_order_details", this::userOrderDetails);
        s.route("accept_delivery", this::acceptDelivery);
        s.route("reject_delivery", r -> userStep(r, false, "2", "0"));
        s.route("cancel_sender_delivery", r -> userStep(r, true, "7", "0", "1"));
        s.route("cancel_receiver_delivery", r -> userStep(r, false, "8", "1"));
        s.route("sender_to_driver_rating", r -> userRate(r, true, "sender_to_driver_rate"));
        s.route("receiver_to_driver_rating", r -> userRate(r, false, "receiver_to_driver_rate"));
        s.route("get_order_driver_listing", this::orderDriverListing);
        s.route("set_driver_for_order", this::setDriverForOrder);
    }

    /** Counts and earnings over the driver's orders; orderId names a delivery still under way. */
    JsonObject driverDashboard(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        int normal = 0, sales = 0, feedbacks = 0;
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
        result.addProperty("totalUpcoming", String.valueOf(upcoming(u).size()));
        result.addProperty("totalFeedbacks", String.valueOf(feedbacks));
        result.addProperty("isVehicleExist", s(u, "vehicleType").isEmpty() ? "0" : "1");
        result.addProperty("vehicleType", s(u, "vehicleType"));
        return ok("Dashboard", result);
    }

    /** A parcel is offered to drivers within this distance of its pickup point. */
    static final double NEARBY_KM = 10;
    /** Delivery charge of a parcel: a base fee (QAR). */
    static final double PARCEL_CHARGE = 10;
    /** Ended duty sessions: driverId, startDateTime, endDateTime (seconds). */
    final List<JsonObject> sessions = new ArrayList<>();
    /** "orderId/driverId" of the orders each driver has opened (driver_order_details). */
    final Set<String> seenByDriver = new HashSet<>();
    /** Reports of senders/receivers: orderId, reporterId, type, description. */
    final List<JsonObject> reports = new ArrayList<>();

    /** The driver's own orders (claimed, out, delivered, cancelled), newest first. */
    JsonObject driverOrderListing(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : st.ordersWhere("driverId", s(u, "userId"))) if (!s(o, "status").equals("1")) mine.add(o);
        return orderRows(r, u, mine);
    }

    /**
     * A driver's upcoming orders: accepted parcels within NEARBY_KM of him (or assigned to him) that no
     * other driver holds. A company manager gets the accepted parcels no driver holds yet.
     */
    JsonObject driverUpcomingOrder(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        if (s(u, "userType").equals(Store.COMPANY_MANAGER)) {
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject o : parcels()) if (s(o, "status").equals("1") && s(o, "driverId").isEmpty()) open.add(o);
            return orderRows(r, u, open);
        }
        return orderRows(r, u, upcoming(u));
    }

    private List<JsonObject> upcoming(JsonObject driver) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : parcels()) {
            if (!s(o, "status").equals("1")) continue;
            if (s(o, "driverId").equals(s(driver, "userId"))
                    || s(o, "driverId").isEmpty() && km(driver, "lat", "lng", o, "senderLat", "senderLng") <= NEARBY_KM) out.add(o);
        }
        return out;
    }

    /** Rows of DriverOrderResponse, newest first, limit/offset paged, with the count of those the user hasn't opened. */
    private JsonObject orderRows(ApiServer.Req r, JsonObject u, List<JsonObject> list) {
        List<JsonObject> rows = new ArrayList<>();
        int unseen = 0;
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject o = list.get(i);
            JsonObject row = Store.pick(o, "orderId", "deliveryType", "senderLat", "senderLng", "senderAddress", "receiverLat",
                    "receiverLng", "receiverAddress", "status", "price", "multipleReferenceId");
            JsonObject driver = st.users.get(s(o, "driverId"));
            row.addProperty("sender_id", s(o, "userId"));
            row.addProperty("orderTime", s(o, "createdAt"));
            row.addProperty("driverName", s(driver, "userName"));
            row.addProperty("driverImage", driver == null ? "" : st.imageUrl(s(driver, "userImage")));
            boolean seen = seenByDriver.contains(s(o, "orderId") + "/" + s(u, "userId"));
            row.addProperty("seen", seen ? 1 : 0);
            if (!seen) unseen++;
            rows.add(row);
        }
        JsonObject out = ok(rows.isEmpty() ? "No orders" : "Orders", Store.page(rows, r.num("offset", 0), r.num("limit", 10)));
        out.addProperty("unseen", unseen);
        return out;
    }

    /** Ended duty sessions, newest first, with what the driver earned by deliveries in each. */
    JsonObject driverHistory(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = sessions.size() - 1; i >= 0; i--) {
            JsonObject session = sessions.get(i);
            if (!s(session, "driverId").equals(s(u, "userId"))) continue;
            long start = session.get("startDateTime").getAsLong(), end = session.get("endDateTime").getAsLong();
            double earned = 0;
            for (JsonObject o : st.ordersWhere("driverId", s(u, "userId"))) {
                if (s(o, "status").equals(Store.DELIVERED) && o.has("deliveredAt")
                        && o.get("deliveredAt").getAsLong() >= start && o.get("deliveredAt").getAsLong() <= end) {
                    earned += Store.d(o, "deliveryCharge");
                }
            }
            JsonObject row = Store.pick(session, "startDateTime", "endDateTime");
            row.addProperty("earnedMoney", Store.money(earned));
            rows.add(row);
        }
        return ok(rows.isEmpty() ? "No history" : "History", Store.page(rows, r.num("offset", 0), r.num("limit", 10)));
    }

    /** Multipart sign-up of a new driver (no session): every text part is required. */
    JsonObject driverRegistration(ApiServer.Req r) throws ApiServer.Fail {
        String[] parts = {"name", "userAddress", "mobileNumber", "emailId", "idNumber", "cardExpiry", "dob"};
        for (String part : parts) if (r.f(part).isEmpty()) throw new ApiServer.Fail(400, "Please fill " + part);
        String mobile = r.f("mobileNumber");
        if (!mobile.matches("\\d{8,10}")) throw new ApiServer.Fail(400, "Please enter a valid mobile number");
        if (st.byMobile(mobile) != null) throw new ApiServer.Fail(400, "This mobile number is already registered");
        JsonObject u = st.addUser(mobile, Store.DRIVER);
        u.addProperty("userName", r.f("name"));
        for (String part : parts) if (!part.equals("name") && !part.equals("mobileNumber")) u.addProperty(part, r.f(part));
        byte[] image = r.files.get("userImage");
        if (image != null && image.length > 0) {
            String name = "user_" + s(u, "userId") + "_" + st.nextId() + ".jpg";
            st.images.put(name, image);
            u.addProperty("userImage", name);
        }
        return ok("Registered as a driver. Log in with " + mobile + ".");
    }

    /** On duty ("1") opens a session, off duty ("0") ends it (kept for driver_history). */
    JsonObject driverStatusChange(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        String status = r.f("serviceStatus");
        if (!status.equals("1") && !status.equals("0")) throw new ApiServer.Fail(400, "Invalid service status");
        if (status.equals("1") && !s(u, "serviceStatus").equals("1")) {
            u.addProperty("sessionStart", String.valueOf(Store.now()));
        } else if (status.equals("0") && s(u, "serviceStatus").equals("1")) {
            JsonObject session = new JsonObject();
            session.addProperty("driverId", s(u, "userId"));
            session.addProperty("startDateTime", Long.parseLong(s(u, "sessionStart")));
            session.addProperty("endDateTime", Store.now());
            sessions.add(session);
            u.addProperty("sessionStart", "");
        }
        u.addProperty("serviceStatus", status);
        return ok(status.equals("1") ? "You are on duty" : "You are off duty");
    }

    /** The on-duty driver's position. */
    JsonObject driverCurrentLocation(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        if (!s(u, "serviceStatus").equals("1")) throw new ApiServer.Fail(400, "You are off duty");
        double lat = number(r, "driverLatitude"), lng = number(r, "driverLongitude");
        u.addProperty("lat", String.valueOf(lat));
        u.addProperty("lng", String.valueOf(lng));
        return ok("Location updated");
    }

    JsonObject updateVehicleType(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        String type = r.f("vehicleType");
        if (!type.equals("car") && !type.equals("bike")) throw new ApiServer.Fail(400, "Invalid vehicle type");
        if (s(u, "serviceStatus").equals("1")) throw new ApiServer.Fail(400, "Go off duty to change the vehicle");
        u.addProperty("vehicleType", type);
        return ok("Vehicle updated to " + type);
    }

    /** One order as the driver sees it: upcoming for him or his own. */
    JsonObject driverOrderDetails(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = driverOrder(u, r.f("orderId"));
        seenByDriver.add(s(o, "orderId") + "/" + s(u, "userId"));
        return ok("Order details", driverResult(o));
    }

    private JsonObject driverOrder(JsonObject driver, String orderId) throws ApiServer.Fail {
        JsonObject o = parcel(orderId);
        if (!s(o, "driverId").equals(s(driver, "userId")) && !upcoming(driver).contains(o)) {
            throw new ApiServer.Fail(400, "This order is not yours");
        }
        return o;
    }

    private JsonObject driverResult(JsonObject o) {
        JsonObject result = new JsonObject();
        result.addProperty("status", s(o, "status"));
        JsonArray orders = new JsonArray();
        orders.add(detail(o));
        result.add("orders", orders);
        return result;
    }

    /**
     * Claim (1 -> 3, on duty), out for delivery (3 -> 4) and delivered (4 -> 5): the driver moves his
     * order one step on.
     */
    JsonObject driverStep(ApiServer.Req r, String from, String to) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = driverOrder(u, r.f("orderId"));
        if (!s(o, "status").equals(from)) throw new ApiServer.Fail(400, "The order is no longer " + statusName(from));
        if (to.equals("3")) {
            if (!s(u, "serviceStatus").equals("1")) throw new ApiServer.Fail(400, "Go on duty to accept orders");
            o.addProperty("driverId", s(u, "userId"));
            o.addProperty("companyId", s(u, "companyId"));
        }
        if (to.equals(Store.DELIVERED)) o.addProperty("deliveredAt", Store.now());
        o.addProperty("status", to);
        return ok("Order " + statusName(to), driverResult(o));
    }

    JsonObject cancelDriverDelivery(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = parcel(r.f("orderId"));
        if (!s(o, "driverId").equals(s(u, "userId")) || !s(o, "status").equals("3") && !s(o, "status").equals("4")) {
            throw new ApiServer.Fail(400, "This order can't be cancelled");
        }
        o.addProperty("status", "9");
        return ok("Order cancelled", driverResult(o));
    }

    /** The driver rates the sender or the receiver of a parcel he delivered (1 to 5). */
    JsonObject driverRate(ApiServer.Req r, String field) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = parcel(r.f("orderId"));
        if (!s(o, "driverId").equals(s(u, "userId"))) throw new ApiServer.Fail(400, "This order is not yours");
        rate(r, o, field);
        return ok("Thank you for your rating", driverResult(o));
    }

    private void rate(ApiServer.Req r, JsonObject o, String field) throws ApiServer.Fail {
        if (!s(o, "status").equals(Store.DELIVERED)) throw new ApiServer.Fail(400, "Only a delivered order can be rated");
        if (o.has(field)) throw new ApiServer.Fail(400, "Already rated");
        double rating = number(r, "rating");
        if (rating < 1 || rating > 5) throw new ApiServer.Fail(400, "Please give a rating from 1 to 5");
        o.addProperty(field, (int) Math.round(rating));
    }

    /** The driver reports the sender or the receiver ("type") of his order. */
    JsonObject reportBlacklist(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = parcel(r.f("orderId"));
        if (!s(o, "driverId").equals(s(u, "userId"))) throw new ApiServer.Fail(400, "This order is not yours");
        if (!r.f("type").equals("sender") && !r.f("type").equals("receiver")) throw new ApiServer.Fail(400, "Invalid type");
        report(r, u, o, r.f("type"));
        return ok("Reported", driverResult(o));
    }

    /** The sender reports the receiver of a parcel. */
    JsonObject reportReceiverBlacklist(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = parcel(r.f("orderId"));
        if (!s(o, "userId").equals(s(u, "userId"))) throw new ApiServer.Fail(400, "This order is not yours");
        report(r, u, o, "receiver");
        return ok("Reported", detail(o));
    }

    private void report(ApiServer.Req r, JsonObject u, JsonObject o, String type) throws ApiServer.Fail {
        if (r.f("description").isEmpty()) throw new ApiServer.Fail(400, "Please write the reason");
        JsonObject report = new JsonObject();
        report.addProperty("orderId", s(o, "orderId"));
        report.addProperty("reporterId", s(u, "userId"));
        report.addProperty("type", type);
        report.addProperty("description", r.f("description"));
        reports.add(report);
    }

    /**
     * On-duty drivers within NEARBY_KM of the point; onJob when one has a parcel claimed or out.
     * Sales packages (the driver collects the price) are available while a free driver is near.
     */
    JsonObject nearbyDrivers(ApiServer.Req r) throws ApiServer.Fail {
        st.user(r);
        JsonObject point = new JsonObject();
        point.addProperty("lat", r.f("appLatitude"));
        point.addProperty("lng", r.f("appLongitude"));
        JsonArray drivers = new JsonArray();
        int free = 0;
        for (JsonObject d : st.users.values()) {
            if (!s(d, "userType").equals(Store.DRIVER) || !s(d, "serviceStatus").equals("1")) continue;
            double km = km(point, "lat", "lng", d, "lat", "lng");
            if (km > NEARBY_KM) continue;
            boolean onJob = false;
            for (JsonObject o : st.ordersWhere("driverId", s(d, "userId"))) {
                if (s(o, "status").equals("3") || s(o, "status").equals("4")) onJob = true;
            }
            if (!onJob) free++;
            JsonObject row = Store.pick(d, "lat", "lng");
            row.addProperty("driverName", s(d, "userName"));
            row.addProperty("distance", String.format(Locale.US, "%.1f", km));
            row.addProperty("onJob", onJob ? 1 : 0);
            drivers.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("isSales_Avialable", free > 0 ? 1 : 0);
        result.add("drivers", drivers);
        return ok(drivers.size() == 0 ? "No drivers near you" : "Drivers near you", result);
    }

    /** Books a parcel from the pickup point to the receiver's 8-digit number. */
    JsonObject setOrder(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        number(r, "senderLat");
        number(r, "senderLng");
        if (r.f("senderAddress").isEmpty()) throw new ApiServer.Fail(400, "Please set the pickup point");
        if (!r.f("receiverNumber").matches("\\d{8}")) throw new ApiServer.Fail(400, "Please enter the receiver's 8-digit mobile number");
        if (r.f("receiverNumber").equals(s(u, "mobileNumber"))) throw new ApiServer.Fail(400, "You can't send a parcel to yourself");
        String type = r.f("deliveryType").toLowerCase(Locale.US);
        if (!type.equals("normal") && !type.equals("sales")) throw new ApiServer.Fail(400, "Invalid delivery type");
        if (type.equals("sales") && number(r, "packagePrice") <= 0) throw new ApiServer.Fail(400, "Please fill the price of the package");
        JsonObject o = new JsonObject();
        o.addProperty("orderId", st.nextId());
        o.addProperty("userId", s(u, "userId"));
        o.addProperty("shopId", "");
        o.addProperty("driverId", "");
        o.addProperty("companyId", "");
        o.addProperty("status", "0");
        o.addProperty("deliveryType", type.equals("sales") ? "Sales" : "Normal");
        o.addProperty("price", type.equals("sales") ? Store.money(number(r, "packagePrice")) : "");
        o.addProperty("deliveryCharge", Store.money(PARCEL_CHARGE));
        o.addProperty("commission", "0.00");
        o.addProperty("createdAt", Store.now());
        o.addProperty("rating", "");
        o.addProperty("seen", "0");
        // One parcel per reference: the driver's lists show it as the order id.
        o.addProperty("multipleReferenceId", s(o, "orderId"));
        for (String k : new String[]{"senderAddress", "senderLat", "senderLng", "receiverNumber", "receiverAddress", "receiverLat",
                "receiverLng", "packageDescription"}) {
            o.addProperty(k, r.f(k));
        }
        st.orders.add(o);
        JsonObject receiver = st.byMobile(r.f("receiverNumber"));
        if (receiver != null) st.notify(s(receiver, "userId"), "New parcel", "A parcel is on its way to you", "0", s(o, "orderId"));
        return ok("Your order is placed. The receiver is asked to accept it.");
    }

    /** The parcels the user sent (key userId) or is to receive (key receiverNumber), newest first. */
    JsonObject userOrders(ApiServer.Req r, String key) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        String value = key.equals("userId") ? s(u, "userId") : s(u, "mobileNumber");
        List<JsonObject> rows = new ArrayList<>();
        int unseen = 0;
        List<JsonObject> list = parcels();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject o = list.get(i);
            if (!s(o, key).equals(value)) continue;
            JsonObject row = Store.pick(o, "orderId", "deliveryType", "senderLat", "senderLng", "senderAddress", "receiverLat",
                    "receiverLng", "receiverAddress", "status", "price");
            JsonObject driver = st.users.get(s(o, "driverId"));
            row.addProperty("sender_id", s(o, "userId"));
            row.addProperty("orderTime", s(o, "createdAt"));
            row.addProperty("driverName", s(driver, "userName"));
            row.addProperty("driverImage", driver == null ? "" : st.imageUrl(s(driver, "userImage")));
            row.addProperty("seen", s(o, "seen").equals("1") ? 1 : 0);
            if (!s(o, "seen").equals("1")) unseen++;
            rows.add(row);
        }
        JsonObject out = ok(rows.isEmpty() ? "No orders" : "Orders", Store.page(rows, r.num("offset", 0), r.num("limit", 10)));
        out.addProperty("unseen", unseen);
        return out;
    }

    /** The receiver has seen the parcel. */
    JsonObject seenOrder(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = parcel(r.f("orderId"));
        if (!s(o, "receiverNumber").equals(s(u, "mobileNumber"))) throw new ApiServer.Fail(400, "This order is not yours");
        o.addProperty("seen", "1");
        return ok("Seen");
    }

    JsonObject userOrderDetails(ApiServer.Req r) throws ApiServer.Fail {
        return ok("Order details", detail(userOrder(st.user(r), r.f("orderId"), null)));
    }

    /** The parcel, when the user is its sender (sender true), receiver (false) or either (null). */
    private JsonObject userOrder(JsonObject u, String orderId, Boolean sender) throws ApiServer.Fail {
        JsonObject o = parcel(orderId);
        boolean isSender = s(o, "userId").equals(s(u, "userId"));
        boolean isReceiver = s(o, "receiverNumber").equals(s(u, "mobileNumber"));
        if (sender == null ? !isSender && !isReceiver : sender ? !isSender : !isReceiver) {
            throw new ApiServer.Fail(400, "This order is not yours");
        }
        return o;
    }

    /** The receiver accepts (0 -> 1) with the delivery address; the parcel is then offered to drivers. */
    JsonObject acceptDelivery(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = userOrder(u, r.f("orderId"), false);
        if (!s(o, "status").equals("0")) throw new ApiServer.Fail(400, "The order is no longer waiting");
        number(r, "receiverLat");
        number(r, "receiverLng");
        if (r.f("receiverAddress").isEmpty()) throw new ApiServer.Fail(400, "Please choose the delivery address");
        o.addProperty("receiverLat", r.f("receiverLat"));
        o.addProperty("receiverLng", r.f("receiverLng"));
        o.addProperty("receiverAddress", r.f("receiverAddress"));
        o.addProperty("status", "1");
        st.notify(s(o, "userId"), "Parcel accepted", "The receiver accepted your parcel", "1", s(o, "orderId"));
        return ok("Order accepted", detail(o));
    }

    /** Reject (receiver, from 0) and cancel (sender from 0/1, receiver from 1). */
    JsonObject userStep(ApiServer.Req r, boolean sender, String to, String... from) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = userOrder(u, r.f("orderId"), sender);
        if (!Arrays.asList(from).contains(s(o, "status"))) throw new ApiServer.Fail(400, "This order can't be changed now");
        o.addProperty("status", to);
        return ok("Order " + statusName(to), detail(o));
    }

    /** The sender or the receiver rates the driver of a delivered parcel. */
    JsonObject userRate(ApiServer.Req r, boolean sender, String field) throws ApiServer.Fail {
        JsonObject o = userOrder(st.user(r), r.f("orderId"), sender);
        rate(r, o, field);
        o.addProperty("rating", o.get(field).getAsString());
        return ok("Thank you for your rating", detail(o));
    }

    /** The company's on-duty drivers with their distance (km) and time (minutes at 30 km/h) to the pickup. */
    JsonObject orderDriverListing(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject company = st.companyOf(u, r);
        JsonObject pickup = new JsonObject();
        pickup.addProperty("lat", number(r, "senderLat"));
        pickup.addProperty("lng", number(r, "senderLng"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : st.members(s(company, "companyId"), Store.DRIVER)) {
            if (!s(d, "serviceStatus").equals("1") || s(d, "lat").isEmpty()) continue;
            double km = km(pickup, "lat", "lng", d, "lat", "lng");
            JsonObject row = Store.pick(d, "companyId", "mobileNumber", "emailId", "dob", "lat", "lng", "idNumber", "cardExpiry");
            row.addProperty("driverId", s(d, "userId"));
            row.addProperty("name", s(d, "userName"));
            row.addProperty("status", "1");
            row.addProperty("userImagePath", st.imageUrl(s(d, "userImage")));
            JsonObject eta = new JsonObject();
            eta.addProperty("distance", String.format(Locale.US, "%.1f km", km));
            eta.addProperty("time", (int) Math.ceil(km / 30 * 60));
            row.add("estimateTime", eta);
            row.addProperty("km", km);
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(row -> row.get("km").getAsDouble()));
        JsonArray result = new JsonArray();
        for (JsonObject row : rows) {
            row.remove("km");
            result.add(row);
        }
        return ok(result.size() == 0 ? "No driver on duty" : "Drivers", result);
    }

    /** The manager gives an accepted parcel no driver holds to one of the company's drivers. */
    JsonObject setDriverForOrder(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject company = st.companyOf(u, r);
        JsonObject driver = st.users.get(r.f("driverId"));
        if (driver == null || !s(driver, "userType").equals(Store.DRIVER) || !s(driver, "companyId").equals(s(company, "companyId"))) {
            throw new ApiServer.Fail(400, "Unknown driver");
        }
        JsonObject o = parcel(r.f("orderId"));
        if (!s(o, "status").equals("1") || !s(o, "driverId").isEmpty()) throw new ApiServer.Fail(400, "The order already has a driver");
        o.addProperty("driverId", s(driver, "userId"));
        o.addProperty("companyId", s(company, "companyId"));
        st.notify(s(driver, "userId"), "New order", "You have been given order " + s(o, "orderId"), "1", s(o, "orderId"));
        return ok("Order " + s(o, "orderId") + " is assigned to " + s(driver, "userName"));
    }

    /** OrderDetailResponse.Result / DriverOrderDetailResponse.OrderItem of a parcel. */
    private JsonObject detail(JsonObject o) {
        JsonObject d = Store.pick(o, "orderId", "deliveryType", "senderLat", "senderLng", "senderAddress", "receiverLat", "receiverLng",
                "receiverAddress", "receiverNumber", "status", "packageDescription", "driverId", "sender_to_driver_rate",
                "receiver_to_driver_rate", "driver_to_sender_rate", "driver_to_receiver_rate");
        JsonObject sender = st.users.get(s(o, "userId")), receiver = st.byMobile(s(o, "receiverNumber"));
        JsonObject driver = st.users.get(s(o, "driverId"));
        d.addProperty("senderId", s(o, "userId"));
        d.addProperty("senderName", s(sender, "userName"));
        d.addProperty("senderNumber", s(sender, "mobileNumber"));
        d.addProperty("receiverName", s(receiver, "userName"));
        d.addProperty("orderTime", s(o, "createdAt"));
        d.addProperty("packagePrice", s(o, "price"));
        d.addProperty("deliveryPrice", s(o, "deliveryCharge"));
        d.addProperty("totalPrice", Store.money(Store.d(o, "price") + Store.d(o, "deliveryCharge")));
        d.addProperty("driverName", s(driver, "userName"));
        d.addProperty("driverNumber", s(driver, "mobileNumber"));
        d.addProperty("driverImage", driver == null ? "" : st.imageUrl(s(driver, "userImage")));
        if (receiver != null && !s(receiver, "userAddress").isEmpty() && !s(receiver, "lat").isEmpty()) {
            JsonObject address = new JsonObject();
            address.addProperty("latitude", s(receiver, "lat"));
            address.addProperty("longitude", s(receiver, "lng"));
            address.addProperty("address", s(receiver, "userAddress"));
            d.add("defaultReceiverAddress", address);
        }
        return d;
    }

    private List<JsonObject> parcels() {
        return st.ordersWhere("shopId", "");
    }

    private JsonObject parcel(String orderId) throws ApiServer.Fail {
        for (JsonObject o : parcels()) if (s(o, "orderId").equals(orderId)) return o;
        throw new ApiServer.Fail(400, "No such order");
    }

    private static String statusName(String status) {
        switch (status) {
            case "0": return "waiting";
            case "1": return "accepted";
            case "2": return "rejected";
            case "3": return "claimed";
            case "4": return "out for delivery";
            case "5": return "delivered";
            default: return "cancelled";
        }
    }

    private static double number(ApiServer.Req r, String name) throws ApiServer.Fail {
        try {
            return Double.parseDouble(r.f(name));
        } catch (NumberFormatException e) {
            throw new ApiServer.Fail(400, "Invalid " + name);
        }
    }

    /** Great-circle distance in km between two records' points; infinite when one has none. */
    static double km(JsonObject a, String aLat, String aLng, JsonObject b, String bLat, String bLng) {
        double lat1, lng1, lat2, lng2;
        try {
            lat1 = Double.parseDouble(s(a, aLat));
            lng1 = Double.parseDouble(s(a, aLng));
            lat2 = Double.parseDouble(s(b, bLat));
            lng2 = Double.parseDouble(s(b, bLng));
        } catch (NumberFormatException e) {
            return Double.POSITIVE_INFINITY;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
