/*
 * Models a home screen reply with banners, categories, shop sections and home product entries.
 * There are no Gson annotations, so parsing relies on the field names themselves as JSON keys. All
 * data sits in private fields read through getters, and Result and HomeProducts are static nested
 * classes whose final fields are set by their constructors. HomeProducts can also hold a nested
 * list of further HomeProducts, set through setHomeProducts, and SubCategoryResponse reuses
 * HomeProducts for its product list.
 */
package com.dradato.networking.response;

import com.dradato.ui.user.Category;
import com.dradato.ui.user.Slider;

import java.util.ArrayList;
import java.util.List;

public class ShopHomeResponseNew extends BaseResponse {
    /**
     * Six distinct int codes, 1 through 6, one per named item kind; a new kind needs a value not
     * already used here.
     */
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_SHOP = 3;
    public static final int TYPE_BANNER_LIST = 4;
    public static final int TYPE_CATEGORY_LIST = 5;
    public static final int TYPE_SHOPS_LIST = 6;
    private Result result;

    public Result getResult() {
        return result;
    }

    /**
     * Static, so it can be built with its constructor from anywhere without an enclosing response
     * instance.
     */
    public static class Result {
        private final List<Slider> banner;
        private final List<Category> categories;
        private final List<ShopHomeResponse.ShopList> shopList;
        private final List<HomeProducts> homeProducts;

        public Result(List<Slider> banner, List<Category> categories, List<ShopHomeResponse.ShopList> shopList, List<HomeProducts> homeProducts) {
            this.banner = banner;
            this.categories = categories;
            this.shopList = shopList;
            this.homeProducts = homeProducts;
        }

        public List<Slider> getBanner() {
            return banner;
        }

        public List<Category> getCategories() {
            return categories;
        }

        public List<ShopHomeResponse.ShopList> getShopList() {
            return shopList;
        }

        public List<HomeProducts> getHomeProducts() {
            return homeProducts;
        }

        public static class HomeProducts {
            private final String id;
            private final String type;
            private final String name;
            private final String link;
            private final String image;
            private final String price;
            private final String shopName;
            private final String currency;
            private final String discountPrice;

            /**
             * Starts null and is filled by setHomeProducts. As an unannotated field, it would also
             * map from a JSON key spelled "HomeProducts" with the capital H.
             */
            private ArrayList<HomeProducts> HomeProducts;

            public HomeProducts(String id, String type, String name, String link, String image, String price, String shopName, String currency, String discountPrice) {
                this.id = id;
                this.type = type;
                this.name = name;
                this.link = link;
                this.image = image;
                this.price = price;
                this.shopName = shopName;
                this.currency = currency;
                this.discountPrice = discountPrice;
            }

            /**
             * Copies the given list, so later changes to productsList do not reach this entry. A
             * null argument makes the ArrayList constructor throw NullPointerException.
             */
            public void setHomeProducts(ArrayList<HomeProducts> productsList) {
                HomeProducts = new ArrayList<>(productsList);
            }

            /**
             * Returns the stored list itself, not a copy; it is null until setHomeProducts has
             * run.
             */
            public ArrayList<HomeProducts> getHomeProducts() {
                return HomeProducts;
            }

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getName() {
                return name;
            }

            public String getLink() {
                return link;
            }

            public String getImage() {
                return image;
            }

            public String getPrice() {
                return price;
            }

            public String getShopName() {
                return shopName;
            }

            public String getCurrency() {
                return currency;
            }

            public String getDiscountPrice() {
                return discountPrice;
            }
        }

    }
}
