/*
 * Gson model for the reply to adding or updating a driver: the JSON "result" object is bound to
 * one DriverListingResponse.Result, the same type the driver listing uses for each entry.
 */
package com.dradato.networking.response.mcompany;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class AddUpdateDiverResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public DriverListingResponse.Result result;

    @Override
    public String toString() {
        return "AddUpdateDiverResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
