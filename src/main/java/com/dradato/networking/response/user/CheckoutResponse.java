/*
 * Gson model for the checkout reply: its "result" object holds a single url string.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class CheckoutResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        // Prints only result and, unlike most sibling responses, does not append BaseResponse's
        // own toString.
        return "CheckoutResponse{" +
                "result=" + result +
                '}';
    }

    public class Result {
        /**
         * Stored as received; the URL is not parsed or validated here.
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
