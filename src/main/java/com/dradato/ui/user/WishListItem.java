/*
 * Holds one wish list entry as Gson maps it from JSON, where each public field takes the key named
 * in its SerializedName and Expose keeps it for Gson setups that include only exposed fields.
 * Every value, price included, stays a String.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WishListItem {
    @SerializedName("productId")
    @Expose
    public String productId;
    @SerializedName("productName")
    @Expose
    public String productName;
    @SerializedName("shopId")
    @Expose
    public String shopId;
    @SerializedName("productPrice")
    @Expose
    public String productPrice;
    @SerializedName("currency")
    @Expose
    public String currency;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("categoryId")
    @Expose
    public String categoryId;
    @SerializedName("categoryName")
    @Expose
    public String categoryName;
    @SerializedName("imageName")
    @Expose
    public String imageName;

    /**
     * Prints every field in quotes for logging; a null field shows as null inside the quotes.
     */
    @Override
    public String toString() {
        return "WishListItem{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", shopId='" + shopId + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", currency='" + currency + '\'' +
                ", description='" + description + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", imageName='" + imageName + '\'' +
                '}';
    }
}
