package com.dradato.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's REST backend, which can't be had: an in-process HTTP server (okhttp's
 * MockWebServer with a Dispatcher) on 127.0.0.1 at a free port. It answers the routes that
 * networking/ServiceManager calls, computing each reply from the request's form or multipart
 * fields and the in-memory {@link Store}. Replies carry BaseResponse's envelope: "status",
 * "statusCode" (200 ok; 401 when userId/accessToken don't match, which the app treats as a forced
 * logout) and "message", plus "result" where the app's response class reads one.
 * Routes live in one class per area (CommonRoutes, BuyerRoutes, ...), one method per route.
 */
public final class ApiServer {

    /** Where the app's requests go: the app's ApiClient reads its base URL from this property. */
    public static final String URL_PROPERTY = "dradato.api.url";
    private static final String BASE = "/api/";

    /** One route: computes the reply's JSON from the request, or throws {@link Fail}. */
    interface Route {
        JsonObject handle(Req r) throws Fail;
    }

    /** A refused request: answered as {"status":false,"statusCode":code,"message":...}. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A request's route name and its fields (form, multipart text parts or query). */
    static final class Req {
        final String method;
        final String route;
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(String method, String route) {
            this.method = method;
            this.route = route;
        }

        /** The field's trimmed value, "" when not sent. */
        String f(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name, int fallback) {
            try {
                return Integer.parseInt(f(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final MockWebServer http = new MockWebServer();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    final Store store;
    private final CartRoutes cart;

    public ApiServer() {
        store = new Store(this);
        new CommonRoutes(store).register(this);
        new BuyerRoutes(store).register(this);
        new SellerRoutes(store).register(this);
        new DriverRoutes(store).register(this);
        new CompanyRoutes(store).register(this);
        cart = new CartRoutes(store);
        cart.register(this);
    }

    void route(String name, Route route) {
        routes.put(name, route);
    }

    /** Starts on 127.0.0.1 at a free port and points {@link #URL_PROPERTY} at it. */
    public ApiServer start() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        http.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(URL_PROPERTY, url(""));
        System.setProperty("dradato.image.url", url("images/"));
        System.setProperty(CartRoutes.STOREFRONT_PROPERTY, url("").replaceFirst("api/$", ""));
        return this;
    }

    public void shutdown() throws IOException {
        http.shutdown();
    }

    /** The API's base URL (ends in "/") with path appended. */
    public String url(String path) {
        return "http://127.0.0.1:" + http.getPort() + BASE + path;
    }

    /** How many requests have reached the server so far. */
    public int requestCount() {
        return http.getRequestCount();
    }

    /** The last code send_otp made for this number (as the SMS would carry it), or null. */
    public String otp(String mobile) {
        synchronized (store) {
            return store.otps.get(mobile);
        }
    }

    /** The user registered with this number (a copy), or null. */
    public JsonObject user(String mobile) {
        synchronized (store) {
            JsonObject u = store.byMobile(mobile);
            return u == null ? null : u.deepCopy();
        }
    }

    /**
     * Registers the number with this user type when unknown (as an admin, a company or the seller
     * registration would) and opens a session for it, as verify_otp does. Returns the user with its
     * access token, for a stored login.
     */
    public JsonObject login(String userType, String mobile) {
        synchronized (store) {
            JsonObject u = store.byMobile(mobile);
            if (u == null) {
                u = store.addUser(mobile, userType);
            } else if (!Store.s(u, "userType").equals(userType)) {
                throw new IllegalArgumentException(mobile + " is registered as user type " + Store.s(u, "userType"));
            }
            u.addProperty("accessToken", Store.token());
            return u.deepCopy();
        }
    }

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String route = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
        if ("GET".equals(request.getMethod()) && route.startsWith("images/")) {
            synchronized (store) {
                byte[] image = store.images.get(route.substring("images/".length()));
                if (image != null) {
                    return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(image));
                }
                return new MockResponse().setResponseCode(404);
            }
        }
        Route handler = routes.get(route);
        if (handler != null) hits.merge(route, 1, Integer::sum);
        if (handler == null) {
            System.err.println("[server] no route: " + request.getMethod() + " " + path);
            return json(404, reply(false, 404, "No such route: " + route));
        }
        Req req = new Req(request.getMethod(), route);
        for (int i = 0; i < url.querySize(); i++) {
            req.fields.put(url.queryParameterName(i), url.queryParameterValue(i));
        }
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        if (type != null && type.startsWith("multipart/")) {
            readMultipart(req, type, body);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readForm(req, new String(body, StandardCharsets.UTF_8));
        }
        JsonObject out;
        synchronized (store) {
            lastFields.put(route, req.fields);
            try {
                if (maintenance != null) throw new Fail(403, maintenance);
                out = handler.handle(req);
            } catch (Fail f) {
                out = reply(false, f.code, f.getMessage());
            }
        }
        return json(200, out);
    }

    private MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store").setBody(gson.toJson(body));
    }

