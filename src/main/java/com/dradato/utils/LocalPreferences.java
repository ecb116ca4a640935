package com.dradato.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dradato.dao.User;
import com.dradato.ui.user.CartItem;
import com.dradato.ui.user.cart.ShoppingCart;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper mType to store or retrieve any data in local preferences
 * <p>
 * Stores user details, the wish list and the shopping cart.
 */
public class LocalPreferences {
    private static final String TAG = LocalPreferences.class.getSimpleName();

    /**
     * Keys read through name(); SHOP_ID is the seller's shop id, stored under "SHOP_ID".
     */
    public enum LOCALKEYS {
        SHOP_ID
    }

    /**
     * Default preference for application
     * <p>
     * No need to initialize preferences for every specific activity
     */

    public static SharedPreferences getPreferences(Context context) {
        // All helpers here share the app's default preferences file, so every key must be unique
        // across the whole app.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Support functionality to set or remove boolean data from local preferences
     *
     * @param context Context of the app
     * @param key     Key of the boolean data
     * @param value   Value of the boolean data
     */

    public static void setBoolean(Context context, String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        // Every setter in this class does the same.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Support functionality to fetch boolean data from local preferences
     *
     * @param context Context of the app
     * @param key     Key of the boolean data
     * @return Return Boolean value of the respective key in any
     */

    public static Boolean getBoolean(Context context, String key) {
        // A missing key reads as false, so "never set" and "set to false" look the same.
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Support functionality to set or remove integer data from local preferences
     *
     * @param context Context of the app
     * @param key     Key of the integer data
     * @param value   Value of the integer data
     */

    public static void setInteger(Context context, String key, Integer value) {
        getPreferences(context).edit().putInt(key, value).commit();

    }

    /**
     * Support functionality to fetch integer data from local preferences
     *
     * @param context Context of the app
     * @param key     Key of the integer data
     * @return Return Integer value of the respective key in any
     */

    public static Integer getInteger(Context context, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return getPreferences(context).getInt(key, 0);
    }

    /**
     * Support functionality to set or remove string data from local preferences
     *
     * @param context Context of the app
     * @param key     Key of the string data
     * @param value   Value of the string data
     */

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();

    }

    /**
     * Support functionality to fetch string data from local preferences
     *
     * @param context Context of the app
     * @param key     Key of the string data
     * @return Return String value of the respective key in any
     */

    public static String getString(Context context, String key) {
        // A missing key reads as "". This is also the value removeUser writes, so a cleared field
        // and one never saved look the same.
        return getPreferences(context).getString(key, "");
    }

    /**
     * Set or update user information to local storage
     */

    public static void saveUser(Context context, User user) {
        // Each field is a separate commit. The sixteen writes are not applied as one unit.
        setString(context, "USER_ID", user.getUserID());
        setString(context, "USER_NAME", user.getUserName());
        setString(context, "EMAIL", user.getEmail());
        setString(context, "MOBILE_NO", user.getMobile_Number());
        setString(context, "PROFILE_PIC", user.getProfile_picture());
        setString(context, "ADDRESS", user.getUserAddress());
        setString(context, "ACCESS_TOKEN", user.getAccessToken());
        setString(context, "ABOUT_USER", user.getAboutUser());
        setString(context, "USER_TYPE", user.getUserType());
        setString(context, "USER__LAT", user.getLat());
        setString(context, "USER__LNG", user.getLng());
        setString(context, "BUILDING_NO", user.getBuildingNo());
        setString(context, "ZONE", user.getZone());
        setString(context, "STREET", user.getStreet());
        setString(context, "COMPANY_NAME", user.getCompanyName());
        setString(context, "COMPANY_ID", user.getCompanyId());
        AppLogger.i(TAG, "setUser --> " + user.toString());
    }

    public static User getUser(Context context) {
        User user;
        // Argument order must match the User constructor. USER_ID_, USER_CARD_EXP and USER_DOB are
        // read here, but saveUser never writes them, so they stay "" unless set by some other
        // setString call.
        user = new User(getString(context, "USER_ID"),
                getString(context, "USER_NAME"),
                getString(context, "EMAIL"),
                getString(context, "MOBILE_NO"),
                getString(context, "PROFILE_PIC"),
                getString(context, "ADDRESS"),
                getString(context, "ACCESS_TOKEN"),
                getString(context, "USER_TYPE"),
                getString(context, "ABOUT_USER"),
                getString(context, "USER_ID_"),
                getString(context, "USER_CARD_EXP"),
                getString(context, "USER_DOB"),
                getString(context, "USER__LAT"),
                getString(context, "USER__LNG"),
                getString(context, "BUILDING_NO"),
                getString(context, "ZONE"),
                getString(context, "STREET"),
                getString(context, "COMPANY_NAME"),
                getString(context, "COMPANY_ID"));
        AppLogger.i(TAG, "getUser --> " + user.toString());
        return user;
    }

    /**
     * Remove user information from local storage
     */

    public static void removeUser(Context context) {
        // Clears fields by writing "" instead of removing the keys, so later reads match a fresh
        // install. This also covers the three keys that only getUser reads.
        setString(context, "USER_ID", "");
        setString(context, "USER_NAME", "");
        setString(context, "EMAIL", "");
        setString(context, "MOBILE_NO", "");
        setString(context, "PROFILE_PIC", "");
        setString(context, "ADDRESS", "");
        setString(context, "ACCESS_TOKEN", "");
        setString(context, "ABOUT_USER", "");
        setString(context, "ABOUT_USER", "");
        setString(context, "USER_TYPE", "");
        setString(context, "USER_ID_", "");
        setString(context, "USER_CARD_EXP", "");
        setString(context, "USER_DOB", "");
        setString(context, "USER__LAT", "");
        setString(context, "USER__LNG", "");
        setString(context, "BUILDING_NO", "");
        setString(context, "ZONE", "");
        setString(context, "STREET", "");
        setString(context, "COMPANY_NAME", "");
        setString(context, "COMPANY_ID", "");
        AppLogger.i(TAG, "removeUser : User information cleared from local preferences");

    }

    /**
     * Add product related information to wish list
     *
     * @param context   Context of the app
     * @param productId ID of the product which we are adding to wish list
     */

    public static void addToWishList(Context context, String productId) {
        // Copy the stored set; the instance returned by SharedPreferences must not be modified
        Set<String> wishSet = new HashSet<>(getPreferences(context).getStringSet("wish_list", new HashSet<>()));
        // Adding an id that is already present leaves the set unchanged.
        wishSet.add(productId);
        AppLogger.i(TAG, "WishSet : " + wishSet.size());
        getPreferences(context).edit().putStringSet("wish_list", wishSet).commit();
    }

    /*
     * Add list of wish id to local wish list
     *
     * @param context    Context of the app
     * @param wishIdList IDs of the products which we are adding to wish list
     */

    public static void addToWishList(Context context, List<String> wishIdList) {
        // Uses the same copy-before-modify rule as the single-id overload. Duplicate ids in
        // wishIdList collapse to one entry, and an empty list still rewrites the stored set.
        Set<String> wishSet = new HashSet<>(getPreferences(context).getStringSet("wish_list", new HashSet<>()));
        wishSet.addAll(wishIdList);
        AppLogger.i(TAG, "WishSet : " + wishSet.size());
        getPreferences(context).edit().putStringSet("wish_list", wishSet).commit();
    }

    /**
     * Provide details that part of wish list or not
     *
     * @param context   Context of the app
     * @param productId ID of the product which we are looking for in wish list
     * @return Boolean value with true or false considering product added to wishlist or not
     */

    public static boolean isPartOfWishSet(Context context, String productId) {
        // This is a read-only lookup, so the stored instance is used without copying.
        Set<String> wishSet = getPreferences(context).getStringSet("wish_list", new HashSet<>());
        return wishSet.contains(productId);

    }

    /**
     * Remove product from wish list stored in local storage
     *
     * @param context   Context of the app
     * @param productId ID of the product which we are removing from wish list
     * @return Boolean value with true or false considering product removed from wishlist or not
     */

    public static boolean removeFromWishSet(Context context, String productId) {
        // The set is written back even when productId was absent. The return value tells whether
        // it was present.
        Set<String> wishSet = new HashSet<>(getPreferences(context).getStringSet("wish_list", new HashSet<>()));
        boolean isRemoved = wishSet.remove(productId);
        getPreferences(context).edit().putStringSet("wish_list", wishSet).commit();
        return isRemoved;

    }

    /**
     * Add product to shopping cart with correct product information
     *
     * @param context  Context of the app
     * @param cartItem product details which we are adding to cart
     */

    public static void addToCart(Context context, CartItem cartItem) {
        Gson gson = new Gson();
        // A missing cart is read as "{}". Every cart method follows the same pattern: deserialize
        // the whole cart, change it, and store it back as one JSON string.
        String json = getPreferences(context).getString("SHOPPING_CART", "{}");
        ShoppingCart cart = gson.fromJson(json, ShoppingCart.class);
        cart.addItem(cartItem);
        AppLogger.i(TAG, "Cart : " + cart.toString());
        getPreferences(context).edit().putString("SHOPPING_CART", new Gson().toJson(cart)).commit();
        // The broadcast goes out only after the commit, so CART_UPDATE receivers that reload the
        // cart see the new contents.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CART_UPDATE"));
    }

    /**
     * Provide item contains in cart by their product id
     *
     * @param context   Context of the app
     * @param productId Product id which we want to compare in cart
     * @return Cart item with the given product id, or null if it is not in the cart
     */

    public static CartItem getCartItemByProductId(Context context, String productId) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("SHOPPING_CART", "{}");
        ShoppingCart cart = gson.fromJson(json, ShoppingCart.class);
        // Returns the first item whose productId matches.
        for (CartItem cartItem : cart.items) {
            if (cartItem.productId.equals(productId)) {
                return cartItem;
            }
        }

        // Callers must handle null when the product is not in the cart.
        return null;
    }

    /**
     * Provide details that product contains in cart or not
     *
     * @param context  Context of the app
     * @param cartItem product details which we are looking for in cart
     * @return Boolean value with true or false considering product added to cart or not
     */

    public static boolean isPartOfCart(Context context, CartItem cartItem) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("SHOPPING_CART", "{}");
        ShoppingCart cart = gson.fromJson(json, ShoppingCart.class);
        AppLogger.i(TAG, "Cart : " + cart.toString());
        // contains() relies on CartItem.equals. A match here can therefore differ from the
        // productId match used in getCartItemByProductId.
        return cart.items.contains(cartItem);

    }

