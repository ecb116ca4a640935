/*
 * Gson model that wraps a single DeliveryAddressModel under the JSON key "result"; the field is
 * null when the key is absent, and toString appends the base text.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class DeliveryAddressResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public DeliveryAddressModel result;

    @Override
    public String toString() {
        return "DeliveryAddressResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
