/*
 * Gson model for a user's last order: the "result" object gives the order id, a list of state
 * strings and a status message.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class LastOrderResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "LastOrderResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {
        @SerializedName("orderId")
        @Expose
        public String orderId;
        /**
         * A JSON array of strings, so ["a","b"] becomes a two-element list; the order and meaning
         * of the entries come from the server and are not checked here.
         */
        @SerializedName("state")
        @Expose
        public List<String> state;
        @SerializedName("statusMessage")
        @Expose
        public String statusMessage;

        @Override
        public String toString() {
            // Quotes orderId and statusMessage but prints state with List.toString, so ["a","b"]
            // shows as [a, b].
            return "Result{" +
                    "orderId='" + orderId + '\'' +
                    ", state=" + state +
                    ", statusMessage='" + statusMessage + '\'' +
                    '}';
        }
    }
}
