/*
 * Gson model for a reply whose result object carries one address string; toString appends the
 * BaseResponse fields via super.toString().
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddressResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public Result result;

    @Override
    public String toString() {
        return "AddressResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {

        /**
         * Null when the reply lacks the address key, since Gson leaves absent fields unset.
         */
        @SerializedName("address")
        @Expose
        public String address;

        @Override
        public String toString() {
            return "Result{" +
                    "address='" + address + '\'' +
                    '}';
        }
    }
}
