/*
 * Holds one order's detail reply. "result" carries ids, price totals, currency, order time,
 * delivery location and address parts, plus the ordered products. Products arrive as a list of
 * lists of the inner Product type, so a caller walks two levels to reach each line. Every value,
 * including prices and quantities, is kept as the string received. toString on the response prints
 * the nested Result, whose text includes each Product, followed by the base class text.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UOrderDetailResponse extends BaseResponse {
    /**
     * Null when the reply has no "result" object; every order field is reached through it.
     */
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "UOrderDetailResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    /**
     * A separate class from com.dradato.ui.user.Product that holds a single order line.
     */
    public class Product {
        @SerializedName("productId")
        @Expose
        public String productId;
        @SerializedName("productName")
        @Expose
        public String productName;
        @SerializedName("shopId")
        @Expose
        public String shopId;
        @SerializedName("shopName")
        @Expose
        public String shopName;
        @SerializedName("price")
        @Expose
        public String price;
        @SerializedName("currency")
        @Expose
        public String currency;
        @SerializedName("quantity")
        @Expose
        public String quantity;
        @SerializedName("productImage")
        @Expose
        public String productImage;

        @Override
        public String toString() {
            return "Product{" +
                    "productId='" + productId + '\'' +
                    ", productName='" + productName + '\'' +
                    ", shopId='" + shopId + '\'' +
                    ", shopName='" + shopName + '\'' +
                    ", price='" + price + '\'' +
                    ", currency='" + currency + '\'' +
                    ", quantity='" + quantity + '\'' +
                    ", productImage='" + productImage + '\'' +
                    '}';
        }
    }

    public class Result {
        @SerializedName("orderId")
        @Expose
        public String orderId;
        @SerializedName("displayOrderId")
        @Expose
        public String displayOrderId;
        /**
         * Take care with the names: this field totalPrice is read from the key
         * "totalProductPrice", while the key "totalPrice" feeds the field total below.
         */
        @SerializedName("totalProductPrice")
        @Expose
        public String totalPrice;
        /**
         * Holds the JSON "totalPrice" value; see the note on totalPrice above.
         */
        @SerializedName("totalPrice")
        @Expose
        public String total;
        @SerializedName("totalDeliveryPrice")
        @Expose
        public String totalDeliveryPrice;
        @SerializedName("currency")
        @Expose
        public String currency;
        @SerializedName("orderTime")
        @Expose
        public String orderTime;
        @SerializedName("lat")
        @Expose
        public String lat;
        @SerializedName("lng")
        @Expose
        public String lng;
        @SerializedName("address")
        @Expose
        public String address;
        @SerializedName("buildingNum")
        @Expose
        public String buildingNum;
        @SerializedName("zone")
        @Expose
        public String zone;
        @SerializedName("street")
        @Expose
        public String street;
        /**
         * Nested lists: the outer list holds groups, and each inner list holds Product entries.
         * For example, [[p1, p2], [p3]] yields three lines in two groups. The field is null when
         * the key is absent.
         */
        @SerializedName("products")
        @Expose
        public List<List<Product>> products = null;

        /**
         * Prints totalPrice, which holds the "totalProductPrice" value, but not total, so the JSON
         * "totalPrice" value does not appear in logged output.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "orderId='" + orderId + '\'' +
                    ", displayOrderId='" + displayOrderId + '\'' +
                    ", totalPrice='" + totalPrice + '\'' +
                    ", totalDeliveryPrice='" + totalDeliveryPrice + '\'' +
                    ", currency='" + currency + '\'' +
                    ", orderTime='" + orderTime + '\'' +
                    ", lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    ", address='" + address + '\'' +
                    ", buildingNum='" + buildingNum + '\'' +
                    ", zone='" + zone + '\'' +
                    ", street='" + street + '\'' +
                    ", products=" + products +
                    '}';
        }
    }

}
