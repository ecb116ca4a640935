/*
 * Address record mapped to and from JSON by Gson: each public field takes the JSON key named in
 * its SerializedName annotation, and Serializable lets a whole record travel in an Intent or
 * Bundle.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DAddress implements Serializable {

    /**
     * Expose marks the field for Gson instances built to skip unannotated fields; every field here
     * carries it, so all are read and written.
     */
    @Expose
    @SerializedName("addressId")
    public String addressId;
    /**
     * Coordinates are kept as text, not numbers, so any conversion happens in the code that uses
     * them.
     */
    @Expose
    @SerializedName("lat")
    public String lat;
    @Expose
    @SerializedName("lng")
    public String lng;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("buildingNum")
    public String buildingNum;
    @Expose
    @SerializedName("zone")
    public String zone;
    @Expose
    @SerializedName("city")
    public String city;
    @Expose
    @SerializedName("street")
    public String street;
    @Expose
    @SerializedName("isDefault")
    public String isDefault;
    @Expose
    @SerializedName("phoneNum")
    public String phoneNum;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("firstName")
    public String firstName;
    @Expose
    @SerializedName("lastName")
    public String lastName;
    @Expose
    @SerializedName("pincode")
    public String pincode;
    @Expose
    @SerializedName("emailid")
    public String emailid;
    /**
     * The only field that is not a string; as a boxed Boolean it stays null when the key is
     * absent, which is distinct from false.
     */
    @Expose
    @SerializedName("saveEmail")
    public Boolean saveEmail;
    @Expose
    @SerializedName("addressType")
    public String addressType;

    /**
     * Builds a single-line dump of the fields for logging, with each value in single quotes and
     * null printed as null.
     */
    @Override
    public String toString() {
        return "DAddress{" +
                "addressType='" + addressType + '\'' +
                ", addressId='" + addressId + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", address='" + address + '\'' +
                ", buildingNum='" + buildingNum + '\'' +
                ", zone='" + zone + '\'' +
                ", street='" + street + '\'' +
                ", isDefault='" + isDefault + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", pincode='" + pincode + '\'' +
                ", emailid='" + emailid + '\'' +
                '}';
    }
}
