/*
 * Gson model for the checkout reply, whose result object carries a single url string alongside the
 * base response fields.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckoutResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "CheckoutResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {

        /**
         * Null when the reply omits url, so callers must check it before using it.
         */
        @SerializedName("url")
        @Expose
        public String url;

        @Override
        public String toString() {
            return "Result{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }
}
