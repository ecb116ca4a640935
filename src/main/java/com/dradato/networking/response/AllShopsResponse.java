/*
 * Gson model for a shop list reply; result maps the JSON result array to Shop objects and stays
 * null if that key is missing.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.Shop;

import java.util.List;

public class AllShopsResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public List<Shop> result = null;

    @Override
    public String toString() {
        return "AllShopsResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
