/*
 * Plain Gson model for a delivery address, with latitude, longitude and address text all kept as
 * strings and no BaseResponse parent. It is Serializable, and DeliveryAddressResponse uses it as
 * its result.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeliveryAddressModel implements Serializable {
    @SerializedName("lat")
    @Expose
    public String lat;
    @SerializedName("lng")
    @Expose
    public String lng;
    @SerializedName("address")
    @Expose
    public String address;

    @Override
    public String toString() {
        // Labels itself "DAddress" rather than with the class name.
        return "DAddress{" +
                " lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
