/*
 * Answers the buyer-facing routes by reading the shared Store's shops, products, categories,
 * reviews, wish lists, carts and cards, together with the offers, tags, seeded comments, banners
 * and payment types in Store.config, and shaping them into the JSON each screen reads. register
 * binds each route name to a handler method. ApiServer.answer calls the handler with the parsed
 * request while holding the store's monitor, turns a thrown Fail into a failed envelope and
 * serialises the returned object. Private helpers look records up by id and build the row shapes
 * that several routes share. Product listings keep only products whose status is "1" and are cut
 * into pages by Store.page using the offset and limit fields.
 */
package com.dradato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.dradato.server.ApiServer.ok;
import static com.dradato.server.Store.s;

/**
 * Server replacement (see ApiServer): routes of the buyer's screens: the home feed (banners and offers
 * from seed.json), search, categories, shops, offers, product details, comments, the wish list (kept
 * in Store.wishlists), the cart and the saved payment cards.
 */
final class BuyerRoutes {

    /**
     * The shared store; handlers read and change its lists and maps directly, relying on
     * ApiServer.answer holding the store's monitor around every handler call.
     */
    private final Store st;

    BuyerRoutes(Store st) {
        this.st = st;
    }

    /**
     * Each name is the request path after "/api/"; ApiServer keeps routes in a map, so registering
     * the same name again would replace the earlier handler.
     */
    void register(ApiServer s) {
        s.route("shop_home_new", this::shopHomeNew);
        s.route("get_tags", this::getTags);
        s.route("search_filter", this::searchFilter);
        s.route("get_sub_categories", this::getSubCategories);
        s.route("shop_details", this::shopDetails);
        s.route("all_shops", this::allShops);
        s.route("offer_details", this::offerDetails);
        s.route("shop_product_details", this::shopProductDetails);
        s.route("shop_product_comments", this::shopProductComments);
        s.route("add_wishlist", this::addWishlist);
        s.route("remove_wishlist", this::removeWishlist);
        s.route("user_wishlist", this::userWishlist);
        s.route("get_cart_listing", this::getCartListing);
        s.route("get_payment_card", this::getPaymentCard);
        s.route("get_payment_gateway", this::getPaymentGateway);
        s.route("payment_card_list", this::paymentCardList);
        s.route("save_payment_card", this::savePaymentCard);
        s.route("delete_payment_card", this::deletePaymentCard);
    }

    /**
     * Linear scan by shopId that returns the stored object itself, not a copy, so any change a
     * caller makes to it changes the store; null when no shop matches.
     */
    private JsonObject shop(String shopId) {
        for (JsonObject shop : st.shops) if (s(shop, "shopId").equals(shopId)) return shop;
        return null;
    }

