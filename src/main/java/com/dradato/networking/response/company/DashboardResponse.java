/*
 * Models the Gson-parsed dashboard summary: one Result with today's delivery count and revenue,
 * online and total driver counts, feedback count and manager count.
 */
package com.dradato.networking.response.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

public class DashboardResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public Result result;

    /**
     * Every figure is a String, so callers must parse it before arithmetic or comparison; compared
     * as text, "10" sorts before "9". A missing key leaves its field null.
     */
    public class Result {
        @SerializedName("todayTotalDeliveries")
        @Expose
        public String todayTotalDeliveries;
        @SerializedName("onlineDriver")
        @Expose
        public String onlineDriver;
        @SerializedName("allDriver")
        @Expose
        public String allDriver;
        @SerializedName("todayRevenue")
        @Expose
        public String todayRevenue;
        @SerializedName("driverFeedbacks")
        @Expose
        public String driverFeedbacks;
        @SerializedName("managersCount")
        @Expose
        public String managersCount;

        @Override
        public String toString() {
            return "Result{" +
                    "todayTotalDeliveries='" + todayTotalDeliveries + '\'' +
                    ", onlineDriver='" + onlineDriver + '\'' +
                    ", allDriver='" + allDriver + '\'' +
                    ", todayRevenue='" + todayRevenue + '\'' +
                    ", driverFeedbacks='" + driverFeedbacks + '\'' +
                    ", managersCount='" + managersCount + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Nests Result's own string inside and then appends the base class's string after the
        // closing brace.
        return "DashboardResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
