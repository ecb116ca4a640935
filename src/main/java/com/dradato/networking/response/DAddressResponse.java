/*
 * Gson model for an address list reply; result holds the JSON result array as DAddress objects and
 * is left null when the key is missing.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.DAddress;

import java.util.List;

public class DAddressResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public List<DAddress> result;

    @Override
    public String toString() {
        return "DAddressResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
