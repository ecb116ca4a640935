/*
 * Holds one product from a search response, with each JSON key mapped to a public field through
 * SerializedName. Expose marks every field for a Gson instance that skips unannotated fields.
 * toString lists every field in key='value' form.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchProduct {

    @Expose
    @SerializedName("productId")
    public String productId;

    @Expose
    @SerializedName("shopId")
    public String shopId;

    @Expose
    @SerializedName("productName")
    public String productName;

    /**
     * Product, delivery and discount prices are kept as strings, so they must be parsed before any
     * arithmetic or comparison.
     */
    @Expose
    @SerializedName("productPrice")
    public String productPrice;

    @Expose
    @SerializedName("deliveryPrice")
    public String deliveryPrice;

    @Expose
    @SerializedName("discountPrice")
    public String discountPrice;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("imageName")
    public String imageName;

    @Expose
    @SerializedName("currency")
    public String currency;

    @Expose
    @SerializedName("categoryId")
    public String categoryId;

    @Expose
    @SerializedName("categoryName")
    public String categoryName;

    /**
     * Rating and comment count are also strings and may be null if the response omits them.
     */
    @Expose
    @SerializedName("rating")
    public String rating;

    @Expose
    @SerializedName("totalComment")
    public String totalComment;

    @Override
    public String toString() {
        // Null fields print as 'null' inside quotes, the same as an actual "null" string.
        return "SearchProduct{" +
                "productId='" + productId + '\'' +
                ", shopId='" + shopId + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", deliveryPrice='" + deliveryPrice + '\'' +
                ", discountPrice='" + discountPrice + '\'' +
                ", description='" + description + '\'' +
                ", imageName='" + imageName + '\'' +
                ", currency='" + currency + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", rating='" + rating + '\'' +
                ", totalComment='" + totalComment + '\'' +
                '}';
    }
}
