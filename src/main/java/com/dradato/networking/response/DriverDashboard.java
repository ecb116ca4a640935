/*
 * Gson model for the driver dashboard reply: a private result object, read through getResult, that
 * holds session, order, earning and count figures. Every figure inside Result is a String as the
 * JSON delivers it, so callers parse amounts and counts themselves. Result exposes only getters,
 * so within this class its values are set only by Gson deserialization.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverDashboard extends BaseResponse {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "DriverDashboard{" +
                "result='" + result + '\'' +
                "} " + super.toString();
    }


    /**
     * Each getter returns the raw string or null, with no parsing or defaults, so an empty or
     * missing value reaches the caller unchanged.
     */
    public class Result {

        @SerializedName("currentSessionStart")
        @Expose
        private String currentSessionStart;
        @SerializedName("orderId")
        @Expose
        private String orderId;
        /**
         * The money and count fields below are Strings, so arithmetic needs parsing first, and a
         * null or non-numeric value makes that parsing throw.
         */
        @SerializedName("totalDeposit")
        @Expose
        private String totalDeposit;
        @SerializedName("totalNormalDelivery")
        @Expose
        private String totalNormalDelivery;
        @SerializedName("totalNormalEarning")
        @Expose
        private String totalNormalEarning;
        @SerializedName("totalSalesDelivery")
        @Expose
        private String totalSalesDelivery;
        @SerializedName("totalSalesEarning")
        @Expose
        private String totalSalesEarning;
        /**
         * collectorDeliveryAmount and collectorSalesAmount are kept apart from the totalNormal and
         * totalSales pairs; each has its own getter, and none is derived from another here.
         */
        @SerializedName("collectorDeliveryAmount")
        @Expose
        private String collectorDeliveryAmount;
        @SerializedName("collectorSalesAmount")
        @Expose
        private String collectorSalesAmount;
        @SerializedName("totalUpcoming")
        @Expose
        private String totalUpcoming;
        @SerializedName("totalFeedbacks")
        @Expose
        private String totalFeedbacks;
        /**
         * A String rather than a boolean, so callers compare text; nothing here converts it.
         */
        @SerializedName("isVehicleExist")
        @Expose
        private String isVehicleExist;
        @SerializedName("vehicleType")
        @Expose
        private String vehicleType;

        public String getTotalDeposit() {
            return totalDeposit;
        }

        public String getTotalNormalDelivery() {
            return totalNormalDelivery;
        }

        public String getTotalNormalEarning() {
            return totalNormalEarning;
        }

        public String getTotalSalesDelivery() {
            return totalSalesDelivery;
        }

        public String getTotalSalesEarning() {
            return totalSalesEarning;
        }

        public String getCollectorDeliveryAmount() {
            return collectorDeliveryAmount;
        }

        public String getCollectorSalesAmount() {
            return collectorSalesAmount;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getCurrentSessionStart() {
            return currentSessionStart;
        }

        public String getTotalUpcoming() {
            return totalUpcoming;
        }

        public String getTotalFeedbacks() {
            return totalFeedbacks;
        }

        public String getVehicleType() {
            return vehicleType;
        }

        public String getIsVehicleExist() {
            return isVehicleExist;
        }

        /**
         * Lists all thirteen Result fields in declaration order, each in quotes, so a null prints
         * as 'null' between quotes.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "currentSessionStart='" + currentSessionStart + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", totalDeposit='" + totalDeposit + '\'' +
                    ", totalNormalDelivery='" + totalNormalDelivery + '\'' +
                    ", totalNormalEarning='" + totalNormalEarning + '\'' +
                    ", totalSalesDelivery='" + totalSalesDelivery + '\'' +
                    ", totalSalesEarning='" + totalSalesEarning + '\'' +
                    ", collectorDeliveryAmount='" + collectorDeliveryAmount + '\'' +
                    ", collectorSalesAmount='" + collectorSalesAmount + '\'' +
                    ", totalUpcoming='" + totalUpcoming + '\'' +
                    ", totalFeedbacks='" + totalFeedbacks + '\'' +
                    ", isVehicleExist='" + isVehicleExist + '\'' +
                    ", vehicleType='" + vehicleType + '\'' +
                    '}';
        }
    }

}
