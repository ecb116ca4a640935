package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/** Server replacement (see ApiServer): routes of the buyer's screens: the home feed, the cart and the saved payment cards. */
final class BuyerRoutes {

    private final Store st;

    BuyerRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("shop_home_new", this::shopHomeNew);
        s.route("get_cart_listing", this::getCartListing);
        s.route("get_payment_card", this::getPaymentCard);
        s.route("get_payment_gateway", this::getPaymentGateway);
        s.route("payment_card_list", this::paymentCardList);
        s.route("save_payment_card", this::savePaymentCard);
        s.route("delete_payment_card", this::deletePaymentCard);
    }

    private JsonObject shop(String shopId) {
        for (JsonObject shop : st.shops) if (s(shop, "shopId").equals(shopId)) return shop;
        return null;
    }

    /**
     * The home feed, paged over the products on sale (offset/limit); the first page also carries
     * the categories and the shops section.
     */
    JsonObject shopHomeNew(ApiServer.Req r) throws ApiServer.Fail {
        st.userOrGuest(r);
        int offset = r.num("offset", 0);
        List<JsonObject> feed = new ArrayList<>();
        for (JsonObject p : st.products) {
            if (!s(p, "status").equals("1")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", s(p, "productId"));
            item.addProperty("type", "product");
            item.addProperty("name", s(p, "productName"));
            item.addProperty("link", s(p, "productId"));
            item.addProperty("image", st.imageUrl(s(p, "imageName")));
            item.addProperty("price", s(p, "productPrice"));
            item.addProperty("shopName", s(shop(s(p, "shopId")), "shopName"));
            item.addProperty("currency", s(st.config, "currency"));
            item.addProperty("discountPrice", s(p, "discountPrice"));
            feed.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("homeProducts", Store.page(feed, offset, r.num("limit", 10)));
        if (offset == 0) {
            JsonArray categories = new JsonArray();
            for (JsonObject c : st.categories) {
                JsonObject row = Store.pick(c, "categoryId", "categoryName", "sub");
                row.addProperty("iconImage", st.imageUrl(s(c, "iconImage")));
                categories.add(row);
            }
            result.add("categories", categories);
            JsonArray shops = new JsonArray();
            for (JsonObject shop : st.shops) {
                JsonObject row = Store.pick(shop, "shopId", "shopName", "description");
                row.addProperty("imageName", st.imageUrl(s(shop, "imageName")));
                shops.add(row);
            }
            JsonObject section = new JsonObject();
            section.addProperty("title", "Shops");
            section.addProperty("type", "shops");
            section.addProperty("order", 1);
            section.add("list", shops);
            JsonArray shopList = new JsonArray();
            shopList.add(section);
            result.add("shopList", shopList);
        }
        return ok("Home", result);
    }

    /** The user's cart grouped by shop (a guest's cart is empty). */
    JsonObject getCartListing(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.userOrGuest(r);
        Map<String, JsonObject> headers = new LinkedHashMap<>();
        Map<String, Integer> cart = u == null ? null : st.carts.get(s(u, "userId"));
        if (cart != null) {
            for (Map.Entry<String, Integer> line : cart.entrySet()) {
                JsonObject p = null;
                for (JsonObject q : st.products) if (s(q, "productId").equals(line.getKey())) p = q;
                if (p == null) continue;
                JsonObject shop = shop(s(p, "shopId"));
                JsonObject header = headers.computeIfAbsent(s(shop, "shopId"), id -> {
                    JsonObject h = Store.pick(shop, "shopId");
                    h.addProperty("name", s(shop, "shopName"));
                    h.addProperty("currency", s(st.config, "currency"));
                    h.addProperty("deliveryCharges", Store.d(shop, "deliveryCharges"));
                    h.add("cartItems", new JsonArray());
                    return h;
                });
                JsonObject item = Store.pick(p, "productId", "productName", "productPrice", "shopId");
                double price = s(p, "discountPrice").isEmpty() ? Store.d(p, "productPrice") : Store.d(p, "discountPrice");
                item.addProperty("productPrice", Store.money(price));
                item.addProperty("currency", s(st.config, "currency"));
                item.addProperty("imageName", st.imageUrl(s(p, "imageName")));
                item.addProperty("soldBy", s(shop, "shopName"));
                item.addProperty("quantity", line.getValue());
                item.addProperty("maxQuantity", (int) Store.d(p, "productQuantity"));
                item.addProperty("totalPrice", price * line.getValue());
                header.getAsJsonArray("cartItems").add(item);
            }
        }
        JsonArray result = new JsonArray();
        headers.values().forEach(result::add);
        return ok(result.size() == 0 ? "Your cart is empty" : "Cart", result);
    }

    /** The card types the gateway takes (GET, no fields). */
    JsonObject getPaymentCard(ApiServer.Req r) {
        return ok("Card types", st.config.get("paymentCardTypes").deepCopy());
    }

    JsonObject getPaymentGateway(ApiServer.Req r) throws ApiServer.Fail {
        st.user(r);
        return ok("Payment types", st.config.get("paymentGateways").deepCopy());
    }

    private List<JsonObject> cardsOf(JsonObject u) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : st.cards) if (s(c, "userId").equals(s(u, "userId"))) mine.add(c);
        return mine;
    }

    private static JsonObject cardRow(JsonObject c) {
        return Store.pick(c, "cardId", "cardNumber", "expiryMonth", "expiryYear", "cardType", "cardOfType", "forFuture", "isDefault");
    }

    JsonObject paymentCardList(ApiServer.Req r) throws ApiServer.Fail {
        JsonArray result = new JsonArray();
        for (JsonObject c : cardsOf(st.user(r))) result.add(cardRow(c));
        return ok(result.size() == 0 ? "No saved cards" : "Saved cards", result);
    }

    /** Keeps the card masked to its last four digits; the first card, or one asked so, is the default. */
    JsonObject savePaymentCard(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        String number = r.f("cardNumber").replaceAll("\\s", "");
        String cardName = null;
        for (JsonElement t : st.config.getAsJsonArray("paymentCardTypes")) {
            if (s(t.getAsJsonObject(), "cardCode").equals(r.f("cardType"))) cardName = s(t.getAsJsonObject(), "cardName");
        }
        if (!number.matches("\\d{12,19}")) throw new ApiServer.Fail(400, "Invalid card number");
        if (cardName == null) throw new ApiServer.Fail(400, "Invalid card type");
        if (!r.f("expiryMonth").matches("0[1-9]|1[0-2]") || !r.f("expiryYear").matches("\\d{2}")) {
            throw new ApiServer.Fail(400, "Invalid expiry date");
        }
        List<JsonObject> mine = cardsOf(u);
        boolean isDefault = mine.isEmpty() || r.f("isDefault").equals("1");
        if (isDefault) for (JsonObject c : mine) c.addProperty("isDefault", "0");
        JsonObject card = new JsonObject();
        card.addProperty("cardId", st.nextId());
        card.addProperty("userId", s(u, "userId"));
        card.addProperty("cardNumber", "XXXX XXXX XXXX " + number.substring(number.length() - 4));
        card.addProperty("expiryMonth", r.f("expiryMonth"));
        card.addProperty("expiryYear", r.f("expiryYear"));
        card.addProperty("cardType", r.f("cardType"));
        card.addProperty("cardOfType", cardName);
        card.addProperty("forFuture", r.f("forFuture").equals("1") ? "1" : "0");
        card.addProperty("isDefault", isDefault ? "1" : "0");
        st.cards.add(card);
        return ok("Card saved", cardRow(card));
    }

    JsonObject deletePaymentCard(ApiServer.Req r) throws ApiServer.Fail {
        List<JsonObject> mine = cardsOf(st.user(r));
        for (JsonObject c : mine) {
            if (!s(c, "cardId").equals(r.f("cardId"))) continue;
            st.cards.remove(c);
            mine.remove(c);
            if (s(c, "isDefault").equals("1") && !mine.isEmpty()) mine.get(0).addProperty("isDefault", "1");
            return ok("Card deleted");
        }
        throw new ApiServer.Fail(404, "Card not found");
    }
}
