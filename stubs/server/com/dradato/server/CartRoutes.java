/*
 * Serves the cart, address, map-picker, checkout and order routes from the lists and maps held in
 * Store, which every handler reads and changes in place. Checkout checks the gateway, the address
 * and the stock, then place() splits the lines into one order per shop, lowers the stock and
 * clears those cart lines. The card and bank "pages" render nothing: they settle the waiting
 * payment during the same request and answer JSON naming the address the browser would end on. A
 * real gateway page would serve a page for the browser instead.
 */
package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/**
 * Server replacement (see ApiServer): routes of the buyer's cart, delivery addresses (with the map
 * picker's look-ups), checkout and the buyer's orders. Also the stand-in for the card gateways' web
 * pages ("10/checkout" for cybersource, "10/qnb_pay" for qnb; the app reaches them through its
 * dradato.storefront.url setting) and for its verdict on a card payment: a billing service, so it
 * answers unpaid unless test code set {@link Store#cardGatewayPaid} (CartView.setCardGatewayPaid).
 * Orders follow Store's order fields, one order per shop, plus: displayOrderId, products (lines
 * with productId, productName, price, quantity), currency, gatewayType, cardId and the delivery
 * address (addressId, address, lat, lng, buildingNum, street, zone).
 */
final class CartRoutes {

    /** The app's setting for the card pages' site (WebCheckOutApp); ApiServer.start points it here. */
    static final String STOREFRONT_PROPERTY = "dradato.storefront.url";

    private final Store st;

    CartRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("add_to_cart", this::addToCart);
        s.route("remove_from_cart", this::removeFromCart);
        s.route("move_to_wishlist", this::moveToWishlist);
        s.route("validate_quantity", this::validateQuantity);
        s.route("address_listing", this::addressListing);
        s.route("add_address", r -> saveAddress(r, null));
        s.route("edit_address", r -> saveAddress(r, address(st.user(r), r.f("addressId"))));
        s.route("delete_address", this::deleteAddress);
        s.route("set_default_address", this::setDefaultAddress);
        s.route("get_delivery_address", this::getDeliveryAddress);
        s.route("get_delivery_lat_lng", this::getDeliveryLatLng);
        s.route("get_delivery_lat_lng_verify", this::verifyDeliveryLatLng);
        s.route("get_address", this::getAddress);
        s.route("checkout", this::checkout);
        s.route("10/checkout", this::cardPage);
        s.route("10/qnb_pay", this::qnbPage);
        s.route("last_order_status", this::lastOrderStatus);
        s.route("user_order_listing", this::userOrderListing);
        s.route("order_details", this::orderDetails);
        s.route("order_state", this::orderState);
        s.route("cancel_order", this::cancelOrder);
        s.route("review_product", this::reviewProduct);
    }

    private JsonObject product(String productId) {
        for (JsonObject p : st.products) if (s(p, "productId").equals(productId)) return p;
        return null;
    }

    private JsonObject shop(String shopId) {
        for (JsonObject shop : st.shops) if (s(shop, "shopId").equals(shopId)) return shop;
        return null;
    }

    private static double price(JsonObject p) {
        return s(p, "discountPrice").isEmpty() ? Store.d(p, "productPrice") : Store.d(p, "discountPrice");
    }

    private static int stock(JsonObject p) {
        return (int) Store.d(p, "productQuantity");
    }

    private Map<String, Integer> cart(JsonObject u) {
        return st.carts.computeIfAbsent(s(u, "userId"), id -> new LinkedHashMap<>());
    }

    // ---- cart

    /** Sets the product's quantity in the cart (the app sends the new total). */
    JsonObject addToCart(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject p = product(r.f("productId"));
        if (p == null || !s(p, "status").equals("1")) throw new ApiServer.Fail(404, "This product is not on sale");
        int quantity = r.num("quantity", 0);
        if (quantity < 1) throw new ApiServer.Fail(400, "Invalid quantity");
        cart(u).put(s(p, "productId"), quantity);
        return ok("Added to cart");
    }

    JsonObject removeFromCart(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        if (cart(u).remove(r.f("productId")) == null) throw new ApiServer.Fail(404, "This product is not in your cart");
        return ok("Removed from cart");
    }

    JsonObject moveToWishlist(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        if (cart(u).remove(r.f("productId")) == null) throw new ApiServer.Fail(404, "This product is not in your cart");
        st.wishlists.computeIfAbsent(s(u, "userId"), id -> new LinkedHashSet<>()).add(r.f("productId"));
        return ok("Moved to your wish list");
    }

    /** The lines of a products array ([{productId, quantity, shopId}]) with each product; 400 on a bad array. */
    private List<Object[]> lines(String products) throws ApiServer.Fail {
        List<Object[]> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(products).getAsJsonArray()) {
                JsonObject line = e.getAsJsonObject();
                JsonObject p = product(s(line, "productId"));
                int quantity = Integer.parseInt(s(line, "quantity"));
                if (p == null || quantity < 1) throw new ApiServer.Fail(400, "Invalid products");
                out.add(new Object[]{p, quantity});
            }
        } catch (RuntimeException e) {
            throw new ApiServer.Fail(400, "Invalid products");
        }
        if (out.isEmpty()) throw new ApiServer.Fail(400, "Your cart is empty");
        return out;
    }

    /** The first line asking for more than the stock (or a product off sale), as a message; null when all are there. */
    private static String shortage(List<Object[]> lines) {
        for (Object[] line : lines) {
            JsonObject p = (JsonObject) line[0];
            if (!s(p, "status").equals("1")) return s(p, "productName") + " is no longer on sale";
            if ((int) line[1] > stock(p)) return "Only " + stock(p) + " of " + s(p, "productName") + " left in stock";
        }
        return null;
    }

    /** Items total, delivery (each shop's charge once) and the sum, for the lines. */
    private double[] totals(List<Object[]> lines) {
        double items = 0, delivery = 0;
        List<String> shops = new ArrayList<>();
        for (Object[] line : lines) {
            JsonObject p = (JsonObject) line[0];
            items += price(p) * (int) line[1];
            if (!shops.contains(s(p, "shopId"))) {
                shops.add(s(p, "shopId"));
                delivery += Store.d(shop(s(p, "shopId")), "deliveryCharges");
            }
        }
        return new double[]{items, delivery, items + delivery};
    }

    /** Checks each line against the stock; the totals are those checkout will charge. */
    JsonObject validateQuantity(ApiServer.Req r) throws ApiServer.Fail {
        st.user(r);
        List<Object[]> lines = lines(r.f("products"));
        JsonArray list = new JsonArray();
        for (Object[] line : lines) {
            JsonObject p = (JsonObject) line[0];
            JsonObject row = new JsonObject();
            row.addProperty("productId", s(p, "productId"));
            row.addProperty("quantity", String.valueOf(line[1]));
            row.addProperty("availble", String.valueOf(stock(p)));
            row.addProperty("status", s(p, "status").equals("1") && (int) line[1] <= stock(p));
            list.add(row);
        }
        double[] t = totals(lines);
        JsonObject result = new JsonObject();
        result.add("productList", list);
        result.addProperty("totalProductPrice", Store.money(t[0]));
        result.addProperty("totalDeliveryPrice", Store.money(t[1]));
        result.addProperty("totalPrice", Store.money(t[2]));
        result.addProperty("currency", s(st.config, "currency"));
        String shortage = shortage(lines);
        JsonObject out = ok(shortage == null ? "All products are available" : shortage, result);
        out.addProperty("status", shortage == null);
        return out;
    }

    // ---- addresses

    private List<JsonObject> addressesOf(JsonObject u) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : st.addresses) if (s(a, "userId").equals(s(u, "userId"))) mine.add(a);
        return mine;
    }

    private JsonObject address(JsonObject u, String addressId) throws ApiServer.Fail {
        for (JsonObject a : addressesOf(u)) if (s(a, "addressId").equals(addressId)) return a;
        throw new ApiServer.Fail(404, "Address not found");
    }

    private static JsonObject addressRow(JsonObject a) {
        JsonObject row = a.deepCopy();
        row.remove("userId");
        return row;
    }

    JsonObject addressListing(ApiServer.Req r) throws ApiServer.Fail {
        List<JsonObject> mine = addressesOf(st.user(r));
        JsonArray result = new JsonArray();
        for (JsonElement a : Store.page(mine, r.num("offset", 0), r.num("limit", 10))) result.add(addressRow(a.getAsJsonObject()));
        return ok(mine.isEmpty() ? "No addresses yet" : "Addresses", result);
    }

    /** add_address (a == null) and edit_address: the first address, or one asked so, is the default. */
    private JsonObject saveAddress(ApiServer.Req r, JsonObject a) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        if (r.f("firstName").isEmpty() || r.f("lastName").isEmpty()) throw new ApiServer.Fail(400, "Enter the name");
        if (!r.f("phoneNum").matches("\\+?\\d{6,15}")) throw new ApiServer.Fail(400, "Invalid phone number");
        try {
            Double.parseDouble(r.f("lat"));
            Double.parseDouble(r.f("lng"));
        } catch (NumberFormatException e) {
            throw new ApiServer.Fail(400, "Pick the location on the map");
        }
        List<JsonObject> mine = addressesOf(u);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("addressId", st.nextId());
            a.addProperty("userId", s(u, "userId"));
            st.addresses.add(a);
        }
        for (String k : new String[]{"lat", "lng", "address", "buildingNum", "street", "zone", "phoneNum", "name", "firstName",
                "lastName", "emailid", "pincode", "city"}) {
            a.addProperty(k, r.f(k));
        }
        a.addProperty("addressType", r.f("buildingNum").isEmpty() ? "" : "Building " + r.f("buildingNum") + ", zone " + r.f("zone"));
        boolean isDefault = mine.isEmpty() || mine.size() == 1 && mine.get(0) == a || r.f("isDefault").equals("1");
        if (isDefault) for (JsonObject other : mine) other.addProperty("isDefault", "0");
        a.addProperty("isDefault", isDefault ? "1" : s(a, "isDefault").equals("1") ? "1" : "0");
        // The user's email is kept from the first address that gives one.
        boolean saveEmail = s(u, "emailId").isEmpty() && !r.f("emailid").isEmpty();
        if (saveEmail) u.addProperty("emailId", r.f("emailid"));
        JsonObject row = addressRow(a);
        row.addProperty("saveEmail", saveEmail);
        return ok(r.route.equals("add_address") ? "Address added" : "Address updated", row);
    }

    JsonObject deleteAddress(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject a = address(u, r.f("addressId"));
        st.addresses.remove(a);
        List<JsonObject> left = addressesOf(u);
        if (s(a, "isDefault").equals("1") && !left.isEmpty()) left.get(0).addProperty("isDefault", "1");
        return ok("Address deleted");
    }

    JsonObject setDefaultAddress(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject a = address(u, r.f("addressId"));
        for (JsonObject other : addressesOf(u)) other.addProperty("isDefault", "0");
        a.addProperty("isDefault", "1");
        return ok("Default address changed");
    }

    // ---- the map picker: places known to the server (seed "places", saved addresses)

    private List<JsonObject> places() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : st.config.getAsJsonArray("places")) all.add(e.getAsJsonObject());
        all.addAll(st.addresses);
        return all;
    }

    private static String placeText(JsonObject p) {
        if (!s(p, "address").isEmpty()) return s(p, "address");
        return "Building " + s(p, "buildingNum") + ", Street " + s(p, "street") + ", Zone " + s(p, "zone")
                + (s(p, "name").isEmpty() ? "" : " (" + s(p, "name") + ")");
    }

    /** Where the building with this number, street and zone stands. */
    JsonObject getDeliveryAddress(ApiServer.Req r) throws ApiServer.Fail {
        st.user(r);
        for (JsonObject p : places()) {
            if (s(p, "buildingNum").equals(r.f("buildingNum")) && s(p, "street").equals(r.f("street")) && s(p, "zone").equals(r.f("zone"))) {
                JsonObject result = Store.pick(p, "lat", "lng");
                result.addProperty("address", placeText(p));
                return ok("Address found", result);
            }
        }
        throw new ApiServer.Fail(404, "No building " + r.f("buildingNum") + " on street " + r.f("street") + " in zone " + r.f("zone"));
    }

    /** The delivery area's boundary. */
    JsonObject getDeliveryLatLng(ApiServer.Req r) throws ApiServer.Fail {
        st.user(r);
        JsonObject result = new JsonObject();
        result.add("location", st.config.get("deliveryArea").deepCopy());
        return ok("Delivery area", result);
    }

    /** Whether the point lies inside the delivery area (ray casting over its boundary). */
    private boolean delivers(double lat, double lng) {
        JsonArray area = st.config.getAsJsonArray("deliveryArea");
        boolean inside = false;
        for (int i = 0, j = area.size() - 1; i < area.size(); j = i++) {
            double yi = Store.d(area.get(i).getAsJsonObject(), "lat"), xi = Store.d(area.get(i).getAsJsonObject(), "lng");
            double yj = Store.d(area.get(j).getAsJsonObject(), "lat"), xj = Store.d(area.get(j).getAsJsonObject(), "lng");
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside;
        }
        return inside;
    }

    JsonObject verifyDeliveryLatLng(ApiServer.Req r) throws ApiServer.Fail {
        st.user(r);
        double lat, lng;
        try {
            lat = Double.parseDouble(r.f("lat"));
            lng = Double.parseDouble(r.f("lng"));
        } catch (NumberFormatException e) {
            throw new ApiServer.Fail(400, "Invalid location");
        }
        if (!delivers(lat, lng)) throw new ApiServer.Fail(400, "Sorry, we do not deliver to this location yet");
        return ok("We deliver here");
    }

    /** Reverse geocoding: the nearest known place within 200 m, else the coordinates as text. */
    JsonObject getAddress(ApiServer.Req r) throws ApiServer.Fail {
        st.userOrGuest(r);
        double lat, lng;
        try {
            lat = Double.parseDouble(r.f("lat"));
            lng = Double.parseDouble(r.f("lng"));
        } catch (NumberFormatException e) {
            throw new ApiServer.Fail(400, "Invalid location");
        }
        JsonObject at = new JsonObject();
        at.addProperty("lat", lat);
        at.addProperty("lng", lng);
        JsonObject best = null;
        double bestDistance = 200;
        for (JsonObject p : places()) {
            double d = 1000 * DriverRoutes.km(at, "lat", "lng", p, "lat", "lng");
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("address", best != null ? placeText(best) : String.format(Locale.US, "%.5f, %.5f", lat, lng));
        return ok("Address", result);
    }

    // ---- checkout

    /** What a checkout asks for, checked: the lines, the address and the gateway. */
    private Object[] order(JsonObject u, ApiServer.Req r) throws ApiServer.Fail {
        String gateway = r.f("gatewayType");
        boolean known = false;
        for (JsonElement g : st.config.getAsJsonArray("paymentGateways")) known |= g.getAsString().equals(gateway);
        if (!known) throw new ApiServer.Fail(503, "Choose a way to pay");
        JsonObject address = address(u, r.f("deliveryAddreesId"));
        List<Object[]> lines = lines(r.f("products"));
        String shortage = shortage(lines);
        if (shortage != null) throw new ApiServer.Fail(503, shortage);
        return new Object[]{lines, address, gateway};
    }

    /** Places the orders (one per shop), lowers the stock and empties those cart lines; returns the first order's id. */
    @SuppressWarnings("unchecked")
    String place(JsonObject u, Object[] order, String cardId) {
        List<Object[]> lines = (List<Object[]>) order[0];
        JsonObject address = (JsonObject) order[1];
        Map<String, JsonObject> byShop = new LinkedHashMap<>();
        for (Object[] line : lines) {
            JsonObject p = (JsonObject) line[0];
            int quantity = (int) line[1];
            JsonObject o = byShop.get(s(p, "shopId"));
            if (o == null) {
                o = new JsonObject();
                String id = st.nextId();
                o.addProperty("orderId", id);
                o.addProperty("displayOrderId", "ORD-" + id);
                o.addProperty("userId", s(u, "userId"));
                o.addProperty("shopId", s(p, "shopId"));
                o.addProperty("driverId", "");
                o.addProperty("companyId", "");
                o.addProperty("status", "0");
                o.addProperty("deliveryType", "Normal");
                o.addProperty("price", "0.00");
                o.addProperty("deliveryCharge", Store.money(Store.d(shop(s(p, "shopId")), "deliveryCharges")));
                o.addProperty("commission", "0.00");
                o.addProperty("createdAt", Store.now());
                o.addProperty("rating", "");
                o.addProperty("seen", "0");
                o.addProperty("currency", s(st.config, "currency"));
                o.addProperty("gatewayType", (String) order[2]);
                o.addProperty("cardId", cardId);
                for (String k : new String[]{"addressId", "address", "lat", "lng", "buildingNum", "street", "zone"}) {
                    o.addProperty(k, s(address, k));
                }
                o.addProperty("receiverName", s(address, "firstName") + " " + s(address, "lastName"));
                o.addProperty("receiverMobile", s(address, "phoneNum"));
                o.add("products", new JsonArray());
                byShop.put(s(p, "shopId"), o);
                st.orders.add(o);
            }
            JsonObject item = Store.pick(p, "productId", "productName", "shopId", "imageName");
            item.addProperty("price", Store.money(price(p)));
            item.addProperty("quantity", String.valueOf(quantity));
            o.getAsJsonArray("products").add(item);
            o.addProperty("price", Store.money(Store.d(o, "price") + price(p) * quantity));
            p.addProperty("productQuantity", String.valueOf(stock(p) - quantity));
            cart(u).remove(s(p, "productId"));
        }
        String first = null;
        for (JsonObject o : byShop.values()) {
            if (first == null) first = s(o, "orderId");
            notifySeller(shop(s(o, "shopId")), "New order", "New order " + s(o, "displayOrderId"), s(o, "orderId"));
        }
        lastOrder(u, first, "Your order has been placed");
        return first;
    }

    /** Tells the shop's seller (seeded shops have none). */
    private void notifySeller(JsonObject shop, String title, String message, String orderId) {
        if (!s(shop, "sellerId").isEmpty()) st.notify(s(shop, "sellerId"), title, message, "order", orderId);
    }

    private void lastOrder(JsonObject u, String orderId, String message) {
        JsonObject last = new JsonObject();
        last.addProperty("orderId", orderId);
        last.addProperty("statusMessage", message);
        st.lastOrders.put(s(u, "userId"), last);
    }

    /**
     * Cash and the API-only gateways place the order here; qnb gets the address of its (stand-in)
     * payment page. Refusals answer statusCode 503, which the app shows.
     */
    JsonObject checkout(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        Object[] order = order(u, r);
        if (order[2].equals("cybersource")) throw new ApiServer.Fail(503, "Card payments go through the card page");
        if (order[2].equals("qnb")) {
            String ref = pending(u, r);
            JsonObject result = new JsonObject();
            result.addProperty("url", site("api/10/qnb_pay") + "?ref=" + ref + "&amount=" + Store.money(totals(lines(r.f("products")))[2]));
            return ok("Pay on the bank's page", result);
        }
        place(u, order, "");
        return ok("Your order has been placed");
    }

    /** Keeps an order waiting for its card payment; last_order_status and the pages settle it. */
    private String pending(JsonObject u, ApiServer.Req r) {
        String ref = st.nextId();
        JsonObject pending = new JsonObject();
        for (String k : new String[]{"products", "deliveryAddreesId", "gatewayType", "cardId", "cardNumber", "cardType", "expiryMonth", "expiryYear", "forFuture"}) {
            pending.addProperty(k, r.f(k));
        }
        pending.addProperty("userId", s(u, "userId"));
        st.pendingPayments.put(ref, pending);
        JsonObject last = new JsonObject();
        last.addProperty("ref", ref);
        st.lastOrders.put(s(u, "userId"), last);
        return ref;
    }

    /**
     * Asks the billing service (the stand-in: unpaid unless test code set it paid) about a waiting
     * payment: paid places the order (and keeps a card asked to be saved), unpaid drops it.
     */
    private boolean settle(String ref) throws ApiServer.Fail {
        JsonObject pending = st.pendingPayments.remove(ref);
        if (pending == null) throw new ApiServer.Fail(404, "Unknown payment");
        JsonObject u = st.users.get(s(pending, "userId"));
        if (!st.cardGatewayPaid) {
            lastOrder(u, "0", "The card payment was not completed");
            return false;
        }
        ApiServer.Req saved = new ApiServer.Req("POST", "checkout");
        for (Map.Entry<String, JsonElement> e : pending.entrySet()) saved.fields.put(e.getKey(), e.getValue().getAsString());
        Object[] order = order(u, saved);
        String cardId = s(pending, "cardId");
        if (cardId.isEmpty() && s(pending, "forFuture").equals("1")) {
            cardId = s(saveCard(st, u, s(pending, "cardNumber"), s(pending, "expiryMonth"), s(pending, "expiryYear"), s(pending, "cardType")), "cardId");
        }
        place(u, order, cardId);
        return true;
    }

    /** Keeps a card the payer asked to save, masked to its last four digits; the first one is the default. */
    static JsonObject saveCard(Store st, JsonObject u, String number, String month, String year, String cardType) {
        JsonObject card = new JsonObject();
        card.addProperty("cardId", st.nextId());
        card.addProperty("userId", s(u, "userId"));
        card.addProperty("cardNumber", "XXXX XXXX XXXX " + number.substring(number.length() - 4));
        card.addProperty("expiryMonth", month);
        card.addProperty("expiryYear", year);
        card.addProperty("cardType", cardType);
        card.addProperty("cardOfType", cardType.equals("002") ? "MasterCard" : "Visa");
        card.addProperty("forFuture", "1");
        boolean first = true;
        for (JsonObject c : st.cards) first &= !s(c, "userId").equals(s(u, "userId"));
        card.addProperty("isDefault", first ? "1" : "0");
        st.cards.add(card);
        return card;
    }

    /** The site the card pages send the browser back to (the app matches these addresses). */
    private String site(String path) {
        return System.getProperty(STOREFRONT_PROPERTY) + path;
    }

    /** A card page's answer: the address the browser ends on, paid or not. */
    private JsonObject pageAnswer(String ref, String paidUrl, String unpaidUrl) throws ApiServer.Fail {
        JsonObject result = new JsonObject();
        if (settle(ref)) {
            result.addProperty("url", paidUrl);
            return ok("Payment accepted", result);
        }
        result.addProperty("url", unpaidUrl);
        JsonObject out = ApiServer.reply(false, 402, "The card payment was not completed");
        out.add("result", result);
        return out;
    }

    /** Stand-in for the cybersource card page that WebCheckOutApp posts the order and card to. */
    JsonObject cardPage(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        order(u, r);
        boolean saved = false;
        for (JsonObject c : st.cards) saved |= s(c, "cardId").equals(r.f("cardId")) && s(c, "userId").equals(s(u, "userId"));
        if (!saved && !r.f("cardNumber").replaceAll("\\s", "").matches("\\d{12,19}")) throw new ApiServer.Fail(400, "Invalid card");
        return pageAnswer(pending(u, r), site("cybersourceResponse"), site("cybersourceCancel"));
    }

    /** Stand-in for the qnb bank page that checkout sent the app to. */
    JsonObject qnbPage(ApiServer.Req r) throws ApiServer.Fail {
        return pageAnswer(r.f("ref"), site("qnb_response"), site("qpayFailed"));
    }

    /** The last checkout's outcome; a card payment still waiting is settled with the billing service first. */
    JsonObject lastOrderStatus(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject last = st.lastOrders.get(s(u, "userId"));
        if (last != null && last.has("ref")) {
            settle(s(last, "ref"));
            last = st.lastOrders.get(s(u, "userId"));
        }
        if (last == null) throw new ApiServer.Fail(404, "No order yet");
        JsonObject result = last.deepCopy();
        JsonObject o = order(s(last, "orderId"));
        result.add("state", o == null ? new JsonArray() : states(o));
        return ok(s(last, "statusMessage"), result);
    }

    // ---- the buyer's orders

    private JsonObject order(String orderId) {
        for (JsonObject o : st.orders) if (s(o, "orderId").equals(orderId)) return o;
        return null;
    }

    private JsonObject myOrder(JsonObject u, String orderId) throws ApiServer.Fail {
        JsonObject o = order(orderId);
        if (o == null || !s(o, "userId").equals(s(u, "userId"))) throw new ApiServer.Fail(404, "Order not found");
        return o;
    }

    /**
     * The tracking steps (constants/NOrderStatus: 1 ordered, 2 packed, 3 shipped, 4 delivered,
     * 5 failed, 6 refund) the order's status (constants/OrderStatus) has passed.
     */
    private static JsonArray states(JsonObject o) {
        String status = s(o, "status");
        JsonArray out = new JsonArray();
        out.add("1");
        if (status.equals("1") || status.equals("3") || status.equals("4") || status.equals("5") || o.has("returnedAt")) out.add("2");
        if (status.equals("3") || status.equals("4") || status.equals("5") || o.has("returnedAt")) out.add("3");
        if (status.equals("5") || o.has("returnedAt")) out.add("4");
        if (o.has("returnedAt")) out.add("6");
        else if (status.equals("2") || Integer.parseInt(status.isEmpty() ? "0" : status) >= 6) out.add("5");
        return out;
    }

    private static double total(JsonObject o) {
        return Store.d(o, "price") + Store.d(o, "deliveryCharge");
    }

    /** The user's orders, searched (order number, product or shop name) and sorted (USER_ORDER_SORT), then paged. */
    JsonObject userOrderListing(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        String search = r.f("search").toLowerCase(Locale.ROOT);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : st.ordersWhere("userId", s(u, "userId"))) {
            StringBuilder text = new StringBuilder(s(o, "displayOrderId")).append(' ').append(s(shop(s(o, "shopId")), "shopName"));
            for (JsonElement p : o.getAsJsonArray("products")) text.append(' ').append(s(p.getAsJsonObject(), "productName"));
            if (text.toString().toLowerCase(Locale.ROOT).contains(search)) mine.add(o);
        }
        String sort = r.f("sort");
        Comparator<JsonObject> byTime = Comparator.comparingLong(o -> o.get("createdAt").getAsLong());
        byTime = byTime.thenComparingInt(o -> Integer.parseInt(s(o, "orderId")));
        if (sort.startsWith("price")) mine.sort(Comparator.comparingDouble(CartRoutes::total));
        else mine.sort(byTime);
        if (!sort.endsWith("asc")) Collections.reverse(mine);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : mine) {
            JsonObject first = o.getAsJsonArray("products").get(0).getAsJsonObject();
            JsonObject row = Store.pick(o, "orderId", "displayOrderId", "currency");
            JsonArray states = states(o);
            String last = states.get(states.size() - 1).getAsString();
            row.addProperty("statusCode", last.equals("5") ? 2 : last.equals("6") ? 3 : 1);
            row.addProperty("status", last.equals("5") ? "Cancelled" : last.equals("6") ? "Returned" : last.equals("4") ? "Delivered" : "Placed");
            row.addProperty("TotalPrice", Store.money(total(o)));
            row.addProperty("totalDeliveryPrice", s(o, "deliveryCharge"));
            row.addProperty("orderTime", s(o, "createdAt"));
            int more = o.getAsJsonArray("products").size() - 1;
            row.addProperty("name", s(first, "productName") + (more > 0 ? " + " + more + " more" : ""));
            row.addProperty("image_name", s(first, "imageName"));
            rows.add(row);
        }
        return ok(rows.isEmpty() ? "No orders yet" : "Orders", Store.page(rows, r.num("offset", 0), r.num("limit", 10)));
    }

    JsonObject orderDetails(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject o = myOrder(st.user(r), r.f("orderId"));
        JsonObject result = Store.pick(o, "orderId", "displayOrderId", "currency", "lat", "lng", "address", "buildingNum", "zone", "street");
        result.addProperty("totalProductPrice", s(o, "price"));
        result.addProperty("totalDeliveryPrice", s(o, "deliveryCharge"));
        result.addProperty("totalPrice", Store.money(total(o)));
        result.addProperty("orderTime", s(o, "createdAt"));
        JsonArray group = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject row = Store.pick(p, "productId", "productName", "shopId", "price", "quantity");
            row.addProperty("shopName", s(shop(s(o, "shopId")), "shopName"));
            row.addProperty("currency", s(o, "currency"));
            row.addProperty("productImage", s(p, "imageName"));
            group.add(row);
        }
        JsonArray products = new JsonArray();
        products.add(group);
        result.add("products", products);
        return ok("Order", result);
    }

    JsonObject orderState(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject result = new JsonObject();
        result.add("state", states(myOrder(st.user(r), r.f("orderId"))));
        return ok("Order state", result);
    }

    /**
     * Before pick-up the order is cancelled (its stock goes back); once delivered the buyer asks
     * for a return, and the seller's number comes back so they can arrange it.
     */
    JsonObject cancelOrder(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = myOrder(u, r.f("orderId"));
        String status = s(o, "status");
        JsonObject shop = shop(s(o, "shopId"));
        JsonObject seller = st.users.get(s(shop, "sellerId"));
        JsonObject result = new JsonObject();
        result.addProperty("sellerPhoneNumber", seller != null ? s(seller, "mobileNumber") : s(shop, "mobileNumber"));
        if (status.equals(Store.DELIVERED) && !o.has("returnedAt")) {
            o.addProperty("returnedAt", Store.now());
            notifySeller(shop, "Return asked", "The buyer asks to return " + s(o, "displayOrderId"), s(o, "orderId"));
            return ok("Return asked, the seller will contact you", result);
        }
        if (!status.equals("0") && !status.equals("1")) throw new ApiServer.Fail(400, "This order can no longer be cancelled");
        o.addProperty("status", "8");
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject p = product(s(e.getAsJsonObject(), "productId"));
            if (p != null) p.addProperty("productQuantity", String.valueOf(stock(p) + (int) Store.d(e.getAsJsonObject(), "quantity")));
        }
        notifySeller(shop, "Order cancelled", "The buyer cancelled " + s(o, "displayOrderId"), s(o, "orderId"));
        return ok("Order cancelled", result);
    }

    /** A delivered order's product, rated 1 to 5 once. */
    JsonObject reviewProduct(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject o = myOrder(u, r.f("orderId"));
        if (!s(o, "status").equals(Store.DELIVERED)) throw new ApiServer.Fail(400, "Review a product once it is delivered");
        boolean inOrder = false;
        for (JsonElement e : o.getAsJsonArray("products")) inOrder |= s(e.getAsJsonObject(), "productId").equals(r.f("productId"));
        if (!inOrder) throw new ApiServer.Fail(404, "This product is not in the order");
        double rating;
        try {
            rating = Double.parseDouble(r.f("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) throw new ApiServer.Fail(400, "Rate from 1 to 5 stars");
        for (JsonObject rv : st.reviews) {
            if (s(rv, "orderId").equals(s(o, "orderId")) && s(rv, "productId").equals(r.f("productId"))) {
                throw new ApiServer.Fail(400, "You have already reviewed this product");
            }
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("productId", r.f("productId"));
        rv.addProperty("shopId", s(o, "shopId"));
        rv.addProperty("orderId", s(o, "orderId"));
        rv.addProperty("userId", s(u, "userId"));
        rv.addProperty("rating", Store.money(rating));
        rv.addProperty("comment", r.f("reviewMessage"));
        rv.addProperty("createdAt", String.valueOf(Store.now()));
        rv.addProperty("imagePath", st.imageUrl(s(u, "userImage")));
        rv.addProperty("reviewName", s(u, "userName").isEmpty() ? s(u, "mobileNumber") : s(u, "userName"));
        st.reviews.add(rv);
        return ok("Thank you for your review");
    }
}
