/*
 * Gson model for driver history: result is a list of entries, each with start and end values and
 * the money earned, and is null when the key is absent.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriverHistoryResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public List<Result> result = null;

    @Override
    public String toString() {
        return "DriverHistoryResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {

        /**
         * These boxed Integers stay null when a key is missing, and the JSON number must fit in an
         * int; earnedMoney, by contrast, stays a String.
         */
        @SerializedName("startDateTime")
        @Expose
        public Integer startDateTime;
        @SerializedName("endDateTime")
        @Expose
        public Integer endDateTime;
        @SerializedName("earnedMoney")
        @Expose
        public String earnedMoney;

        @Override
        public String toString() {
            return "Result{" +
                    "startDateTime=" + startDateTime +
                    ", endDateTime=" + endDateTime +
                    ", earnedMoney='" + earnedMoney + '\'' +
                    '}';
        }
    }
}