    /**
     * Remove product from cart by reducing their quantity
     *
     * @param context  Context of the app
     * @param cartItem product details which we are removing from cart
     */

    public static void removeFromCart(Context context, CartItem cartItem) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("SHOPPING_CART", "{}");
        ShoppingCart cart = gson.fromJson(json, ShoppingCart.class);
        cart.removeItem(cartItem);
        AppLogger.i(TAG, "Cart : " + cart.toString());
        getPreferences(context).edit().putString("SHOPPING_CART", new Gson().toJson(cart)).commit();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CART_UPDATE"));
    }

    /**
     * Remove complete product details from cart
     *
     * @param context  Context of the app
     * @param cartItem product details which we are removing from cart
     */

    public static void removeItemFromCart(Context context, CartItem cartItem) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("SHOPPING_CART", "{}");
        ShoppingCart cart = gson.fromJson(json, ShoppingCart.class);
        cart.removeItemFromCart(cartItem);
        AppLogger.i(TAG, "Cart : " + cart.toString());
        getPreferences(context).edit().putString("SHOPPING_CART", new Gson().toJson(cart)).commit();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CART_UPDATE"));
    }

    /**
     * Remove all products from cart
     *
     * @param context Context of the app
     */

    public static void removeAllFromCartItem(Context context) {
        // Stores the same "{}" used as the read default, so a cleared cart reads exactly like one
        // never created.
        getPreferences(context).edit().putString("SHOPPING_CART", "{}").commit();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CART_UPDATE"));
    }

    public static int getCartItemCount(Context context) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("SHOPPING_CART", "{}");
        ShoppingCart cart = gson.fromJson(json, ShoppingCart.class);
        AppLogger.i(TAG, "Cart : " + cart.toString());
        // Returns the number of entries in the items array.
        return cart.getItems().length;

    }
}
