/*
 * Models a Gson-parsed reply whose "result" array becomes a list of Revenue entries. The list
 * stays null when the key is missing, and toString also appends BaseResponse's string.
 */
package com.dradato.networking.response.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.company.ui.Revenue;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class CompanyRevenueResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public List<Revenue> result = null;

    @Override
    public String toString() {
        return "CompanyRevenueResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
