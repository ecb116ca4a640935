/*
 * Holds the parsed user profile reply. Gson maps the "result" key onto the inner Result, whose
 * string fields carry the user's name, contact details, location, image, type, birth date and
 * identity data. Each field is public and also exposed through a getter that returns it unchanged,
 * so both paths see the same value. toString on the response nests Result's text and then appends
 * the base class text.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends BaseResponse {
    /**
     * Stays null when the reply carries no "result" object; getResult returns it as is, so callers
     * must check before use.
     */
    @SerializedName("result")
    @Expose
    public Result result;

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ProfileResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing ProfileResponse; Gson
     * builds it during parsing.
     */
    public class Result {

        @SerializedName("userName")
        @Expose
        public String userName;
        @SerializedName("emailId")
        @Expose
        public String emailId;
        @SerializedName("mobileNumber")
        @Expose
        public String mobileNumber;
        @SerializedName("userAddress")
        @Expose
        public String userAddress;
        /**
         * Latitude and longitude stay as strings exactly as received; a caller needing numbers
         * must parse them.
         */
        @SerializedName("userLat")
        @Expose
        public String userLat;
        @SerializedName("userLng")
        @Expose
        public String userLng;
        @SerializedName("userImage")
        @Expose
        public String userImage;
        @SerializedName("userType")
        @Expose
        public String userType;
        @SerializedName("userImagePath")
        @Expose
        public String userImagePath;
        @SerializedName("dob")
        @Expose
        public String dob;
        @SerializedName("cardExpiry")
        @Expose
        public String cardExpiry;
        @SerializedName("idNumber")
        @Expose
        public String idNumber;

        /**
         * These getters add no conversion or defaults: a missing JSON key comes back as null.
         */
        public String getUserName() {
            return userName;
        }

        public String getEmailId() {

            return emailId;

        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public String getUserLat() {
            return userLat;
        }

        public String getUserLng() {
            return userLng;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getUserType() {
            return userType;
        }

        public String getUserImagePath() {
            return userImagePath;
        }

        public String getDob() {
            return dob;
        }

        public String getCardExpiry() {
            return cardExpiry;
        }

        public String getIdNumber() {
            return idNumber;
        }

        /**
         * Lists all twelve fields in declaration order, which helps when comparing a logged
         * profile with the raw reply.
         */
        @Override
        public String toString() {
            return "Result{" +
                    "userName='" + userName + '\'' +
                    ", emailId='" + emailId + '\'' +
                    ", mobileNumber='" + mobileNumber + '\'' +
                    ", userAddress='" + userAddress + '\'' +
                    ", userLat='" + userLat + '\'' +
                    ", userLng='" + userLng + '\'' +
                    ", userImage='" + userImage + '\'' +
                    ", userType='" + userType + '\'' +
                    ", userImagePath='" + userImagePath + '\'' +
                    ", dob='" + dob + '\'' +
                    ", cardExpiry='" + cardExpiry + '\'' +
                    ", idNumber='" + idNumber + '\'' +
                    '}';
        }
    }
}
