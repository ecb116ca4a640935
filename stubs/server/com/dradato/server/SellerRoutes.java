package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/**
 * Server replacement (see ApiServer): routes of the seller's home: registration, dashboard, the
 * shop, its products, the orders buyers placed with it (Store.orders, see Store's javadoc), the
 * reviews of its products, and the image store (upload_image, delete_image).
 *
 * Shops: shopId, sellerId, shopName, description, categories (ids), imageName (first image), images
 * (names), lat, lng, address, buildingNum, zone, street, nameOnAccount, bankName, accountNumber,
 * referenceNumber, licenceNum, qId, visaId. Products: productId, shopId, productName,
 * productNameAr, description, descriptionAr, productPrice, discountPrice, categoryId,
 * productQuantity, referenceNum, status ("1" enabled, "0" disabled), imageName, images, createdAt.
 * Orders (as the checkout stores them) add to Store's fields: displayOrderId, currency, products
 * (productId, productName, price, quantity, imageName), address, lat, lng, buildingNum, zone, street,
 * receiverMobile; the seller's steps add itemsViewed, vehicleType, isReadyToPick.
 */
final class SellerRoutes {

    /** Order statuses (constants/OrderStatus) that end an order without delivery. */
    private static final List<String> CANCELLED = Arrays.asList("2", "6", "7", "8", "9");

    private final Store st;

    SellerRoutes(Store st) {
        this.st = st;
    }

