/*
 * Gson model for an order's state reply: its "result" object holds one array of state strings.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class OrderStateResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "OrderStateResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {
        /**
         * The JSON key "state" is bound to stateArray; for example {"result":{"state":["a","b"]}}
         * gives a stateArray of size 2.
         */
        @SerializedName("state")
        @Expose
        public List<String> stateArray;

        @Override
        public String toString() {
            return "Result{" +
                    "stateArray=" + stateArray +
                    '}';
        }
    }
}
