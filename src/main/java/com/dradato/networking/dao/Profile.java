/*
 * Gson model of a user profile; the fields are private with getters and no setters, so Gson fills
 * them by reflection and callers only read them.
 */
package com.dradato.networking.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {
    @SerializedName("emailId")
    @Expose
    private String emailId;
    @SerializedName("full_name")
    @Expose
    private String fullName;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("userAddress")
    @Expose
    private String userAddress;
    /**
     * Coordinates arrive as Strings, so callers must parse them before any numeric use and handle
     * null or non-numeric text.
     */
    @SerializedName("userLat")
    @Expose
    private String userLat;
    @SerializedName("userLng")
    @Expose
    private String userLng;
    @SerializedName("userImage")
    @Expose
    private String userImage;
    /**
     * userType is free text here; nothing in this class restricts its values.
     */
    @SerializedName("userType")
    @Expose
    private String userType;

    public String getFullName() {
        return fullName;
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
}
