/*
 * Holds the server base address and the relative endpoint names that the networking layer sends
 * requests to. They are grouped loosely by role: authentication and profile, seller shop and
 * orders, driver delivery and ratings, customer shopping and addresses, payment cards, and company
 * and manager administration. Every field of an interface is implicitly public, static and final,
 * and these String fields are compile-time constants. Their values are therefore inlined into each
 * class that reads them, so changing one calls for recompiling those classes, not just this file.
 */
package com.dradato.networking;

/**
 * Several differently named constants carry the same value, so two names can point at one
 * endpoint; changing one of such a pair leaves the other on the old path.
 */
public interface UrlConstants {

    /**
     * Ends with a slash, so plain concatenation with a relative name, for example BASE_URL +
     * SEND_OTP, gives a path ending in api/10/send_otp with no doubled or missing separator.
     */
    String BASE_URL = "https://www.marketplace.example/api/10/";
    String SEND_OTP = "send_otp";
    String VERIFY_OTP = "verify_otp";
    String SELLER_REGISTRATION = "seller_registration";
    String DRIVER_REGISTRATION = "driver_registration";
    String EDIT_PROFILE = "edit_profile";
    String GET_PROFILE = "get_user_profile";
    String SHOP_DETAILS = "shop_details";
    String SELLER_CREATE_SHOP = "create_shop";
    String SELLER_GET_SHOP = "get_shop";
    String SELLER_EDIT_SHOP = "edit_shop";
    String SELLER_SHOP_CATEGORY = "product_categories";
    String SELLER_ADD_PRODUCT = "add_product";
    String SELLER_EDIT_PRODUCT = "edit_product";
    String SELLER_DELETE_IMAGE = "delete_image";
    String SELLER_DELETE_PRODUCT = "delete_product";
    String SELLER_PRODUCT_LISTING = "product_listing";
    String SELLER_CHANGE_PRODUCT_STATUS = "change_product_status";
    String SELLER_DASHBOARD = "seller_dashboard";
    String SELLER_ORDER_LISTING = "seller_orders";
    /**
     * Maps to seller_order_detail, which differs from DRIVER_ORDER_DETAIL (driver_order_details)
     * and from both user order-detail constants; each role has its own path.
     */
    String SELLER_ORDER_DETAILS = "seller_order_detail";
    String SELLER_MAKE_ORDER_READY = "order_ready";
    String SELLER_CANCEL_ORDER = "order_cancel";
    String SELLER_REVIEWS = "seller_reviews";
    String SELLER_PRODUCT_DETAIL = "product_details";
    String DRIVER_DASHBOARD = "driver_dashboard";
    String DRIVER_CURRENT_LOCATION = "driver_current_location";
    String DRIVER_ORDER_DETAIL = "driver_order_details";
    String DRIVER_UPCOMING_ORDER = "driver_upcoming_order";
    String DRIVER_ACCEPT_DELIVERY = "driver_accept_delivery";
    String DRIVER_OUT_FOR_DELIVERY = "driver_out_for_delivery";
    String DRIVER_ORDER_DELIVERED = "order_delivered";
    String DRIVER_HISTORY = "driver_history";
    String RATING_SENDER_TO_DRIVER = "sender_to_driver_rating";
    String RATING_RECEIVER_TO_DRIVER = "receiver_to_driver_rating";
    String RATING_DRIVER_TO_RECEIVER = "driver_to_receiver_rating";
    String RATING_DRIVER_TO_SENDER = "driver_to_sender_rating";
    String DRIVER_ORDER = "driver_order_listing";
    String DRIVER_STATUS_CHANGE = "driver_status_change";
    String USER_SHOP_HOME = "shop_home";
    String USER_SHOP_HOME_CATEGORY = "get_categories";
    String UPDATE_VEHICLE_TYPE = "update_vehicle_type";
    String USER_SHOP_HOME_BANNER = "home_banner";
    String USER_SHOP_PRODUCTS = "shop_products";
    String USER_GET_PRODUCT_DETAILS = "shop_product_details";
    String USER_ADD_TO_CART = "add_to_cart";
    String USER_GET_CART = "get_cart_listing";
    String USER_GET_DELIVERY_ADDRESS = "get_delivery_address";
    String USER_EDIT_DELIVERY_ADDRESS = "edit_address";
    String USER_DELETE_DELIVERY_ADDRESS = "delete_address";
    String USER_SET_DEF_DELIVERY_ADDRESS = "set_default_address";
    String USER_REMOVE_FROM_CART = "remove_from_cart";
    String USER_GET_TAGS = "get_tags";
    String USER_SEND_ORDER_LISTING = "user_order_send_listing";
    String USER_RECEIVE_ORDER_LISTING = "user_order_receive_listing";
    String USER_GET_DELIVERY_LAT_LNG = "get_delivery_lat_lng";
    String USER_VALIDATE_QUANTITY = "validate_quantity";
    /**
     * Same value as CHECKOUT below, so both names reach the one checkout endpoint.
     */
    String USER_CHECKOUT = "checkout";
    String GET_PAYMENT_TYPE = "get_payment_gateway";
    String CHECKOUT = "checkout";
    /**
     * USER_ORDER_DETAILS and USER_ORDER_DETAIL differ by one letter but map to different paths,
     * order_details and user_order_details; pick by value, not by name.
     */
    String USER_ORDER_DETAILS = "order_details";
    String USER_ORDER_DETAIL = "user_order_details";
    String GET_NEARBY_DRIVERS = "get_nearby_driver_new";
    /**
     * Shares all_shops with USER_VIEW_ALL_SHOPS.
     */
    String USER_ALL_SHOPS = "all_shops";
    String USER_CANCEL_ORDER = "cancel_order";
    String USER_ORDER_LISTING = "user_order_listing";
    String USER_MOVE_TO_WISH_LIST = "move_to_wishlist";
    String USER_WISH_LIST = "user_wishlist";
    String USER_ADD_DELIVERY_ADDRESS = "add_address";
    String USER_ACCEPT_DELIVERY = "accept_delivery";
    String USER_REJECT_DELIVERY = "reject_delivery";
    String USER_REMOVE_FROM_WISH_LIST = "remove_wishlist";
    String USER_ADD_TO_WISH_LIST = "add_wishlist";
    String USER_SHOP_HOME_NEW = "shop_home_new";
    String USER_VIEW_ALL_PRODUCTS = "all_products";
    String USER_GET_DELIVERY_LAT_LNG_VERIFY = "get_delivery_lat_lng_verify";
    String USER_VIEW_ALL_SHOPS = "all_shops";
    String USER_CATEGORY_PRODUCT = "category_products";
    /**
     * USER_GET_ALL_DELIVERY_ADDRESS and USER_ADDRESS_LISTING both map to address_listing, while
     * USER_GET_DELIVERY_ADDRESS above uses the separate get_delivery_address path.
     */
    String USER_GET_ALL_DELIVERY_ADDRESS = "address_listing";
    String USER_ADDRESS_LISTING = "address_listing";
    String ADD_CARD = "save_payment_card";
    String DELETE_PAYMENT_CARD = "delete_payment_card";
    String GET_PAYMENT_CARD = "get_payment_card";
    String CARD_LIST = "payment_card_list";
    String LAST_ORDER_STATUS = "last_order_status";
    String USER_GET_SUB_CATEGORIES = "get_sub_categories";

