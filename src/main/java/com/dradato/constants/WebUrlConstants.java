/*
 * Constant interface holding a web base URL and relative page paths, each path carrying a data=app
 * query parameter.
 */
package com.dradato.constants;

public interface WebUrlConstants {
    String BASE_URL_WEB = "https://www.storefront.example/";
    String TNC = "term_and_conditions?data=app";
    String PRIVACY = "privacy_policy?data=app";
    String FAQ = "faq?data=app";
    String ABOUT_US = "about_us?data=app";

}
