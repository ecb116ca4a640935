/*
 * Gson model for a company's driver list: the JSON "result" array becomes a list of Result
 * records, one per driver, with contact, identity and status fields all stored as strings.
 * AddUpdateDiverResponse also uses Result on its own for a single driver. Both the response and
 * Result implement Serializable, so they can be written with Java serialization.
 */
package com.dradato.networking.response.mcompany;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DriverListingResponse extends BaseResponse implements Serializable {
    @SerializedName("result")
    @Expose
    public List<Result> result;

    public class Result implements Serializable {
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
        /**
         * Dates such as dob, cardExpiry and createdAt keep the server's text, with no parsing or
         * format check.
         */
        @SerializedName("dob")
        @Expose
        public String dob;
        @SerializedName("userImagePath")
        @Expose
        public String userImagePath;
        @SerializedName("idNumber")
        @Expose
        public String idNumber;
        @SerializedName("cardExpiry")
        @Expose
        public String cardExpiry;
        /**
         * status and jobStatus are separate keys; both are stored as text and their values are not
         * checked here.
         */
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("createdAt")
        @Expose
        public String createdAt;
        @SerializedName("jobStatus")
        @Expose
        public String jobStatus;

        @Override
        public String toString() {
            return "Result{" +
                    "driverId='" + driverId + '\'' +
                    ", companyId='" + companyId + '\'' +
                    ", name='" + name + '\'' +
                    ", mobileNumber='" + mobileNumber + '\'' +
                    ", emailId='" + emailId + '\'' +
                    ", about='" + about + '\'' +
                    ", dob='" + dob + '\'' +
                    ", userImagePath='" + userImagePath + '\'' +
                    ", idNumber='" + idNumber + '\'' +
                    ", cardExpiry='" + cardExpiry + '\'' +
                    ", status='" + status + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", jobStatus='" + jobStatus + '\'' +
                    '}';
        }
    }

    /**
     * Prints the list through List.toString, which calls Result.toString on each element, then
     * appends BaseResponse's own text.
     */
    @Override
    public String toString() {
        return "DriverListingResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