    String SET_ORDER = "set_order";

    String SEARCH_PRODUCT = "search_products";
    String SEARCH_FILTER = "search_filter";

    /**
     * Company-level administration paths; the COMP_M_ names, starting at COMP_M_DASHBOARD, use
     * manager-scoped paths such as manager_dashboard and drivers.
     */
    String COMP_DASHBOARD = "company_dashboard";
    String COMP_REVENUE = "company_revenue";
    String COMP_DET = "company_details";
    String COMP_DET_UPDATE = "edit_company_details";
    String COMP_MGR_LIST = "managers";
    String COMP_ADD_MGR = "add_manager";
    String COMP_EDIT_MGR = "edit_manager";
    String COMP_CHANGE_STATUS_MGR = "manager_change_status";
    String COMP_DEL_MGR = "delete_manager";
    String COMP_M_DASHBOARD = "manager_dashboard";
    String COMP_M_DRIVER_LIST = "drivers";
    String COMP_M_DRIVER_ACTIVITY = "get_driver_orders";
    String COMP_M_ADD_DRIVER = "add_driver";
    String COMP_M_EDIT_DRIVER = "edit_driver";
    /**
     * driver_change_status here differs from DRIVER_STATUS_CHANGE (driver_status_change), because
     * the word order in the path is reversed.
     */
    String COMP_M_CHANGE_STATUS_DRIVER = "driver_change_status";
    String COMP_M_DEL_DRIVER = "delete_driver";
    String COMP_M_SET_DRIVER = "set_driver_for_order";
    String COMP_M_GET_UPCOMING_LIST = "get_order_driver_listing";

    String CHANGE_DEVICE_TOKEN = "change_device_token";

    String GET_PRODUCT_REVIEWS_AND_RATINGS = "shop_product_comments";
    String NOTIFICATION="user_notification";

    String ADDRESS = "get_address";
    String ORDER_STATE="order_state";
    String SIGN_OUT = "user_signout";
    String VERSION_UPDATE = "verify_current_version";
    String SEEN_ORDER = "seen_order";
    /**
     * Shares review_product with PRODUCT_REVIEW further down.
     */
    String REVIEW_ORDER = "review_product";
    String OFFER_DETAILS = "offer_details";
    /**
     * Three separate cancellation paths, one per party to a delivery (driver, sender, receiver),
     * unlike USER_CANCEL_ORDER and SELLER_CANCEL_ORDER, which map to cancel_order and
     * order_cancel.
     */
    String CANCEL_DRIVER_DELIVERY="cancel_driver_delivery";
    String CANCEL_SENDER_DELIVERY="cancel_sender_delivery";
    String CANCEL_RECEIVER_DELIVERY="cancel_receiver_delivery";
    String REPORT_BLACK_LIST="report_blacklist";
    String REPORT_RECEIVER_BLACKLIST="report_receiver_blacklist";
    String PRODUCT_REVIEW="review_product";
    String LOGGING = "make_log";
    String WTU="write_to_us";
}
