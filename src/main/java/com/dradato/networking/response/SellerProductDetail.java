/*
 * Holds the reply for one product as the seller sees it. The "result" object carries names and
 * descriptions with separate "Ar" variants, quantity, list and seller prices, category, status and
 * images, all as strings. toString on the response prints the nested Result and then the base
 * class text.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SellerProductDetail extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "SellerProductDetail{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {
        @SerializedName("productId")
        @Expose
        public String productId;
        @SerializedName("productName")
        @Expose
        public String productName;
        /**
         * Parallel to productName under its own key; productDescriptionAr pairs with
         * productDescription in the same way.
         */
        @SerializedName("productNameAr")
        @Expose
        public String productNameAr;
        @SerializedName("productReferenceNum")
        @Expose
        public String productReferenceNum;
        @SerializedName("productDescription")
        @Expose
        public String productDescription;
        @SerializedName("productDescriptionAr")
        @Expose
        public String productDescriptionAr;
        @SerializedName("productQuantity")
        @Expose
        public String productQuantity;
        @SerializedName("productPrice")
        @Expose
        public String productPrice;
        @SerializedName("category")
        @Expose
        public String category;
        @SerializedName("status")
        @Expose
        public String status;
        /**
         * Separate from productPrice; both are strings, and nothing here relates one to the other.
         */
        @SerializedName("sellerPrice")
        @Expose
        public String sellerPrice;
        /**
         * A single string as received, not split into entries.
         */
        @SerializedName("images")
        @Expose
        public String images;

        /**
         * Leaves out productNameAr and productDescriptionAr, so those two values never appear in
         * logged output.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "productId='" + productId + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productReferenceNum='" + productReferenceNum + '\'' +
                    ", productDescription='" + productDescription + '\'' +
                    ", productQuantity='" + productQuantity + '\'' +
                    ", productPrice='" + productPrice + '\'' +
                    ", category='" + category + '\'' +
                    ", status='" + status + '\'' +
                    ", sellerPrice='" + sellerPrice + '\'' +
                    ", images='" + images + '\'' +
                    '}';
        }
    }
}
