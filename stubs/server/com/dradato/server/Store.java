package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Server replacement (stand-in for the app's backend, see ApiServer): its in-memory state. Records are JSON objects whose keys are the names the
 * app's response classes read. Seeded from seed.json (categories, shops with their products,
 * companies with their admin's mobile number, version and payment settings); everything else
 * comes from the app's requests. Callers hold the lock (ApiServer synchronizes on the store).
 *
 * Users: userId, mobileNumber, userType (constants/UserType: 4 buyer, 3 driver, 5 seller,
 * 6 company admin, 7 company manager), accessToken ("" when signed out), userName, emailId,
 * userAddress, userAbout, userImage, idNumber, cardExpiry, dob, lat, lng, buildingNum, zone,
 * street, companyId, companyName, deviceId, deviceToken, serviceStatus, sessionStart, vehicleType.
 * Orders: orderId, userId, shopId, driverId, companyId, status (constants/OrderStatus),
 * deliveryType ("Normal"/"Sales"), price, deliveryCharge, commission, createdAt (seconds), rating, seen.
 */
final class Store {

    static final String BUYER = "4", DRIVER = "3", SELLER = "5", COMPANY_ADMIN = "6", COMPANY_MANAGER = "7";
    static final String DELIVERED = "5";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final ApiServer server;
    final JsonObject config;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Map<String, String> devices = new HashMap<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> companies = new ArrayList<>();
    final List<JsonObject> shops = new ArrayList<>();
    final List<JsonObject> products = new ArrayList<>();
    final List<JsonObject> cards = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> reviews = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final Map<String, Map<String, Integer>> carts = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private int lastId = 100;

    Store(ApiServer server) {
        this.server = server;
        config = readSeed();
        for (JsonElement c : config.remove("categories").getAsJsonArray()) categories.add(c.getAsJsonObject());
        for (JsonElement e : config.remove("shops").getAsJsonArray()) {
            JsonObject shop = e.getAsJsonObject();
            for (JsonElement p : shop.remove("products").getAsJsonArray()) {
                p.getAsJsonObject().addProperty("shopId", s(shop, "shopId"));
                products.add(p.getAsJsonObject());
            }
            shops.add(shop);
        }
        for (JsonElement e : config.remove("companies").getAsJsonArray()) {
            JsonObject company = e.getAsJsonObject();
            companies.add(company);
            JsonObject admin = addUser(s(company, "adminMobile"), COMPANY_ADMIN);
            admin.addProperty("userName", s(company, "adminName"));
        }
    }

    /** seed.json: -Ddradato.server.seed=<file>, else on the class path, else in stubs/server. */
    private static JsonObject readSeed() {
        String name = "com/dradato/server/seed.json";
        try {
            String file = System.getProperty("dradato.server.seed");
            InputStream in = file != null ? Files.newInputStream(Path.of(file)) : Store.class.getClassLoader().getResourceAsStream(name);
            if (in == null) in = Files.newInputStream(Path.of("stubs/server", name));
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Seed data " + name + " not found (run from the project directory or set -Ddradato.server.seed)", e);
        }
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String code() {
        return String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    static long now() {
        return Instant.now().getEpochSecond();
    }

    static boolean today(JsonObject o) {
        return LocalDate.ofInstant(Instant.ofEpochSecond(o.get("createdAt").getAsLong()), ZoneId.systemDefault()).equals(LocalDate.now());
    }

    /** The key's value as a string, "" when missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** A new object holding the listed keys of o that it has. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k));
        return out;
    }

    static JsonArray page(List<JsonObject> list, int offset, int limit) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(offset, 0); i < list.size() && out.size() < limit; i++) out.add(list.get(i));
        return out;
    }

    /** The URL the app loads a stored image from, "" when there is none. */
    String imageUrl(String name) {
        return name.isEmpty() ? "" : server.url("images/" + name);
    }

    JsonObject byMobile(String mobile) {
        for (JsonObject u : users.values()) if (s(u, "mobileNumber").equals(mobile)) return u;
        return null;
    }

    JsonObject company(String companyId) {
        for (JsonObject c : companies) if (s(c, "companyId").equals(companyId)) return c;
        return null;
    }

    /** Registers a number. Drivers and managers join the first company; an admin gets a new one. */
    JsonObject addUser(String mobile, String userType) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", nextId());
        u.addProperty("mobileNumber", mobile);
        u.addProperty("userType", userType);
        u.addProperty("accessToken", "");
        for (String k : new String[]{"userName", "emailId", "userAddress", "userAbout", "userImage", "idNumber", "cardExpiry",
                "dob", "lat", "lng", "buildingNum", "zone", "street", "companyId", "companyName", "vehicleType", "sessionStart"}) {
            u.addProperty(k, "");
        }
        u.addProperty("serviceStatus", "0");
        JsonObject company = null;
        if (userType.equals(COMPANY_ADMIN)) {
            company = byAdmin(mobile);
            if (company == null) {
                company = new JsonObject();
                company.addProperty("companyId", nextId());
                company.addProperty("companyName", "Company " + mobile);
                company.addProperty("adminMobile", mobile);
                companies.add(company);
            }
        } else if ((userType.equals(DRIVER) || userType.equals(COMPANY_MANAGER)) && !companies.isEmpty()) {
            company = companies.get(0);
        }
        if (company != null) {
            u.addProperty("companyId", s(company, "companyId"));
            u.addProperty("companyName", s(company, "companyName"));
        }
        users.put(s(u, "userId"), u);
        return u;
    }

    private JsonObject byAdmin(String mobile) {
        for (JsonObject c : companies) if (s(c, "adminMobile").equals(mobile)) return c;
        return null;
    }

    /** The signed-in user the request names; 401 (the app's forced logout) when they don't match. */
    JsonObject user(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = users.get(r.f("userId"));
        if (u == null || s(u, "accessToken").isEmpty() || !s(u, "accessToken").equals(r.f("accessToken"))) {
            throw new ApiServer.Fail(401, "Your session has expired. Please log in again.");
        }
        return u;
    }

    /** As {@link #user}, but a request without a userId is a guest's and gives null. */
    JsonObject userOrGuest(ApiServer.Req r) throws ApiServer.Fail {
        return r.f("userId").isEmpty() ? null : user(r);
    }

    /** The company the request's companyId names, which must be the signed-in user's. */
    JsonObject companyOf(JsonObject user, ApiServer.Req r) throws ApiServer.Fail {
        JsonObject c = company(r.f("companyId"));
        if (c == null || !s(user, "companyId").equals(s(c, "companyId"))) {
            throw new ApiServer.Fail(400, "Unknown company");
        }
        return c;
    }

    /** Users of a type in a company. */
    List<JsonObject> members(String companyId, String userType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (s(u, "companyId").equals(companyId) && s(u, "userType").equals(userType)) out.add(u);
        }
        return out;
    }

    List<JsonObject> ordersWhere(String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) if (s(o, key).equals(value)) out.add(o);
        return out;
    }

    /** Keeps a notification for the user's list (user_notification). */
    void notify(String userId, String title, String message, String type, String orderId) {
        JsonObject n = new JsonObject();
        n.addProperty("userId", userId);
        n.addProperty("orderId", orderId);
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("notificationType", type);
        n.addProperty("createdAt", String.valueOf(now()));
        notifications.add(n);
    }
    // The buyer's cart, addresses and checkout (CartRoutes).
    final List<JsonObject> addresses = new ArrayList<>();
    final Map<String, java.util.Set<String>> wishlists = new HashMap<>();
    final Map<String, JsonObject> lastOrders = new HashMap<>();
    final Map<String, JsonObject> pendingPayments = new HashMap<>();
    /** Whether the card gateways' stand-in pages answer paid: false (unpaid) unless test code sets it. */
    boolean cardGatewayPaid;
}
