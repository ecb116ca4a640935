/*
 * Gson model for the list of payment types: the JSON "result" array of strings is bound to
 * paymentTypeList, and toString leaves out BaseResponse's own text.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class PaymentTypeResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public List<String> paymentTypeList;

    @Override
    public String toString() {
        return "PaymentTypeResponse{" +
                "paymentTypeList=" + paymentTypeList +
                '}';
    }
}