    /**
     * The home feed, paged over the products on sale (offset/limit); the first page also carries
     * the banners, the categories and the shops and offers sections.
     */
    JsonObject shopHomeNew(ApiServer.Req r) throws ApiServer.Fail {
        // Only a Fail thrown by userOrGuest stops the request here; the user it returns is not
        // used, so a guest and a logged-in buyer get the same feed.
        st.userOrGuest(r);
        int offset = r.num("offset", 0);
        List<JsonObject> feed = new ArrayList<>();
        for (JsonObject p : st.products) {
            // Only status "1" counts as on sale; any other value keeps the product out of the
            // feed.
            if (!s(p, "status").equals("1")) continue;
            feed.add(feedEntry(p));
        }
        JsonObject result = new JsonObject();
        // Req.num falls back when the trimmed field is not an integer, so a missing or non-numeric
        // offset is 0 and limit is 10; for example limit "abc" still pages ten entries.
        result.add("homeProducts", Store.page(feed, offset, r.num("limit", 10)));
        // Only the first page carries the static sections, so later pages hold just products; an
        // unreadable offset also falls back to 0 and therefore gets them.
        if (offset == 0) {
            JsonArray categories = new JsonArray();
            for (JsonObject c : st.categories) {
                // Only the top-level category's iconImage is turned into a URL here; the nested
                // sub list is copied by pick without that conversion.
                JsonObject row = Store.pick(c, "categoryId", "categoryName", "sub");
                row.addProperty("iconImage", st.imageUrl(s(c, "iconImage")));
                categories.add(row);
            }
            result.add("categories", categories);
            JsonArray shops = new JsonArray();
            for (JsonObject shop : st.shops) {
                // Shop rows keep the raw imageName, whereas offers and banners go through
                // imageUrl.
                shops.add(Store.pick(shop, "shopId", "shopName", "description", "imageName"));
            }
            JsonObject section = new JsonObject();
            section.addProperty("title", "Shops");
            section.addProperty("type", "shops");
            // The order values put the shops section first (1) and the offers section second (2).
            section.addProperty("order", 1);
            section.add("list", shops);
            JsonArray shopList = new JsonArray();
            shopList.add(section);
            JsonArray offers = new JsonArray();
            for (JsonElement e : st.config.getAsJsonArray("offers")) offers.add(offerRow(e.getAsJsonObject()));
            JsonObject offerSection = new JsonObject();
            offerSection.addProperty("title", "Offers");
            offerSection.addProperty("type", "offers");
            offerSection.addProperty("order", 2);
            offerSection.add("list", offers);
            shopList.add(offerSection);
            result.add("shopList", shopList);
            JsonArray banners = new JsonArray();
            for (JsonElement e : st.config.getAsJsonArray("banners")) {
                JsonObject banner = new JsonObject();
                banner.addProperty("image", st.imageUrl(s(e.getAsJsonObject(), "imageName")));
                banner.addProperty("link", s(e.getAsJsonObject(), "link"));
                banners.add(banner);
            }
            result.add("banner", banners);
        }
        return ok("Home", result);
    }

    /**
     * Shared by the home feed and offer_details so both show the same offer fields, with the
     * stored image name turned into a URL.
     */
    private JsonObject offerRow(JsonObject offer) {
        JsonObject row = Store.pick(offer, "offerId", "title1", "title2");
        row.addProperty("imageUrl", st.imageUrl(s(offer, "imageName")));
        return row;
    }

    /**
     * Returns the stored product whatever its status; callers that list products check status
     * themselves.
     */
    private JsonObject product(String productId) {
        for (JsonObject p : st.products) if (s(p, "productId").equals(productId)) return p;
        return null;
    }

