/*
 * Holds a seller's product listing. The JSON "result" key is an array, parsed into a list of inner
 * Result entries. Each entry has an enabled flag, id, name, description, quantity, price, currency
 * and image name, all as strings.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SellerProductsResponse extends BaseResponse {
    /**
     * A list rather than a single object; it stays null when the key is missing.
     */
    @SerializedName("result")
    @Expose
    public List<Result> result = null;

    @Override
    public String toString() {
        return "SellerProductsResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {

        /**
         * A string, not a boolean, so compare its text rather than testing it as a flag.
         */
        @SerializedName("isEnabled")
        @Expose
        public String isEnabled;
        @SerializedName("productId")
        @Expose
        public String productId;
        @SerializedName("productName")
        @Expose
        public String productName;
        @SerializedName("productDescription")
        @Expose
        public String productDescription;
        @SerializedName("productQuantity")
        @Expose
        public String productQuantity;
        @SerializedName("productPrice")
        @Expose
        public String productPrice;
        @SerializedName("currency")
        @Expose
        public String currency;
        /**
         * Read from the JSON key "image" into a field named imageName.
         */
        @SerializedName("image")
        @Expose
        public String imageName;

        /**
         * Labels the image value as imageName, so log text shows the field name rather than the
         * JSON key.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "isEnabled='" + isEnabled + '\'' +
                    ", productId='" + productId + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productDescription='" + productDescription + '\'' +
                    ", productQuantity='" + productQuantity + '\'' +
                    ", productPrice='" + productPrice + '\'' +
                    ", currency='" + currency + '\'' +
                    ", imageName='" + imageName + '\'' +
                    '}';
        }
    }

}
