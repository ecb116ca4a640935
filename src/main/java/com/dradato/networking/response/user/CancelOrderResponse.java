/*
 * Gson model for the reply to cancelling an order: its "result" object carries one value, the
 * seller's phone number as text.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class CancelOrderResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "CancelOrderResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    /**
     * Reads only sellerPhoneNumber from the result object; Gson ignores any other keys there.
     */
    public class Result {
        @SerializedName("sellerPhoneNumber")
        @Expose
        public String sellerPhoneNumber;

        @Override
        public String toString() {
            // Unlike the quoted fields in sibling models, the number is printed without quotes.
            return "Result{" +
                    "sellerPhoneNumber=" + sellerPhoneNumber +
                    '}';
        }
    }
}
