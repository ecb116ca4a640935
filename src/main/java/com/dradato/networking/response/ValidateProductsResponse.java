/*
 * Models the Gson-parsed reply to a product validation request: a single Result holding
 * per-product Product entries and the order totals, all amounts kept as strings.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidateProductsResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result = null;

    @Override
    public String toString() {
        return "ValidateProductsResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {

        @SerializedName("productList")
        @Expose
        public List<Product> product_list = null;
        /**
         * The JSON key "totalProductPrice" fills totalPrice, while the key "totalPrice" fills
         * total below, so the Java names are shifted by one against the JSON names.
         */
        @SerializedName("totalProductPrice")
        @Expose
        public String totalPrice;
        @SerializedName("totalDeliveryPrice")
        @Expose
        public String totalDeliveryPrice;
        @SerializedName("totalPrice")
        @Expose
        public String total;
        @SerializedName("currency")
        @Expose
        public String currency;

        @Override
        public String toString() {
            return "Result{" +
                    "product_list=" + product_list +
                    ", totalPrice='" + totalPrice + '\'' +
                    ", totalDeliveryPrice='" + totalDeliveryPrice + '\'' +
                    ", total='" + total + '\'' +
                    ", currency='" + currency + '\'' +
                    '}';
        }
    }

    /**
     * One product line inside Result.product_list. quantity and availble stay strings, while
     * status is a Boolean that stays null when its key is missing.
     */
    public class Product {
        @SerializedName("productId")
        @Expose
        public String productId;
        @SerializedName("quantity")
        @Expose
        public String quantity;
        /**
         * Field and JSON key share the spelling "availble", so renaming either one alone stops
         * Gson from filling it.
         */
        @SerializedName("availble")
        @Expose
        public String availble;
        @SerializedName("status")
        @Expose
        public Boolean status;

        @Override
        public String toString() {
            return "Result{" +
                    "productId='" + productId + '\'' +
                    ", quantity='" + quantity + '\'' +
                    ", availble='" + availble + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

}
