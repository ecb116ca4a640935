/*
 * Gson model for a driver list reply whose JSON "result" array is bound to DriverDetails objects
 * from the company UI package; toString appends the base response text.
 */
package com.dradato.networking.response.mcompany;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.mcompany.ui.DriverDetails;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class ODriversResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public List<DriverDetails> result = null;

    @Override
    public String toString() {
        return "ODriversResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
