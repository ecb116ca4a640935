/*
 * Gson model for the version-check reply: the base response fields plus a result object holding
 * one isUpdated flag.
 */
package com.dradato.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class VersionUpdateResponse extends BaseResponse {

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

        @SerializedName("isUpdated")
        @Expose
        public Boolean isUpdated;

        @Override
        public String toString() {
            return "Result{" +
                    "address='" + isUpdated + '\'' +
                    '}';
        }
    }
}
