/*
 * Gson model for a seller's order list: the JSON "result" array becomes a list of SellerOrder
 * entries, or null if absent; toString prints the list and then the base response text.
 */
package com.dradato.networking.response.seller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.seller.SellerOrder;

import java.util.List;

public class SellerOrdersResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public List<SellerOrder> result;

    @Override
    public String toString() {
        return "SellerOrdersResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