    /** The category with this id, among the top-level categories and their sub-categories. */
    private JsonObject category(String categoryId) {
        // Searches one level of nesting only: each top-level category, then its direct sub
        // entries; an entry nested deeper than that is never found.
        for (JsonObject c : st.categories) {
            if (s(c, "categoryId").equals(categoryId)) return c;
            if (c.has("sub")) for (JsonElement sub : c.getAsJsonArray("sub")) {
                if (s(sub.getAsJsonObject(), "categoryId").equals(categoryId)) return sub.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the product is in the category or in one of its sub-categories. */
    private boolean inCategory(JsonObject p, String categoryId) {
        // The category must exist first: an unknown categoryId gives false even for a product
        // whose own categoryId equals it. For a parent with subs A and B, products filed under the
        // parent, A or B all match the parent, while asking for A matches only products filed
        // under A.
        JsonObject c = category(categoryId);
        if (c == null) return false;
        if (s(p, "categoryId").equals(categoryId)) return true;
        if (c.has("sub")) for (JsonElement sub : c.getAsJsonArray("sub")) {
            if (s(sub.getAsJsonObject(), "categoryId").equals(s(p, "categoryId"))) return true;
        }
        return false;
    }

    /** What the buyer pays: the discount price when there is one. */
    private static double price(JsonObject p) {
        // An empty discountPrice means no discount; for example productPrice 20 with discountPrice
        // 15 gives 15, and with discountPrice "" gives 20.
        return s(p, "discountPrice").isEmpty() ? Store.d(p, "productPrice") : Store.d(p, "discountPrice");
    }

    /** The seeded comments on a product, then the buyers' reviews of it (review_product). */
    private List<JsonObject> comments(String productId) {
        // Seeded comments come first in seed order, returned as the config objects; buyers'
        // reviews follow in stored order, converted to the same userName, rating, message and
        // postedOn shape.
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.config.getAsJsonArray("comments")) {
            if (s(e.getAsJsonObject(), "productId").equals(productId)) out.add(e.getAsJsonObject());
        }
        for (JsonObject rv : st.reviews) {
            if (!s(rv, "productId").equals(productId)) continue;
            JsonObject c = new JsonObject();
            c.addProperty("userName", s(rv, "reviewName"));
            c.addProperty("rating", s(rv, "rating"));
            c.addProperty("message", s(rv, "comment"));
            // createdAt is read as epoch seconds and shown as an ISO yyyy-MM-dd date in the
            // server's default time zone, so machines in different zones can show different days;
            // an empty createdAt leaves postedOn empty.
            c.addProperty("postedOn", s(rv, "createdAt").isEmpty() ? ""
                    : java.time.LocalDate.ofInstant(java.time.Instant.ofEpochSecond(Long.parseLong(s(rv, "createdAt"))), java.time.ZoneId.systemDefault()).toString());
            out.add(c);
        }
        return out;
    }

    /**
     * Each tag lists its products by id; a tag is added once for every listed id equal to this
     * product's.
     */
    private List<JsonObject> tagsOf(String productId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.config.getAsJsonArray("tags")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("productIds")) {
                if (id.getAsString().equals(productId)) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * Averages the ratings of all comments, seeded and reviews alike, and formats the average with
     * Store.money; for example ratings 4 and 5 pass 4.5 to money, and no comments give "0".
     */
    private String rating(String productId) {
        List<JsonObject> list = comments(productId);
        double sum = 0;
        for (JsonObject c : list) sum += Store.d(c, "rating");
        return list.isEmpty() ? "0" : Store.money(sum / list.size());
    }

    /** A product as the listings read it (Product / SearchProduct / WishListItem). */
    private JsonObject productRow(JsonObject p) {
        // Each row recomputes rating and totalComment, walking the seeded comments and all reviews
        // each time; deliveryPrice is taken from the product's shop's deliveryCharges, and
        // imageName stays the raw stored name.
        JsonObject row = Store.pick(p, "productId", "shopId", "productName", "productPrice", "discountPrice", "description",
                "imageName", "categoryId");
        row.addProperty("currency", s(st.config, "currency"));
        row.addProperty("categoryName", s(category(s(p, "categoryId")), "categoryName"));
        row.addProperty("deliveryPrice", s(shop(s(p, "shopId")), "deliveryCharges"));
        row.addProperty("rating", rating(s(p, "productId")));
        row.addProperty("totalComment", String.valueOf(comments(s(p, "productId")).size()));
        return row;
    }

    /**
     * The stored product objects with status "1", in store order; a fresh list each call.
     */
    private List<JsonObject> onSale() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.products) if (s(p, "status").equals("1")) out.add(p);
        return out;
    }

    /** Tag names holding the search text, for the category's products when one is given. */
    JsonObject getTags(ApiServer.Req r) {
        // Tag names are matched by case-insensitive substring; an empty search matches every tag.
        String search = r.f("search").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : st.config.getAsJsonArray("tags")) {
            JsonObject tag = e.getAsJsonObject();
            if (!s(tag, "tagName").toLowerCase(Locale.ROOT).contains(search)) continue;
            // Without a categoryId every name match is kept; with one, the tag is kept only if at
            // least one of its listed products lies in that category or its subs, whatever that
            // product's status.
            boolean inCategory = r.f("categoryId").isEmpty();
            for (JsonElement id : tag.getAsJsonArray("productIds")) {
                JsonObject p = product(id.getAsString());
                if (p != null && inCategory(p, r.f("categoryId"))) inCategory = true;
            }
            if (inCategory) found.add(Store.pick(tag, "tagName"));
        }
        return ok(found.isEmpty() ? "No tags" : "Tags", Store.page(found, r.num("offset", 0), r.num("limit", 10)));
    }

