/*
 * Gson model for a product review reply: the JSON "result" array becomes a list of ProductReview
 * objects, or null if the key is absent; toString adds the base response's text.
 */
package com.dradato.networking.response.seller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.seller.ProductReview;

import java.util.List;

public class ProductReviewResponse extends BaseResponse {
    @Expose
    @SerializedName("result")
    public List<ProductReview> result;

    @Override
    public String toString() {
        return "ProductReviewResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
