/*
 * Models the Gson-parsed reply to a one-time-password check: a private Result, reached through
 * getResult, carries the user's identity, access token, contact details, address parts,
 * coordinates and company link. Every Result field is public and also has a getter, so code may
 * read either and gets the same value. All values are kept as strings, including coordinates, so
 * callers convert them where numbers are needed.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyOtpResponse extends BaseResponse {
    /**
     * Private with no setter, so only Gson's reflection fills it, and it stays null when the body
     * has no "result" key.
     */
    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "VerifyOtpResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    public class Result {
        @SerializedName("userId")
        @Expose
        public String userId;
        /**
         * Kept exactly as received; toString writes it out in full, so logging this object also
         * logs the token.
         */
        @SerializedName("accessToken")
        @Expose
        public String accessToken;
        @SerializedName("userType")
        @Expose
        public String userType;
        @SerializedName("mobileNumber")
        @Expose
        public String mobileNumber;
        @SerializedName("userName")
        @Expose
        public String userName;
        @SerializedName("emailId")
        @Expose
        public String emailId;
        @SerializedName("userAddress")
        @Expose
        public String userAddress;
        @SerializedName("userAbout")
        @Expose
        public String userAbout;
        @SerializedName("userImagePath")
        @Expose
        public String userImagePath;
        /**
         * Latitude and longitude arrive as strings and are not parsed here, so an empty or
         * malformed value only fails where a caller converts it.
         */
        @SerializedName("lat")
        @Expose
        public String lat;
        @SerializedName("lng")
        @Expose
        public String lng;
        /**
         * Building number, zone and street are separate keys, while userAddress above holds its
         * own string; nothing here joins them.
         */
        @SerializedName("buildingNum")
        @Expose
        public String buildingNum;
        @SerializedName("zone")
        @Expose
        public String zone;
        @SerializedName("street")
        @Expose
        public String street;
        /**
         * Company name and id are plain strings and stay null when the reply has no such keys.
         */
        @SerializedName("companyName")
        @Expose
        public String companyName;
        @SerializedName("companyId")
        @Expose
        public String companyId;


        public String getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getUserType() {
            return userType;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getUserName() {
            return userName;
        }

        public String getEmailId() {
            return emailId;
        }

        public String getUserAddress() {
            return userAddress;
        }

        public String getUserAbout() {
            return userAbout;
        }

        public String getUserImagePath() {
            return userImagePath;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getBuildingNum() {
            return buildingNum;
        }

        public String getZone() {
            return zone;
        }

        public String getStreet() {
            return street;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyId() {
            return companyId;
        }

        @Override
        public String toString() {
            // Prints userId and userType without quotes and every other string inside single
            // quotes; null fields print as "null".
            return "Result{" +
                    "userId=" + userId +
                    ", accessToken='" + accessToken + '\'' +
                    ", userType=" + userType +
                    ", mobileNumber='" + mobileNumber + '\'' +
                    ", userName='" + userName + '\'' +
                    ", emailId='" + emailId + '\'' +
                    ", userAddress='" + userAddress + '\'' +
                    ", userAbout='" + userAbout + '\'' +
                    ", userImagePath='" + userImagePath + '\'' +
                    ", lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    ", buildingNum='" + buildingNum + '\'' +
                    ", zone='" + zone + '\'' +
                    ", street='" + street + '\'' +
                    ", companyName='" + companyName + '\'' +
                    ", companyId='" + companyId + '\'' +
                    '}';
        }
    }
}