    /**
     * Products on sale whose name or description holds the search text or that carry one of its
     * tags (the text may list several, comma-separated, as the tag picker sends them), within the category
     * and shop when given and within the price range (the price paid), paged.
     */
    JsonObject searchFilter(ApiServer.Req r) throws ApiServer.Fail {
        // Credential check only, as in the home feed; guests may search.
        st.userOrGuest(r);
        String search = r.f("search").toLowerCase(Locale.ROOT);
        double min, max;
        try {
            // A missing bound leaves that side open (0 or Double.MAX_VALUE); any other text that
            // is not a number refuses the whole search with 400.
            min = r.f("minPrice").isEmpty() ? 0 : Double.parseDouble(r.f("minPrice"));
            max = r.f("maxPrice").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(r.f("maxPrice"));
        } catch (NumberFormatException e) {
            throw new ApiServer.Fail(400, "Invalid price range");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : onSale()) {
            // Name and description are matched by case-insensitive substring, so an empty search
            // matches every product on sale.
            boolean match = s(p, "productName").toLowerCase(Locale.ROOT).contains(search)
                    || s(p, "description").toLowerCase(Locale.ROOT).contains(search);
            for (JsonObject tag : tagsOf(s(p, "productId"))) {
                // The search is also split on commas and each trimmed piece compared whole with
                // the product's tag names, ignoring case; for example "red, cotton" matches a
                // product tagged "Cotton" even when its name and description hold neither word.
                for (String name : search.split(",")) match |= s(tag, "tagName").equalsIgnoreCase(name.trim());
            }
            if (!match) continue;
            if (!r.f("categoryId").isEmpty() && !inCategory(p, r.f("categoryId"))) continue;
            if (!r.f("shopId").isEmpty() && !s(p, "shopId").equals(r.f("shopId"))) continue;
            // Both bounds are inclusive and compare the price paid: a product at 20 discounted to
            // 15 passes minPrice 15 and fails minPrice 16.
            if (price(p) < min || price(p) > max) continue;
            found.add(productRow(p));
        }
        // The listing's stored sort: price_asc, price_desc, time_asc, time_desc (newer products have higher ids).
        String sort = r.f("sort");
        if (!sort.isEmpty()) {
            // Text starting with "price" sorts by the price paid; any other non-empty text sorts
            // by productId read as a number. The rows from productRow carry productPrice,
            // discountPrice and productId, so both keys work on them; an ending of "desc" then
            // reverses the ascending order.
            found.sort(Comparator.comparingDouble(p -> sort.startsWith("price") ? price(p) : Store.d(p, "productId")));
            if (sort.endsWith("desc")) Collections.reverse(found);
        }
        // Suggested tags are computed apart from the product filter: tags whose name contains the
        // whole search text, none when the search is empty.
        JsonArray tags = new JsonArray();
        for (JsonElement e : st.config.getAsJsonArray("tags")) {
            if (!search.isEmpty() && s(e.getAsJsonObject(), "tagName").toLowerCase(Locale.ROOT).contains(search)) {
                tags.add(Store.pick(e.getAsJsonObject(), "tagName"));
            }
        }
        JsonObject result = new JsonObject();
        result.add("tags", tags);
        result.add("products", Store.page(found, r.num("offset", 0), r.num("limit", 10)));
        return ok(found.isEmpty() ? "No products found" : "Products", result);
    }

    /** A product as a home feed entry. */
    private JsonObject feedEntry(JsonObject p) {
        // id and link both carry the productId; image becomes a URL while price stays the list
        // price, with discountPrice sent beside it for the app to compare.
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
        return item;
    }

