/*
 * Models the Gson-parsed manager list: the "result" array becomes Result entries with id, name,
 * phone, address, about text, status and creation time, all strings. Result is also reused as the
 * single record in AddUpdateMgrResponse.
 */
package com.dradato.networking.response.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so an instance, or a Result that points back to it, can go through Java
 * serialization.
 */
public class ManagerListingResponse extends BaseResponse implements Serializable {
    @SerializedName("result")
    @Expose
    public List<Result> result;


    @Override
    public String toString() {
        return "ManagerListingResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    /**
     * As a non-static inner class, a serialized Result also writes its hidden reference to the
     * enclosing ManagerListingResponse, so that class needs to be Serializable as well for the
     * write to succeed.
     */
    public class Result implements Serializable{
        @SerializedName("managerId")
        @Expose
        public String managerId;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("mobileNumber")
        @Expose
        public String mobileNumber;
        @SerializedName("userAddress")
        @Expose
        public String userAddress;
        @SerializedName("about")
        @Expose
        public String about;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("createdAt")
        @Expose
        public String createdAt;

        @Override
        public String toString() {
            return "Result{" +
                    "managerId='" + managerId + '\'' +
                    ", name='" + name + '\'' +
                    ", mobileNumber='" + mobileNumber + '\'' +
                    ", userAddress='" + userAddress + '\'' +
                    ", about='" + about + '\'' +
                    ", status='" + status + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    '}';
        }
    }
}
