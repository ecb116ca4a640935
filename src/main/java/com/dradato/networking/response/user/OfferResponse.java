/*
 * Gson model for an offer's detail reply: the "result" object carries the offer's id, titles and
 * image URL, plus a productListing array of SearchProduct items. Result repeats the four keys of
 * Offer rather than extending it, so a change to one class does not reach the other.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.user.SearchProduct;

import java.util.List;

public class OfferResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        // Leaves out BaseResponse's own toString, unlike most sibling responses.
        return "OfferResponse{" +
                "result=" + result +
                '}';
    }

    public class Result {
        @Expose
        @SerializedName("offerId")
        public String offerId;
        @Expose
        @SerializedName("title1")
        public String title1;
        @Expose
        @SerializedName("title2")
        public String title2;
        @Expose
        @SerializedName("imageUrl")
        public String imageUrl;
        /**
         * Null when productListing is absent; an empty JSON array gives an empty list.
         */
        @Expose
        @SerializedName("productListing")
        public List<SearchProduct> productListing;

        @Override
        public String toString() {
            // Prints the product list through List.toString, so each SearchProduct's own toString
            // appears inside brackets.
            return "Result{" +
                    "offerId='" + offerId + '\'' +
                    ", title1='" + title1 + '\'' +
                    ", title2='" + title2 + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", productListing=" + productListing +
                    '}';
        }
    }
}
