/*
 * Gson model for one seller order's details: the JSON "result" is a single object, not an array,
 * and is bound to one SellerOrderDetail; toString appends the base response text.
 */
package com.dradato.networking.response.seller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.seller.SellerOrderDetail;

public class SellerOrderDetailResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public SellerOrderDetail result;

    @Override
    public String toString() {
        return "SellerOrderDetailResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
