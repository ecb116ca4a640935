/*
 * Shared string and number constants, kept in an interface so that other classes can import them
 * statically, as ProductUtils does with EMPTY_TEXT and SPACE_TEXT. Most values are plain text,
 * some written in upper case and some in lower case, alongside separators and a device type. Every
 * field is a compile-time constant, so the compiler copies its value into each class that uses it,
 * and changing a value means rebuilding those classes too.
 */
package com.dradato.utils;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers written on each
 * line add nothing.
 */
public interface ConfigUtils {
    public static final String UNDERSCORE_TEXT = "_";
    public static final String SPACE_TEXT = " ";
    public static final String EMPTY_TEXT = "";
    /**
     * Differs from USER_ID only by the trailing underscore, so the two are distinct strings.
     */
    public static final String USER_ID_ = "USER_ID_";
    public static final String ADDRESS = "ADDRESS";
    public static final String STREET = "STREET";
    public static final String BUILDING_NO = "BUILDING_NO";
    public static final String ZONE = "ZONE";
    public static final String USER_NAME = "USER_NAME";
    public static final String EMAIL = "EMAIL";
    public static final String MOBILE_NO = "MOBILE_NO";
    public static final String PROFILE_PIC = "PROFILE_PIC";
    public static final String USER_DOB = "USER_DOB";
    public static final String USER_LAT = "USER_LAT";
    public static final String USER_LONG = "USER_LONG";
    public static final String USER_CARD_EXP = "USER_CARD_EXP";
    public static final String ABOUT_USER = "ABOUT_USER";
    public static final String COMPANY_ID = "COMPANY_ID";
    public static final String COMPANY_NAME = "COMPANY_NAME";
    public static final String IS_SHOP_CREATED = "IS_SHOP_CREATED";
    public static final String DRIVER_SERVING_ORDER = "DRIVER_SERVING_ORDER";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String USER_LOGIN = "app_user_login";
    /**
     * Holds the same value as NAME, so the two compare equal and either can stand for the other
     * wherever the string is matched.
     */
    public static final String SHOP_NAME = "name";
    public static final String SHOP_ID = "SHOP_ID";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String DEVICE_UNIQUE_ID = "device_unique_id";
    public static final String IS_DRIVER_SERVICE = "IS_DRIVER_SERVICE";
    public static final String DRIVER_ORDER_ID_IN_PROCESS = "DRIVER_ORDER_ID_IN_PROCESS";
    /**
     * The constant's name and its value differ here, so lookups by value must use the value and
     * not the constant's name.
     */
    public static final String CART_UPDATE_FILTER = "CART_UPDATE";
    public static final String DEEP_LINKING = "deep_linking";

    /**
     * These differ from USER_LAT and USER_LONG by the doubled underscore, and the second also by
     * its shorter suffix, so they are separate strings.
     */
    public static final String USER__LAT = "USER__LAT";
    public static final String USER__LNG = "USER__LNG";

    public static final String USER_ID = "USER_ID";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    public static final String PRODUCT_TYPE = "productType";

    public static final String PRODUCT = "product";

    public static final String NOTIFICATION = "notification";
    public static final String TUTORIAL_SCREEN = "tutorial_screen";
    public static final String LANGUAGE = "language";
    public static final String LANGUAGE_SELECTED = "language_selected";
    public static final String SHOPPING_CART = "SHOPPING_CART";
    public static final String CART_SET = "cart_set";
    public static final String WISH_LIST_SET = "wish_list";
    public static final String CATEGORY = "category";
    public static final String SHOP = "shop";
    public static final String USER_PRODUCTS_LIST_SORT = "USER_PRODUCTS_LIST_SORT";
    public static final String USER_ORDER_SORT = "USER_ORDER_SORT";
    public static final String SELLER_PRODUCTS_SORT = "SELLER_PRODUCTS_SORT";
    public static final String SELLER_MANAGE_ORDER_SORT = "SELLER_MANAGE_ORDER_SORT";

    public static final String APP_VERSION = "3.0.1";
    public static final String DEVICE_TYPE = "android";
    public static final String NAME = "name";

    public static final String PRIVACY_POLICY_LINK = "https://www.storefront.example/privacy_policy?data=app";
    public static final String TEAMS_AND_CONDITION_LINK = "https://www.storefront.example/term_and_conditions?data=app";

    /**
     * The only constant here that is not a string.
     */
    public static final int APP_CODE = 42;

}
