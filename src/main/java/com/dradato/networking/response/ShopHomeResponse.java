/*
 * Holds the shop home reply. "result" carries two section lists, one of product sections and one
 * of shop sections; each section has a title, type, order number and list of items. Product
 * sections hold typed Product entries, while shop sections hold untyped items. ShopList is also
 * reused by ShopHomeResponseNew.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.Product;

import java.util.List;

public class ShopHomeResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "ShopHomeResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class ProductList {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("type")
        @Expose
        public String type;
        /**
         * An Integer, so a missing "order" key leaves null rather than 0; unboxing it then throws.
         */
        @SerializedName("order")
        @Expose
        public Integer order;
        @SerializedName("list")
        @Expose
        public List<Product> list = null;

        @Override
        public String toString() {
            return "ProductList{" +
                    "title='" + title + '\'' +
                    ", type='" + type + '\'' +
                    ", order=" + order +
                    ", list=" + list +
                    '}';
        }
    }

    public class Result {
        @SerializedName("shopList")
        @Expose
        public List<ShopList> shopList = null;

        @SerializedName("productList")
        @Expose
        public List<ProductList> productList = null;

        /**
         * Prints only productList; shopList does not appear in the log text.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "productList=" + productList +
                    '}';
        }
    }

    public class ShopList {

        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("order")
        @Expose
        public Integer order;
        /**
         * With the element type left as a wildcard, Gson reads each item as a generic value: JSON
         * objects become maps and numbers become Doubles.
         */
        @SerializedName("list")
        @Expose
        public List<?> list = null;

        @Override
        public String toString() {
            return "ShopList{" +
                    "title='" + title + '\'' +
                    ", type='" + type + '\'' +
                    ", order=" + order +
                    ", list=" + list +
                    '}';
        }
    }

}
