/*
 * Models a Gson-parsed reply whose "result" object is a single manager record, reusing
 * ManagerListingResponse.Result so it has the same fields as one entry of the manager list.
 */
package com.dradato.networking.response.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class AddUpdateMgrResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public ManagerListingResponse.Result result;

    @Override
    public String toString() {
        return "AddUpdateMgrResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