    /** The products of a category and its sub-categories, as home feed entries, paged. */
    JsonObject getSubCategories(ApiServer.Req r) throws ApiServer.Fail {
        // An unknown category is refused with 404 before any filtering; a known one yields its
        // on-sale products and those of its direct sub-categories.
        st.userOrGuest(r);
        if (category(r.f("categoryId")) == null) throw new ApiServer.Fail(404, "Category not found");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : onSale()) {
            if (!inCategory(p, r.f("categoryId"))) continue;
            found.add(feedEntry(p));
        }
        JsonObject result = new JsonObject();
        result.add("products", Store.page(found, r.num("offset", 0), r.num("limit", 10)));
        return ok("Products", result);
    }

    /** A shop's details, the categories it sells in and a page of its products. */
    JsonObject shopDetails(ApiServer.Req r) throws ApiServer.Fail {
        st.userOrGuest(r);
        JsonObject shop = shop(r.f("shopId"));
        if (shop == null) throw new ApiServer.Fail(404, "Shop not found");
        JsonObject details = new JsonObject();
        // shopId must be a whole number in decimal digits here, since it is parsed with
        // Integer.parseInt into the numeric shopNumId.
        details.addProperty("shopNumId", Integer.parseInt(s(shop, "shopId")));
        details.addProperty("shopName", s(shop, "shopName"));
        details.addProperty("shopDescription", s(shop, "description"));
        for (String k : new String[]{"lat", "lng", "address", "buildingNum", "zone", "street"}) details.addProperty(k, s(shop, k));
        details.addProperty("images", s(shop, "imageName"));
        JsonArray categories = new JsonArray();
        // A shop's categories array holds ids; ids that no longer resolve are skipped, and
        // resolved ones are added as the stored category objects, sub lists included.
        if (shop.has("categories")) for (JsonElement id : shop.getAsJsonArray("categories")) {
            JsonObject c = category(id.getAsString());
            if (c != null) categories.add(c);
        }
        List<JsonObject> products = new ArrayList<>();
        // The page holds only this shop's on-sale products, in store order, as full product rows.
        for (JsonObject p : onSale()) if (s(p, "shopId").equals(s(shop, "shopId"))) products.add(productRow(p));
        JsonObject result = new JsonObject();
        result.add("details", details);
        result.add("categories", categories);
        result.add("products", Store.page(products, r.num("offset", 0), r.num("limit", 10)));
        return ok("Shop", result);
    }

    /** The shops whose name holds the search text, paged. */
    JsonObject allShops(ApiServer.Req r) throws ApiServer.Fail {
        st.userOrGuest(r);
        // An empty search matches every shop; otherwise names are matched by case-insensitive
        // substring.
        String search = r.f("search").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject shop : st.shops) {
            if (s(shop, "shopName").toLowerCase(Locale.ROOT).contains(search)) {
                found.add(Store.pick(shop, "shopId", "shopName", "description", "imageName"));
            }
        }
        return ok(found.isEmpty() ? "No shops found" : "Shops", Store.page(found, r.num("offset", 0), r.num("limit", 10)));
    }

    /** An offer with a page of its products that are on sale. */
    JsonObject offerDetails(ApiServer.Req r) throws ApiServer.Fail {
        st.userOrGuest(r);
        // Offers come from the seed config, not the store; the first offer with the id answers.
        // Listed products that are missing or off sale are skipped, so a page can hold fewer than
        // the offer lists.
        for (JsonElement e : st.config.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (!s(offer, "offerId").equals(r.f("offerId"))) continue;
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement id : offer.getAsJsonArray("productIds")) {
                JsonObject p = product(id.getAsString());
                if (p != null && s(p, "status").equals("1")) products.add(productRow(p));
            }
            JsonObject result = offerRow(offer);
            result.add("productListing", Store.page(products, r.num("offset", 0), r.num("limit", 10)));
            return ok("Offer", result);
        }
        throw new ApiServer.Fail(404, "Offer not found");
    }

    /**
     * userid is sent empty because neither seeded comments nor converted reviews carry a user id;
     * userName and message are renamed to full_name and review_message.
     */
    private static JsonObject commentRow(JsonObject c) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", "");
        row.addProperty("full_name", s(c, "userName"));
        row.addProperty("postedOn", s(c, "postedOn"));
        row.addProperty("rating", s(c, "rating"));
        row.addProperty("review_message", s(c, "message"));
        return row;
    }

    /**
     * A product with its shop, images, tags, the first three comments, the other products of its
     * shop and its variants: per variant key, the products of its variant group.
     */
    JsonObject shopProductDetails(ApiServer.Req r) throws ApiServer.Fail {
        st.userOrGuest(r);
        JsonObject p = product(r.f("productId"));
        // An off-sale product answers the same 404 as an unknown id.
        if (p == null || !s(p, "status").equals("1")) throw new ApiServer.Fail(404, "Product not found");
        JsonObject result = Store.pick(p, "productId", "productName", "productPrice", "discountPrice", "productQuantity",
                "categoryId", "shopId");
        result.addProperty("productDescription", s(p, "description"));
        result.addProperty("productDescriptionArabic", "");
        result.addProperty("productReferenceNum", s(p, "productId"));
        result.addProperty("productIdentityNumber", s(p, "productId"));
        // maxQuantity is the stock cast to int, while remaining repeats the stock as its stored
        // text.
        result.addProperty("maxQuantity", (int) Store.d(p, "productQuantity"));
        result.addProperty("remaining", s(p, "productQuantity"));
        result.addProperty("currency", s(st.config, "currency"));
        result.addProperty("categoryName", s(category(s(p, "categoryId")), "categoryName"));
        result.addProperty("shopName", s(shop(s(p, "shopId")), "shopName"));
        // A product's images field, when present, replaces the single imageName.
        result.addProperty("images", p.has("images") ? s(p, "images") : s(p, "imageName"));
        result.addProperty("rating", rating(s(p, "productId")));
        List<JsonObject> comments = comments(s(p, "productId"));
        result.addProperty("totalComments", comments.size());
        JsonArray first = new JsonArray();
        // Only the first three comments in comments() order are embedded; totalComments gives the
        // full count for the screen's link to shop_product_comments.
        for (JsonObject c : comments.subList(0, Math.min(3, comments.size()))) first.add(commentRow(c));
        result.add("comments", first);
        JsonArray tags = new JsonArray();
        for (JsonObject tag : tagsOf(s(p, "productId"))) tags.add(Store.pick(tag, "tagName"));
        result.add("tags", tags);
        JsonArray related = new JsonArray();
        for (JsonObject q : onSale()) {
            // q != p compares identity, which works because product() and onSale() both return the
            // stored objects; related products are every other on-sale product of the same shop,
            // unpaged.
            if (s(q, "shopId").equals(s(p, "shopId")) && q != p) related.add(productRow(q));
        }
        result.add("relatedProducts", related);
        JsonObject variant = new JsonObject();
        // For each key in the product's variant object, lists every on-sale product of the same
        // variantGroup that has a variant object, this product included, named by its value for
        // that key. For example a product with keys size and colour gets two arrays, each holding
        // every such product of its group.
        if (p.has("variant")) for (String key : p.getAsJsonObject("variant").keySet()) {
            JsonArray values = new JsonArray();
            for (JsonObject q : onSale()) {
                if (!s(q, "variantGroup").equals(s(p, "variantGroup")) || !q.has("variant")) continue;
                JsonObject v = new JsonObject();
                v.addProperty("productId", s(q, "productId"));
                v.addProperty("productName", s(q.getAsJsonObject("variant"), key));
                v.addProperty("imageUrl", s(q, "imageName"));
                values.add(v);
            }
            variant.add(key, values);
        }
        result.add("variant", variant);
        return ok("Product", result);
    }

    /** All comments on a product (no credentials). */
    JsonObject shopProductComments(ApiServer.Req r) {
        // Needs no credentials; an unknown productId just yields an empty list.
        JsonArray result = new JsonArray();
        for (JsonObject c : comments(r.f("productId"))) result.add(commentRow(c));
        return ok(result.size() == 0 ? "No comments" : "Comments", result);
    }

    /** The user's wish list (Store.wishlists). A guest has none. */
    private Set<String> wishList(ApiServer.Req r) throws ApiServer.Fail {
        // A guest (null user) is refused; otherwise an empty set is created on first use. The
        // returned set is the stored one, so the add and remove routes change Store.wishlists
        // directly, and LinkedHashSet keeps insertion order and ignores repeats.
        JsonObject u = st.userOrGuest(r);
        if (u == null) throw new ApiServer.Fail(400, "Please log in to use your wish list");
        return st.wishlists.computeIfAbsent(s(u, "userId"), id -> new LinkedHashSet<>());
    }

    /** The product the request names, which must be sold by the shop it names. */
    private JsonObject wishProduct(ApiServer.Req r) throws ApiServer.Fail {
        // Both productId and shopId must match the stored product; status is not checked, so an
        // off-sale product can still be added or removed.
        JsonObject p = product(r.f("productId"));
        if (p == null || !s(p, "shopId").equals(r.f("shopId"))) throw new ApiServer.Fail(404, "Product not found in this shop");
        return p;
    }

    JsonObject addWishlist(ApiServer.Req r) throws ApiServer.Fail {
        // The wish list is resolved first, so a guest gets the login message before any product
        // check; a repeat add is still a success, with its own message.
        Set<String> list = wishList(r);
        return ok(list.add(s(wishProduct(r), "productId")) ? "Added to your wish list" : "Already in your wish list");
    }

    JsonObject removeWishlist(ApiServer.Req r) throws ApiServer.Fail {
        Set<String> list = wishList(r);
        // A product id unknown in the shop fails earlier with the shop message; a known product
        // that is not in the list is a 404.
        if (!list.remove(s(wishProduct(r), "productId"))) throw new ApiServer.Fail(404, "Not in your wish list");
        return ok("Removed from your wish list");
    }

    JsonObject userWishlist(ApiServer.Req r) throws ApiServer.Fail {
        List<JsonObject> rows = new ArrayList<>();
        // Ids whose product no longer exists are skipped but stay in the set; status is not
        // checked, so off-sale products still show.
        for (String id : wishList(r)) {
            JsonObject p = product(id);
            if (p != null) rows.add(productRow(p));
        }
        return ok(rows.isEmpty() ? "Your wish list is empty" : "Wish list", Store.page(rows, r.num("offset", 0), r.num("limit", 10)));
    }

    /** The user's cart grouped by shop (a guest's cart is empty). */
    JsonObject getCartListing(ApiServer.Req r) throws ApiServer.Fail {
        JsonObject u = st.userOrGuest(r);
        Map<String, JsonObject> headers = new LinkedHashMap<>();
        // The cart maps productId to quantity in insertion order (as ApiServer.putInCart fills
        // it); a guest or a user without a cart gets the empty-cart reply.
        Map<String, Integer> cart = u == null ? null : st.carts.get(s(u, "userId"));
        if (cart != null) {
            for (Map.Entry<String, Integer> line : cart.entrySet()) {
                JsonObject p = null;
                // The scan keeps the last product with the id, and a line whose product is gone is
                // skipped.
                for (JsonObject q : st.products) if (s(q, "productId").equals(line.getKey())) p = q;
                if (p == null) continue;
                JsonObject shop = shop(s(p, "shopId"));
                // One header per shop, in order of first appearance; lines A (shop 1), B (shop 2),
                // C (shop 1) give shop 1 with [A, C], then shop 2 with [B].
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
                // Overwrites the picked list price with the price paid; for example a unit price
                // 15 with quantity 3 gives totalPrice 45.0 as a number, while productPrice is the
                // unit price as Store.money formats it.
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
        // Needs no credentials; the copy keeps the reply from sharing the config's element.
        return ok("Card types", st.config.get("paymentCardTypes").deepCopy());
    }

    JsonObject getPaymentGateway(ApiServer.Req r) throws ApiServer.Fail {
        // st.user's result is unused; the call is kept only for the Fail it may raise before the
        // payment types are sent.
        st.user(r);
        return ok("Payment types", st.config.get("paymentGateways").deepCopy());
    }

    private List<JsonObject> cardsOf(JsonObject u) {
        List<JsonObject> mine = new ArrayList<>();
        // A fresh list of the stored card objects: removing from it leaves st.cards alone, but
        // changing a card in it changes the store.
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
        // Whitespace is stripped first, so a number typed in groups of four is checked and masked
        // as one run of digits.
        String number = r.f("cardNumber").replaceAll("\\s", "");
        String cardName = null;
        for (JsonElement t : st.config.getAsJsonArray("paymentCardTypes")) {
            // The card type is matched by cardCode against the configured types; the last match
            // wins, and no match leaves null for the 400 below.
            if (s(t.getAsJsonObject(), "cardCode").equals(r.f("cardType"))) cardName = s(t.getAsJsonObject(), "cardName");
        }
        // Checks run number, type, then expiry, so the first failing one names the error; the
        // number must be 12 to 19 digits.
        if (!number.matches("\\d{12,19}")) throw new ApiServer.Fail(400, "Invalid card number");
        if (cardName == null) throw new ApiServer.Fail(400, "Invalid card type");
        // The month must be two digits from 01 to 12 and the year exactly two digits; "5" as a
        // month or "123" as a year is refused.
        if (!r.f("expiryMonth").matches("0[1-9]|1[0-2]") || !r.f("expiryYear").matches("\\d{2}")) {
            throw new ApiServer.Fail(400, "Invalid expiry date");
        }
        List<JsonObject> mine = cardsOf(u);
        // A user's first card is always the default; a later card becomes default only with
        // isDefault "1", which first clears the flag on the user's earlier cards, leaving one
        // default.
        boolean isDefault = mine.isEmpty() || r.f("isDefault").equals("1");
        if (isDefault) for (JsonObject c : mine) c.addProperty("isDefault", "0");
        JsonObject card = new JsonObject();
        card.addProperty("cardId", st.nextId());
        card.addProperty("userId", s(u, "userId"));
        // Only the last four digits are kept: 123456789012 is stored as "XXXX XXXX XXXX 9012".
        card.addProperty("cardNumber", "XXXX XXXX XXXX " + number.substring(number.length() - 4));
        card.addProperty("expiryMonth", r.f("expiryMonth"));
        card.addProperty("expiryYear", r.f("expiryYear"));
        card.addProperty("cardType", r.f("cardType"));
        card.addProperty("cardOfType", cardName);
        // Any forFuture value other than "1" is stored as "0".
        card.addProperty("forFuture", r.f("forFuture").equals("1") ? "1" : "0");
        card.addProperty("isDefault", isDefault ? "1" : "0");
        st.cards.add(card);
        return ok("Card saved", cardRow(card));
    }

    JsonObject deletePaymentCard(ApiServer.Req r) throws ApiServer.Fail {
        List<JsonObject> mine = cardsOf(st.user(r));
        // Only the caller's own cards are searched, so another user's cardId answers 404; the loop
        // returns right after removing from mine, so the for-each never advances past that change.
        for (JsonObject c : mine) {
            if (!s(c, "cardId").equals(r.f("cardId"))) continue;
            st.cards.remove(c);
            mine.remove(c);
            // When the deleted card was the default, the user's earliest remaining card in
            // st.cards order takes the flag.
            if (s(c, "isDefault").equals("1") && !mine.isEmpty()) mine.get(0).addProperty("isDefault", "1");
            return ok("Card deleted");
        }
        throw new ApiServer.Fail(404, "Card not found");
    }
}