    private static void readForm(Req req, String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            req.fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files. */
    private static void readMultipart(Req req, String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = param(headers, "name");
            String fileName = param(headers, "filename");
            if (name == null) continue;
            if (fileName != null) {
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                req.fileNames.put(name, fileName);
            } else {
                req.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String param(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    static JsonObject reply(boolean status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message) {
        return reply(true, 200, message);
    }

    static JsonObject ok(String message, JsonElement result) {
        JsonObject o = ok(message);
        o.add("result", result);
        return o;
    }

    private final Map<String, Map<String, String>> lastFields = new HashMap<>();
    private String maintenance;

    /** The fields of the last request to the route (a copy), or null. */
    public Map<String, String> lastFields(String route) {
        synchronized (store) {
            Map<String, String> f = lastFields.get(route);
            return f == null ? null : new HashMap<>(f);
        }
    }

    /** Publishes a new app version for the device type (as the store release would): older apps are then outdated. */
    public void publishVersion(String deviceType, String version) {
        synchronized (store) {
            store.config.getAsJsonObject("latestVersion").addProperty(deviceType, version);
        }
    }

    /** Puts the backend under maintenance (every route answers statusCode 403 with the message), or back (null). */
    public void maintenance(String message) {
        synchronized (store) {
            maintenance = message;
        }
    }

    /** Runs the server alone until killed: prints its URL, then the SMS lines as they are sent. */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer().start();
        System.out.println("Server replacement at " + server.url("") + " (give the app -D" + URL_PROPERTY + "=" + server.url("") + ")");
        Thread.currentThread().join();
    }

    /** The messages write_to_us has kept, oldest first (copies). */
    public java.util.List<JsonObject> feedback() {
        synchronized (store) {
            java.util.List<JsonObject> out = new java.util.ArrayList<>();
            for (JsonObject m : store.feedback) out.add(m.deepCopy());
            return out;
        }
    }

    /** Records an order of the buyer (driverId may be ""), as checkout would. Returns its orderId. */
    public String addOrder(String buyerId, String driverId) {
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("orderId", store.nextId());
            o.addProperty("userId", buyerId);
            o.addProperty("shopId", "");
            o.addProperty("driverId", driverId);
            o.addProperty("status", "0");
            o.addProperty("deliveryType", "Normal");
            o.addProperty("createdAt", Store.now());
            store.orders.add(o);
            return Store.s(o, "orderId");
        }
    }

    /** Keeps a notification about the order for the user's list, as the order flow does. */
    public void addNotification(String userId, String title, String orderId) {
        synchronized (store) {
            store.notify(userId, title, title + " (order " + orderId + ")", "order", orderId);
        }
    }

    /** The push token last sent for the device (change_device_token, send_otp), or null. */
    public String deviceToken(String deviceId) {
        synchronized (store) {
            return store.devices.get(deviceId);
        }
    }

    private final Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();

    /** How many requests the route has had so far. */
    public int hits(String route) {
        return hits.getOrDefault(route, 0);
    }

    /**
     * Test code: the buyer with this number (registered when unknown) orders the product, placed as
     * the checkout places it (cash). Returns the order's id.
     */
    public String placeOrder(String buyerMobile, String productId, int quantity) {
        synchronized (store) {
            JsonObject buyer = store.byMobile(buyerMobile);
            if (buyer == null) buyer = store.addUser(buyerMobile, Store.BUYER);
            for (JsonObject p : store.products) {
                if (!Store.s(p, "productId").equals(productId)) continue;
                java.util.List<Object[]> lines = new java.util.ArrayList<>();
                lines.add(new Object[]{p, quantity});
                return cart.place(buyer, new Object[]{lines, buyer, "Cash"}, "");
            }
            throw new IllegalArgumentException("No product " + productId);
        }
    }

    /** Test code: a buyer's review of a product, as the buyer's review would store it. */
    public void review(String buyerName, String productId, String rating, String comment) {
        synchronized (store) {
            for (JsonObject p : store.products) {
                if (!Store.s(p, "productId").equals(productId)) continue;
                JsonObject rv = new JsonObject();
                rv.addProperty("shopId", Store.s(p, "shopId"));
                rv.addProperty("productId", productId);
                rv.addProperty("rating", rating);
                rv.addProperty("comment", comment);
                rv.addProperty("reviewName", buyerName);
                rv.addProperty("imagePath", "");
                rv.addProperty("createdAt", String.valueOf(Store.now()));
                store.reviews.add(rv);
            }
        }
    }

    /** The record (a copy) of the shop, product or order with this id in the named list, or null. */
    public JsonObject record(String list, String key, String id) {
        synchronized (store) {
            java.util.List<JsonObject> records = list.equals("shops") ? store.shops : list.equals("products") ? store.products : store.orders;
            for (JsonObject o : records) if (Store.s(o, key).equals(id)) return o.deepCopy();
            return null;
        }
    }

    /** Whether the image store holds an image under this name. */
    public boolean hasImage(String name) {
        synchronized (store) {
            return store.images.containsKey(name);
        }
    }

    /** The company with this id (a copy), or null. */
    public JsonObject company(String companyId) {
        synchronized (store) {
            JsonObject c = store.company(companyId);
            return c == null ? null : c.deepCopy();
        }
    }

    /** Keeps an order record (keys as in Store's javadoc), as the order flow would; for tests that need past orders. */
    public void addOrder(JsonObject order) {
        synchronized (store) {
            store.orders.add(order.deepCopy());
        }
    }

    /** Puts a product in the user's cart on the server, as add_to_cart would (tests start from a filled cart). */
    public void putInCart(String mobile, String productId, int quantity) {
        synchronized (store) {
            store.carts.computeIfAbsent(Store.s(store.byMobile(mobile), "userId"), id -> new LinkedHashMap<>()).put(productId, quantity);
        }
    }

    /** The product ids in the user's wish list on the server, in the order added. */
    public java.util.List<String> wishList(String mobile) {
        synchronized (store) {
            java.util.Set<String> list = store.wishlists.get(Store.s(store.byMobile(mobile), "userId"));
            return list == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(list);
        }
    }
}
