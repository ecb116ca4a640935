/*
 * Serializable account record: it holds 19 string fields covering identity, contact details,
 * access token, type, documents, location and company. The full constructor sets every field. The
 * shorter one sets the first twelve and leaves location and company fields null. Getters only read
 * the fields and can't change them.
 */
package com.dradato.dao;

import java.io.Serializable;

/**
 * Serializable so an instance can be passed whole, for example as an Intent or Bundle extra.
 */
public class User implements Serializable {

    private String userID;
    private String userName;
    private String email;
    private String mobile_Number;
    private String profile_picture;
    private String address;
    private String accessToken;
    private String type;
    private String userAbout;
    private String id_num;
    private String exp_num;
    private String dob;
    /**
     * Coordinates are kept as strings, so callers parse them before any numeric use.
     */
    private String lat;
    private String lng;
    private String buildingNo;
    private String zone;
    private String street;
    private String companyName;
    private String companyId;

    /**
     * Arguments are positional and all of type String, so a swapped pair such as lat and lng still
     * compiles; the order must match the field list.
     */
    public User(String userID, String userName, String email, String mobile_Number, String profile_picture,
                String address, String accessToken, String type, String userAbout, String id_num, String exp_num, String dob,
                String lat, String lng, String buildingNo, String zone, String street, String companyName, String companyId) {
        this.userID = userID;
        this.userName = userName;
        this.email = email;
        this.mobile_Number = mobile_Number;
        this.profile_picture = profile_picture;
        this.address = address;
        this.accessToken = accessToken;
        this.type = type;
        this.userAbout = userAbout;
        this.id_num = id_num;
        this.exp_num = exp_num;
        this.dob = dob;
        this.lat = lat;
        this.lng = lng;
        this.buildingNo = buildingNo;
        this.zone = zone;
        this.street = street;
        this.companyName = companyName;
        this.companyId = companyId;
    }

    /**
     * lat, lng, buildingNo, zone, street, companyName and companyId stay null with this
     * constructor, and their getters return null.
     */
    public User(String userID, String userName, String email, String mobile_Number, String profile_picture,
                String address, String accessToken, String type, String userAbout, String id_num, String exp_num, String dob) {
        this.userID = userID;
        this.userName = userName;
        this.email = email;
        this.mobile_Number = mobile_Number;
        this.profile_picture = profile_picture;
        this.address = address;
        this.accessToken = accessToken;
        this.type = type;
        this.userAbout = userAbout;
        this.id_num = id_num;
        this.exp_num = exp_num;
        this.dob = dob;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_Number() {
        return mobile_Number;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    /**
     * Returns the address field; the getter name differs from the field name.
     */
    public String getUserAddress() {
        return address;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the raw type string without checking or converting it.
     */
    public String getUserType() {
        return type;
    }

    public String getAboutUser() {
        return userAbout;
    }

    public String getId_num() {
        return id_num;
    }

    public String getExp_num() {
        return exp_num;
    }

    public String getDob() {
        return dob;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getBuildingNo() {
        return buildingNo;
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
        // Lists all 19 fields, including accessToken, with street placed last rather than in field
        // order.
        return "User{" +
                "userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", email='" + email + '\'' +
                ", mobile_Number='" + mobile_Number + '\'' +
                ", profile_picture='" + profile_picture + '\'' +
                ", address='" + address + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", type='" + type + '\'' +
                ", userAbout='" + userAbout + '\'' +
                ", id_num='" + id_num + '\'' +
                ", exp_num='" + exp_num + '\'' +
                ", dob='" + dob + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", buildingNo='" + buildingNo + '\'' +
                ", zone='" + zone + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyId='" + companyId + '\'' +
                ", street='" + street + '\'' +
                '}';
    }


}
