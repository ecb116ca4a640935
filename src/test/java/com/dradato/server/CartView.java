package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Test code beside the server replacement (see ApiServer): what it holds about a buyer's cart, wish list,
 * addresses, cards, orders and the products' stock (copies), and the two things only test code
 * may do: let the card gateways' stand-in pages answer paid, and mark an order delivered as the
 * driver's delivery would.
 */
public final class CartView {

    private final ApiServer server;

    public CartView(ApiServer server) {
        this.server = server;
    }

    private String userId(String mobile) {
        JsonObject u = server.store.byMobile(mobile);
        return u == null ? "" : Store.s(u, "userId");
    }

    /** productId -> quantity in the buyer's cart. */
    public JsonObject cart(String mobile) {
        synchronized (server.store) {
            JsonObject out = new JsonObject();
            Map<String, Integer> cart = server.store.carts.get(userId(mobile));
            if (cart != null) for (Map.Entry<String, Integer> e : cart.entrySet()) out.addProperty(e.getKey(), e.getValue());
            return out;
        }
    }

    public boolean inWishList(String mobile, String productId) {
        synchronized (server.store) {
            return server.store.wishlists.getOrDefault(userId(mobile), java.util.Collections.emptySet()).contains(productId);
        }
    }

    public JsonArray addresses(String mobile) {
        return mine(server.store.addresses, mobile);
    }

    public JsonArray cards(String mobile) {
        return mine(server.store.cards, mobile);
    }

    public JsonArray orders(String mobile) {
        return mine(server.store.orders, mobile);
    }

    public JsonArray reviews(String mobile) {
        return mine(server.store.reviews, mobile);
    }

    private JsonArray mine(java.util.List<JsonObject> records, String mobile) {
        synchronized (server.store) {
            JsonArray out = new JsonArray();
            for (JsonObject o : records) if (Store.s(o, "userId").equals(userId(mobile))) out.add(o.deepCopy());
            return out;
        }
    }

    public JsonObject product(String productId) {
        synchronized (server.store) {
            for (JsonObject p : server.store.products) if (Store.s(p, "productId").equals(productId)) return p.deepCopy();
            return null;
        }
    }

    /** Test code only: the card gateways' stand-in pages answer paid (true) or unpaid (false, the default). */
    public void setCardGatewayPaid(boolean paid) {
        synchronized (server.store) {
            server.store.cardGatewayPaid = paid;
        }
    }

    /** Marks the order delivered, as the driver's delivery does. */
    public void delivered(String orderId) {
        synchronized (server.store) {
            for (JsonObject o : server.store.orders) if (Store.s(o, "orderId").equals(orderId)) o.addProperty("status", Store.DELIVERED);
        }
    }

    /** Saves a card for the buyer, as a paid card checkout that asked to keep the card does. */
    public void saveCard(String mobile, String number, String month, String year) {
        synchronized (server.store) {
            CartRoutes.saveCard(server.store, server.store.byMobile(mobile), number, month, year, number.startsWith("5") ? "002" : "001");
        }
    }
}
