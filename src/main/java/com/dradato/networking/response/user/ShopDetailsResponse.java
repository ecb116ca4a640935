/*
 * Gson model for a shop page: "result" holds a details object plus arrays of categories and
 * products. Details carries the shop's numeric id, its name and description, location fields as
 * text and an images value, which is one string rather than a list. Result has no toString of its
 * own, so ShopDetailsResponse.toString prints it in Object's default form of class name and hash.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.user.Category;
import com.dradato.ui.user.Product;

import java.util.List;

public class ShopDetailsResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "ShopDetailsResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Details {
        /**
         * The only numeric field in these models; it stays 0 when the key is missing.
         */
        @SerializedName("shopNumId")
        @Expose
        public int shopNumId;
        @SerializedName("shopName")
        @Expose
        public String shopName;
        @SerializedName("shopDescription")
        @Expose
        public String shopDescription;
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
         * A single string, so a JSON array under "images" does not fit this field and Gson throws
         * when parsing the reply.
         */
        @SerializedName("images")
        @Expose
        public String images;

        @Override
        public String toString() {
            // Prints every field except shopNumId.
            return "Details{" +
                    "shopName='" + shopName + '\'' +
                    ", shopDescription='" + shopDescription + '\'' +
                    ", lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    ", address='" + address + '\'' +
                    ", buildingNum='" + buildingNum + '\'' +
                    ", zone='" + zone + '\'' +
                    ", street='" + street + '\'' +
                    ", images='" + images + '\'' +
                    '}';
        }
    }

    public class Result {
        @SerializedName("details")
        @Expose
        public Details details;
        /**
         * Both lists start null and stay null when their keys are absent.
         */
        @SerializedName("categories")
        @Expose
        public List<Category> categories = null;
        @SerializedName("products")
        @Expose
        public List<Product> products = null;
    }
}
