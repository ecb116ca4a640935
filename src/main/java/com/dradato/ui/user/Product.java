/*
 * Gson model for one product record. Each public field is bound to the JSON key named in its
 * SerializedName, and Expose includes it when Gson is set to serialize only exposed fields. Every
 * value, price and rating included, is held as a string, so callers must parse numbers themselves.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("description")
    @Expose
    public String description;

    @SerializedName("categoryId")
    @Expose
    public String categoryId;

    @SerializedName("productPrice")
    @Expose
    public String productPrice;

    @SerializedName("productId")
    @Expose
    public String productId;

    @SerializedName("productName")
    @Expose
    public String productName;

    @SerializedName("categoryName")
    @Expose
    public String categoryName;

    @SerializedName("imageName")
    @Expose
    public String imageName;

    @SerializedName("currency")
    @Expose
    public String currency;

    @SerializedName("shopId")
    @Expose
    public String shopId;

    @SerializedName("rating")
    @Expose
    public String rating;


    @SerializedName("totalComment")
    @Expose
    public String totalComment;


    /**
     * Lists every field in a fixed order, starting with the id, name and price, with each value
     * quoted so that null and empty values stay distinguishable in logs.
     */
    @Override
    public String toString() {
        return "Product{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", currency='" + currency + '\'' +
                ", description='" + description + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", imageName='" + imageName + '\'' +
                ", shopId='" + shopId + '\'' +
                ", rating='" + rating + '\'' +
                ", totalComment='" + totalComment + '\'' +
                '}';
    }


}