    void register(ApiServer s) {
        s.route("seller_dashboard", this::sellerDashboard);
        s.route("seller_registration", this::sellerRegistration);
        s.route("product_categories", this::productCategories);
        s.route("create_shop", this::createShop);
        s.route("get_shop", this::getShop);
        s.route("edit_shop", this::editShop);
        s.route("upload_image", this::uploadImage);
        s.route("delete_image", this::deleteImage);
        s.route("product_listing", this::productListing);
        s.route("add_product", this::addProduct);
        s.route("product_details", this::productDetails);
        s.route("edit_product", this::editProduct);
        s.route("change_product_status", this::changeProductStatus);
        s.route("delete_product", this::deleteProduct);
        s.route("seller_orders", this::sellerOrders);
        s.route("seller_order_detail", this::sellerOrderDetail);
        s.route("order_ready", this::orderReady);
        s.route("order_cancel", this::orderCancel);
        s.route("seller_reviews", this::sellerReviews);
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

    /** No login: registers the number as a seller (shop name, picked location) and opens its session. */
    JsonObject sellerRegistration(ApiServer.Req r) throws ApiServer.Fail {
        String mobile = r.f("mobileNumber");
        if (r.f("name").isEmpty()) throw new ApiServer.Fail(400, "Please enter a valid name");
        if (!mobile.matches("\\d{8,10}")) throw new ApiServer.Fail(400, "Please enter a valid mobile number");
        if (r.f("address").isEmpty() || number(r, "lat") == 0 && number(r, "lng") == 0) {
            throw new ApiServer.Fail(400, "Please select the location");
        }
        if (st.byMobile(mobile) != null) throw new ApiServer.Fail(400, "This mobile number is already registered");
        JsonObject u = st.addUser(mobile, Store.SELLER);
        u.addProperty("userName", r.f("name"));
        u.addProperty("userAddress", r.f("address"));
        u.addProperty("lat", r.f("lat"));
        u.addProperty("lng", r.f("lng"));
        u.addProperty("buildingNum", r.f("buildingNum"));
        u.addProperty("zone", r.f("zone"));
        u.addProperty("street", r.f("street"));
        u.addProperty("emailId", r.f("emailId"));
        u.addProperty("deviceId", r.f("deviceId"));
        u.addProperty("deviceToken", r.f("deviceToken"));
        u.addProperty("accessToken", Store.token());
        JsonObject result = Store.pick(u, "userId", "accessToken", "userType", "mobileNumber", "userName", "emailId",
                "userAddress", "userAbout", "lat", "lng", "buildingNum", "zone", "street", "companyName", "companyId");
        result.addProperty("userImagePath", st.imageUrl(s(u, "userImage")));
        return ok("Registered successfully", result);
    }

    /** The field as a number, 0 when not sent or not a number. */
    private static double number(ApiServer.Req r, String name) {
        try {
            return Double.parseDouble(r.f(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The signed-in seller's shop, or null before it is created. */
    private JsonObject shopOf(JsonObject u) {
        for (JsonObject sh : st.shops) if (s(sh, "sellerId").equals(s(u, "userId"))) return sh;
        return null;
    }

    /** The request's shopId, which must be the signed-in seller's shop. */
    private JsonObject ownShop(ApiServer.Req r, JsonObject u) throws ApiServer.Fail {
        JsonObject shop = shopOf(u);
        if (shop == null) throw new ApiServer.Fail(400, "Please create your shop first");
        if (!s(shop, "shopId").equals(r.f("shopId"))) throw new ApiServer.Fail(403, "Not your shop");
        return shop;
    }

    /** The request's productId, which must be a product of the signed-in seller's shop. */
    private JsonObject ownProduct(ApiServer.Req r, JsonObject u) throws ApiServer.Fail {
        JsonObject shop = shopOf(u);
        for (JsonObject p : st.products) {
            if (s(p, "productId").equals(r.f("productId"))) {
                if (shop == null || !s(p, "shopId").equals(s(shop, "shopId"))) throw new ApiServer.Fail(403, "Not your product");
                return p;
            }
        }
        throw new ApiServer.Fail(404, "Product not found");
    }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String part : csv.split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
        return out;
    }

    private static String join(JsonArray a) {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : a) out.append(out.length() == 0 ? "" : ",").append(e.getAsString());
        return out.toString();
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** Adds the named images, which must be in the image store, and keeps the first as imageName. */
    private void addImages(JsonObject record, String csv) throws ApiServer.Fail {
        for (String name : split(csv)) {
            if (!st.images.containsKey(name)) throw new ApiServer.Fail(400, "Image " + name + " was not uploaded");
        }
        JsonArray images = array(record, "images");
        for (String name : split(csv)) images.add(name);
        record.addProperty("imageName", images.size() == 0 ? "" : images.get(0).getAsString());
    }

    /** Categories as {id, name}: all of them, or those of the shop the shopId names. */
    JsonObject productCategories(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonArray shopCategories = r.f("shopId").isEmpty() ? null : array(ownShop(r, u), "categories");
        JsonArray list = new JsonArray();
        for (JsonObject c : st.categories) {
            if (shopCategories != null && !shopCategories.contains(c.get("categoryId"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", s(c, "categoryId"));
            row.addProperty("name", s(c, "categoryName"));
            list.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("categories", list);
        return ok("Categories", result);
    }

    /** Name, description, categories (known ids) and a location; stores the shop's form fields. */
    private void fillShop(JsonObject shop, ApiServer.Req r) throws ApiServer.Fail {
        if (r.f("shopName").isEmpty()) throw new ApiServer.Fail(400, "Please enter the shop name");
        if (r.f("shopDescription").isEmpty()) throw new ApiServer.Fail(400, "Please enter the shop description");
        List<String> ids = split(r.f("productCategories"));
        if (ids.isEmpty()) throw new ApiServer.Fail(400, "Please select a category");
        JsonArray categories = new JsonArray();
        for (String id : ids) {
            boolean known = false;
            for (JsonObject c : st.categories) known |= s(c, "categoryId").equals(id);
            if (!known) throw new ApiServer.Fail(400, "Unknown category " + id);
            categories.add(id);
        }
        boolean located = number(r, "lat") != 0 || number(r, "lng") != 0;
        if (!located && (r.f("buildingNum").isEmpty() || r.f("zone").isEmpty() || r.f("street").isEmpty())) {
            throw new ApiServer.Fail(400, "Please give the shop's location");
        }
        shop.addProperty("shopName", r.f("shopName"));
        shop.addProperty("description", r.f("shopDescription"));
        shop.add("categories", categories);
        shop.addProperty("lat", located ? r.f("lat") : "");
        shop.addProperty("lng", located ? r.f("lng") : "");
        shop.addProperty("address", located ? r.f("address") : "");
        for (String k : new String[]{"buildingNum", "zone", "street", "nameOnAccount", "bankName", "accountNumber",
                "referenceNumber", "licenceNum"}) {
            shop.addProperty(k, r.f(k));
        }
    }

    /** One shop per seller; its images must have been uploaded first. */
    JsonObject createShop(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        if (!s(u, "userType").equals(Store.SELLER)) throw new ApiServer.Fail(403, "Only sellers can create a shop");
        if (shopOf(u) != null) throw new ApiServer.Fail(400, "You have already created your shop");
        JsonObject shop = new JsonObject();
        shop.addProperty("shopId", st.nextId());
        shop.addProperty("sellerId", s(u, "userId"));
        shop.addProperty("imageName", "");
        fillShop(shop, r);
        addImages(shop, r.f("images"));
        st.shops.add(shop);
        return ok("Your shop has been created");
    }

    JsonObject getShop(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject shop = ownShop(r, st.user(r));
        JsonObject result = Store.pick(shop, "shopName", "licenceNum", "lat", "lng", "address", "buildingNum", "zone",
                "street", "visaId", "bankName", "accountNumber", "referenceNumber");
        result.addProperty("shopDescription", s(shop, "description"));
        result.addProperty("qId", s(shop, "qId"));
        result.addProperty("beneficiaryName", s(shop, "nameOnAccount"));
        result.addProperty("images", join(array(shop, "images")));
        result.addProperty("productCategories", join(array(shop, "categories")));
        return ok("Shop", result);
    }

    /** The form's fields replace the shop's; the images sent are added to those it has. */
    JsonObject editShop(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject shop = ownShop(r, st.user(r));
        JsonObject edited = shop.deepCopy();
        fillShop(edited, r);
        edited.addProperty("qId", r.f("qid"));
        edited.addProperty("visaId", r.f("visaId"));
        addImages(edited, r.f("images"));
        for (String k : edited.keySet()) shop.add(k, edited.get(k));
        return ok("Your shop has been updated");
    }

    /**
     * Multipart (S3ImageService): part "image" stored under "key", a shop image's bare file name or
     * a product image's "shopId/file name" (the seller's own shop).
     */
    JsonObject uploadImage(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        byte[] image = r.files.get("image");
        String key = r.f("key");
        if (image == null || image.length == 0) throw new ApiServer.Fail(400, "No image sent");
        if (!key.matches("([0-9]+/)?[A-Za-z0-9_.-]+") || key.contains("..")) throw new ApiServer.Fail(400, "Invalid image name");
        if (r.f("type").equals("product")) {
            JsonObject shop = shopOf(u);
            if (shop == null || !key.startsWith(s(shop, "shopId") + "/")) throw new ApiServer.Fail(403, "Not your shop");
        } else if (key.contains("/")) {
            throw new ApiServer.Fail(400, "Invalid image name");
        }
        st.images.put(key, image);
        JsonObject result = new JsonObject();
        result.addProperty("path", key);
        return ok("Image uploaded", result);
    }

    /** Removes an image of the seller's shop (imageFor "shop") or of one of its products. */
    JsonObject deleteImage(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject shop = shopOf(st.user(r));
        String name = r.f("imageName");
        List<JsonObject> owners = new ArrayList<>();
        if (shop != null && r.f("imageFor").equals("shop")) {
            owners.add(shop);
        } else if (shop != null && r.f("imageFor").equals("product")) {
            for (JsonObject p : st.products) if (s(p, "shopId").equals(s(shop, "shopId"))) owners.add(p);
        }
        for (JsonObject owner : owners) {
            JsonArray images = array(owner, "images");
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getAsString().equals(name)) {
                    images.remove(i);
                    st.images.remove(name);
                    owner.addProperty("imageName", images.size() == 0 ? "" : images.get(0).getAsString());
                    return ok("Image deleted");
                }
            }
        }
        throw new ApiServer.Fail(404, "Image not found");
    }

    /** Orders by sort: price_asc, price_desc, time_asc, time_desc (newest first, also the default). */
    private static Comparator<JsonObject> order(String sort, String priceKey, String timeKey) {
        Comparator<JsonObject> byTime = Comparator.comparingLong(o -> (long) Store.d(o, timeKey));
        byTime = byTime.thenComparingLong(o -> (long) Store.d(o, "productId") + (long) Store.d(o, "orderId"));
        switch (sort) {
            case "price_asc":
                return Comparator.comparingDouble(o -> Store.d(o, priceKey));
            case "price_desc":
                return Comparator.<JsonObject>comparingDouble(o -> Store.d(o, priceKey)).reversed();
            case "time_asc":
                return byTime;
            default:
                return byTime.reversed();
        }
    }

    private static boolean matches(String search, String... texts) {
        String q = search.toLowerCase(Locale.ROOT);
        for (String t : texts) if (t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    /** The shop's products, searched (name, description), sorted and paged (offset/limit). */
    JsonObject productListing(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject shop = ownShop(r, st.user(r));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : st.products) {
            if (s(p, "shopId").equals(s(shop, "shopId"))
                    && matches(r.f("search"), s(p, "productName"), s(p, "productNameAr"), s(p, "description"))) {
                mine.add(p);
            }
        }
        mine.sort(order(r.f("sort"), "productPrice", "createdAt"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : mine) {
            JsonObject row = Store.pick(p, "productId", "productName", "productQuantity", "productPrice");
            row.addProperty("isEnabled", s(p, "status"));
            row.addProperty("productDescription", s(p, "description"));
            row.addProperty("currency", s(st.config, "currency"));
            row.addProperty("image", s(p, "imageName"));
            rows.add(row);
        }
        JsonArray result = Store.page(rows, r.num("offset", 0), r.num("limit", 10));
        return ok(result.size() == 0 ? "No products found" : "Products", result);
    }

    /** The product form: name, price, quantity, description and one of the shop's categories. */
    private void fillProduct(JsonObject p, JsonObject shop, ApiServer.Req r) throws ApiServer.Fail {
        if (r.f("productName").isEmpty()) throw new ApiServer.Fail(400, "Please enter the product name");
        if (r.f("productDescription").isEmpty()) throw new ApiServer.Fail(400, "Please enter the product description");
        if (!r.f("productQuantity").matches("\\d+")) throw new ApiServer.Fail(400, "Please enter a valid quantity");
        if (number(r, "productPrice") <= 0) throw new ApiServer.Fail(400, "Please enter a valid price");
        if (!array(shop, "categories").contains(new JsonPrimitive(r.f("category")))) {
            throw new ApiServer.Fail(400, "Please select one of your shop's categories");
        }
        if (!r.f("status").equals("1") && !r.f("status").equals("0")) throw new ApiServer.Fail(400, "Invalid status");
        p.addProperty("productName", r.f("productName"));
        p.addProperty("productNameAr", r.f("productNameAr"));
        p.addProperty("description", r.f("productDescription"));
        p.addProperty("descriptionAr", r.f("productDescriptionAr"));
        p.addProperty("productQuantity", r.f("productQuantity"));
        p.addProperty("productPrice", Store.money(number(r, "productPrice")));
        p.addProperty("referenceNum", r.f("productReferenceNum"));
        p.addProperty("categoryId", r.f("category"));
        p.addProperty("status", r.f("status"));
    }

    /** A new product of the seller's shop; at least one uploaded image. */
    JsonObject addProduct(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject shop = ownShop(r, st.user(r));
        JsonObject p = new JsonObject();
        p.addProperty("productId", st.nextId());
        p.addProperty("shopId", s(shop, "shopId"));
        p.addProperty("discountPrice", "");
        p.addProperty("createdAt", String.valueOf(Store.now()));
        fillProduct(p, shop, r);
        if (split(r.f("images")).isEmpty()) throw new ApiServer.Fail(400, "Please add images");
        addImages(p, r.f("images"));
        st.products.add(p);
        return ok("Product added successfully");
    }

    JsonObject productDetails(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject p = ownProduct(r, st.user(r));
        JsonObject result = Store.pick(p, "productId", "productName", "productNameAr", "productQuantity", "productPrice", "status");
        result.addProperty("productReferenceNum", s(p, "referenceNum"));
        result.addProperty("productDescription", s(p, "description"));
        result.addProperty("productDescriptionAr", s(p, "descriptionAr"));
        result.addProperty("category", s(p, "categoryId"));
        result.addProperty("sellerPrice", s(p, "productPrice"));
        result.addProperty("images", join(array(p, "images")));
        return ok("Product details", result);
    }

    /** The form's fields replace the product's; the images sent are added to those it has. */
    JsonObject editProduct(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.user(r);
        JsonObject shop = ownShop(r, u);
        JsonObject p = ownProduct(r, u);
        JsonObject edited = p.deepCopy();
        fillProduct(edited, shop, r);
        addImages(edited, r.f("images"));
        for (String k : edited.keySet()) p.add(k, edited.get(k));
        return ok("Product updated successfully");
    }

    JsonObject changeProductStatus(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject p = ownProduct(r, st.user(r));
        if (!r.f("status").equals("1") && !r.f("status").equals("0")) throw new ApiServer.Fail(400, "Invalid status");
        p.addProperty("status", r.f("status"));
        return ok(r.f("status").equals("1") ? "Product enabled" : "Product disabled");
    }

    JsonObject deleteProduct(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject p = ownProduct(r, st.user(r));
        st.products.remove(p);
        for (JsonElement image : array(p, "images")) st.images.remove(image.getAsString());
        return ok("Product deleted successfully");
    }

    /** The seller's view of an order's status: 1 new, 2 processing, 4 cancelled, 3 delivered. */
    private static int sellerStatus(JsonObject o) {
        String status = s(o, "status");
        if (CANCELLED.contains(status)) return 4;
        if (status.equals(Store.DELIVERED)) return 3;
        if (status.equals("0") && !s(o, "isReadyToPick").equals("true")) return 1;
        return 2;
    }

    private JsonObject ownOrder(ApiServer.Req r, JsonObject shop) throws ApiServer.Fail {
        for (JsonObject o : st.ordersWhere("orderId", r.f("orderId"))) {
            if (s(o, "shopId").equals(s(shop, "shopId"))) return o;
        }
        throw new ApiServer.Fail(404, "Order not found");
    }

    private static JsonArray items(JsonObject o) {
        return array(o, "products");
    }

    private static String displayId(JsonObject o) {
        return s(o, "displayOrderId").isEmpty() ? s(o, "orderId") : s(o, "displayOrderId");
    }

    /** The shop's orders, searched (order id, product names), sorted and paged. */
    JsonObject sellerOrders(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject shop = ownShop(r, st.user(r));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : st.ordersWhere("shopId", s(shop, "shopId"))) {
            JsonArray items = items(o);
            JsonObject first = items.size() == 0 ? new JsonObject() : items.get(0).getAsJsonObject();
            StringBuilder names = new StringBuilder();
            for (JsonElement i : items) names.append(s(i.getAsJsonObject(), "productName")).append('\n');
            if (!matches(r.f("search"), displayId(o), names.toString())) continue;
            JsonObject row = new JsonObject();
            row.addProperty("orderId", s(o, "orderId"));
            row.addProperty("displayOrderId", displayId(o));
            row.addProperty("orderTime", s(o, "createdAt"));
            row.addProperty("productName", s(first, "productName"));
            row.addProperty("productCount", String.valueOf(items.size()));
            row.addProperty("orderPrice", Store.money(Store.d(o, "price")));
            row.addProperty("currency", s(st.config, "currency"));
            row.addProperty("imageName", s(first, "imageName"));
            row.addProperty("orderStatus", sellerStatus(o));
            row.addProperty("createdAt", s(o, "createdAt"));
            row.addProperty("price", s(o, "price"));
            rows.add(row);
        }
        rows.sort(order(r.f("sort"), "price", "createdAt"));
        for (JsonObject row : rows) {
            row.remove("createdAt");
            row.remove("price");
        }
        JsonArray result = Store.page(rows, r.num("offset", 0), r.num("limit", 10));
        return ok(result.size() == 0 ? "No orders found" : "Orders", result);
    }

    JsonObject sellerOrderDetail(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject o = ownOrder(r, ownShop(r, st.user(r)));
        JsonObject result = Store.pick(o, "lat", "lng", "address", "buildingNum", "zone", "street");
        result.addProperty("phone", s(o, "receiverMobile"));
        result.addProperty("displayOrderId", displayId(o));
        result.addProperty("totalPrice", Store.money(Store.d(o, "price")));
        result.addProperty("orderStatus", sellerStatus(o));
        result.addProperty("currency", s(st.config, "currency"));
        result.addProperty("orderTime", s(o, "createdAt"));
        result.addProperty("isReadyToPick", s(o, "isReadyToPick").equals("true"));
        JsonArray products = new JsonArray();
        for (JsonElement e : items(o)) {
            JsonObject i = e.getAsJsonObject();
            JsonObject row = Store.pick(i, "productName", "price", "quantity", "imageName");
            row.addProperty("currency", s(st.config, "currency"));
            row.addProperty("isViewed", s(o, "itemsViewed").equals("1"));
            products.add(row);
        }
        result.add("products", products);
        return ok("Order details", result);
    }

    /** The seller has checked every product (isViewed "1") and asks for a driver with a car or a bike. */
    JsonObject orderReady(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject o = ownOrder(r, ownShop(r, st.user(r)));
        if (sellerStatus(o) != 1) throw new ApiServer.Fail(400, "This order can no longer be changed");
        if (!r.f("isViewed").equals("1")) throw new ApiServer.Fail(400, "Please check every product of the order");
        if (!r.f("vehicleType").equals("car") && !r.f("vehicleType").equals("bike")) throw new ApiServer.Fail(400, "Please choose a vehicle");
        o.addProperty("itemsViewed", "1");
        o.addProperty("vehicleType", r.f("vehicleType"));
        o.addProperty("isReadyToPick", "true");
        st.notify(s(o, "userId"), "Order ready", "Your order " + displayId(o) + " is ready for pickup", "order_ready", s(o, "orderId"));
        return ok("The order is ready for pickup");
    }

    /** The shop (the sender) cancels an order it has not handed on yet (OrderStatus ORDER_CANCEL_SENDER). */
    JsonObject orderCancel(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject o = ownOrder(r, ownShop(r, st.user(r)));
        if (sellerStatus(o) != 1) throw new ApiServer.Fail(400, "This order can no longer be cancelled");
        o.addProperty("status", "7");
        st.notify(s(o, "userId"), "Order cancelled", "Your order " + displayId(o) + " was cancelled by the shop", "order_cancel", s(o, "orderId"));
        return ok("The order has been cancelled");
    }

    /** Reviews of the shop's products, newest first, paged. */
    JsonObject sellerReviews(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject shop = ownShop(r, st.user(r));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = st.reviews.size() - 1; i >= 0; i--) {
            JsonObject rv = st.reviews.get(i);
            if (s(rv, "shopId").equals(s(shop, "shopId"))) {
                rows.add(Store.pick(rv, "productId", "rating", "comment", "createdAt", "imagePath", "reviewName"));
            }
        }
        JsonArray result = Store.page(rows, r.num("offset", 0), r.num("limit", 10));
        return ok(result.size() == 0 ? "No reviews" : "Reviews", result);
    }
}
