/*
 * Holds one driver record mapped from JSON by Gson. Each field is bound to the JSON key named in
 * @SerializedName, and @Expose marks it for Gson instances that only handle exposed fields. A
 * nested estimate of distance and time sits under estimateTime, and toString prints every field
 * for logging.
 */
package com.dradato.mcompany.ui;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverDetails {

    @SerializedName("driverId")
    @Expose
    public String driverId;
    @SerializedName("companyId")
    @Expose
    public String companyId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("mobileNumber")
    @Expose
    public String mobileNumber;
    @SerializedName("emailId")
    @Expose
    public String emailId;
    @SerializedName("about")
    @Expose
    public String about;
    @SerializedName("dob")
    @Expose
    public String dob;
    @SerializedName("userImagePath")
    @Expose
    public String userImagePath;
    @SerializedName("lat")
    @Expose
    public String lat;

    /**
     * Non-static inner class holding the estimate object. distance is kept as text, while time is
     * parsed as a nullable Integer.
     */
    public class EstimateTime {
        @SerializedName("distance")
        @Expose
        public String distance;
        @SerializedName("time")
        @Expose
        public Integer time;

        @Override
        public String toString() {
            return "EstimateTime{" +
                    "distance='" + distance + '\'' +
                    ", time=" + time +
                    '}';
        }
    }

    @SerializedName("lng")
    @Expose
    public String lng;
    @SerializedName("idNumber")
    @Expose
    public String idNumber;
    @SerializedName("cardExpiry")
    @Expose
    public String cardExpiry;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("createdAt")
    @Expose
    public String createdAt;
    /**
     * Stays null when the JSON has no estimateTime object, and the outer toString then prints
     * "null" for it.
     */
    @SerializedName("estimateTime")
    @Expose
    public EstimateTime estimateTime;


    /**
     * Concatenates every field, including null ones, and delegates the estimate part to
     * EstimateTime.toString.
     */
    @Override
    public String toString() {
        return "DriverDetails{" +
                "driverId='" + driverId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", name='" + name + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", emailId='" + emailId + '\'' +
                ", about='" + about + '\'' +
                ", dob='" + dob + '\'' +
                ", userImagePath='" + userImagePath + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", cardExpiry='" + cardExpiry + '\'' +
                ", status='" + status + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", estimateTime=" + estimateTime +
                '}';
    }
}
