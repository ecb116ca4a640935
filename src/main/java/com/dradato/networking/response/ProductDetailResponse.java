/*
 * Holds the parsed product detail reply. Gson maps the "result" key onto the inner Result, which
 * carries one product with its shop, category, prices, comments, tags, related products and
 * variant data. Result is a non-static inner class, so each instance is tied to an enclosing
 * ProductDetailResponse. The two toString methods chain, so logging the response prints every
 * product field followed by the base class text.
 */
package com.dradato.networking.response;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.user.Tag;
import com.dradato.ui.user.CommentModel;
import com.dradato.ui.user.Product;

import java.util.List;

public class ProductDetailResponse extends BaseResponse {

    /**
     * Null when the reply has no "result" object; callers reach every product field through it, so
     * check it first.
     */
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "ProductDetailResponse{" +
                "Result='" + result + '\'' +
                "} " + super.toString();
    }


    public class Result {

        @SerializedName("productId")
        @Expose
        public String productId;
        @SerializedName("productName")
        @Expose
        public String productName;

        @SerializedName("productReferenceNum")
        @Expose
        public String productReferenceNum;
        @SerializedName("productDescription")
        @Expose
        public String productDescription;
        @SerializedName("productQuantity")
        @Expose
        public String productQuantity;
        /**
         * Unlike productQuantity, which stays a String, this is an int read from the JSON key
         * "maxQuantity". The field name and the key differ, so renaming the key means editing the
         * annotation, not the field.
         */
        @SerializedName("maxQuantity")
        @Expose
        public int productQuantityMax = 10;
        @SerializedName("productPrice")
        @Expose
        public String productPrice;
        @SerializedName("currency")
        @Expose
        public String currency;
        @SerializedName("categoryId")
        @Expose
        public String categoryId;
        @SerializedName("categoryName")
        @Expose
        public String categoryName;
        /**
         * Replaced by the parsed list only when "comments" is present; otherwise it stays null, so
         * check before iterating.
         */
        @SerializedName("comments")
        @Expose
        public List<CommentModel> comments = null;
        /**
         * Kept as the single string delivered; nothing here splits it into separate image entries.
         */
        @SerializedName("images")
        @Expose
        public String images;
        @SerializedName("shopId")
        @Expose
        public String shopId;
        @SerializedName("remaining")
        @Expose
        public String remaining;
        /**
         * Held as a raw Gson JsonObject tree, so variant keys are looked up at run time rather
         * than mapped to fields.
         */
        @SerializedName("variant")
        @Expose
        public JsonObject variant;

        @SerializedName("shopName")
        @Expose
        public String shopName;
        @SerializedName("productIdentityNumber")
        @Expose
        public String productIdentityNumber;
        @SerializedName("relatedProducts")
        @Expose
        public List<Product> relatedProducts;

        /**
         * The JSON key is "tags", while the field is tagsList.
         */
        @SerializedName("tags")
        @Expose
        public List<Tag> tagsList;
        @SerializedName("productDescriptionArabic")
        @Expose
        public String productDescriptionArabic;
        /**
         * An int, while rating and the prices are Strings; a missing key leaves 0.
         */
        @SerializedName("totalComments")
        @Expose
        public int totalComments;
        @SerializedName("rating")
        @Expose
        public String rating;
        @SerializedName("discountPrice")
        @Expose
        public String discountPrice;

        /**
         * Prints every mapped field. totalComments is wrapped in quotes like the string fields
         * even though it is an int, so log text does not show its type.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "productId='" + productId + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productReferenceNum='" + productReferenceNum + '\'' +
                    ", productDescription='" + productDescription + '\'' +
                    ", productQuantity='" + productQuantity + '\'' +
                    ", productQuantityMax=" + productQuantityMax +
                    ", productPrice='" + productPrice + '\'' +
                    ", currency='" + currency + '\'' +
                    ", categoryId='" + categoryId + '\'' +
                    ", categoryName='" + categoryName + '\'' +
                    ", images='" + images + '\'' +
                    ", shopId='" + shopId + '\'' +
                    ", remaining='" + remaining + '\'' +
                    ", variant=" + variant +
                    ", shopName='" + shopName + '\'' +
                    ", productIdentityNumber='" + productIdentityNumber + '\'' +
                    ", relatedProducts=" + relatedProducts +
                    ", comments=" + comments +
                    ", tagsList=" + tagsList +
                    ", productDescriptionArabic='" + productDescriptionArabic + '\'' +
                    ", totalComments='" + totalComments + '\'' +
                    ", rating='" + rating + '\'' +
                    ", discountPrice='" + discountPrice + '\'' +
                    '}';
        }
    }
}
