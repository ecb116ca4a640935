/*
 * Gson model for the add-address reply: the base response fields plus the created address as one
 * DAddress object under the result key.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.DAddress;

public class AddAddressResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public DAddress result;

    @Override
    public String toString() {
        return "AddAddressResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
