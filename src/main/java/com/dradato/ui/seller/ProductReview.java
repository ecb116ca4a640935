/*
 * Gson model of one product rating with its comment; each of its six fields is a String mapped to
 * a JSON name of the same spelling.
 */
package com.dradato.ui.seller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductReview {
    @SerializedName("productId")
    @Expose
    public String productId;
    @SerializedName("rating")
    @Expose
    public String rating;
    @SerializedName("comment")
    @Expose
    public String comment;
    @SerializedName("createdAt")
    @Expose
    public String createdAt;
    @SerializedName("imagePath")
    @Expose
    public String imagePath;
    @SerializedName("reviewName")
    @Expose
    public String reviewName;

    @Override
    public String toString() {
        return "ProductReview{" +
                "productId='" + productId + '\'' +
                ", rating='" + rating + '\'' +
                ", comment='" + comment + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", reviewName='" + reviewName + '\'' +
                '}';
    }
}
