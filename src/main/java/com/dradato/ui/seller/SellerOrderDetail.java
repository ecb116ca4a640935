/*
 * Holds one seller order as parsed from JSON by Gson: each public field takes the value of the
 * JSON key named in its SerializedName annotation, and toString joins most fields into one
 * readable line.
 */
package com.dradato.ui.seller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SellerOrderDetail {
    @Expose
    @SerializedName("displayOrderId")
    public String displayOrderId;
    @Expose
    @SerializedName("totalPrice")
    public String totalPrice;
    /**
     * Parsed as a number, unlike the other scalar values, which are kept as text.
     */
    @Expose
    @SerializedName("orderStatus")
    public int orderStatus;
    @Expose
    @SerializedName("currency")
    public String currency;
    /**
     * Coordinates stay as strings, so any caller that needs numbers must parse lat and lng itself.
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
    @SerializedName("street")
    public String street;
    @Expose
    @SerializedName("orderTime")
    public String orderTime;
    /**
     * Stays false when the key is absent, since that is the default for a Java boolean.
     */
    @Expose
    @SerializedName("isReadyToPick")
    public boolean isReadyToPick;
    /**
     * Stays null when the JSON has no products key or holds null there, so callers must check for
     * null before iterating.
     */
    @Expose
    @SerializedName("products")
    public List<SellProduct> products = null;

    @Expose
    @SerializedName("phone")
    public String phone;


    @Override
    public String toString() {
        // Products appear through List's own toString, which in turn calls toString on each
        // SellProduct.
        return "SellerOrderDetail{" +
                "displayOrderId='" + displayOrderId +
                 "'totalPrice='" + totalPrice +
                 "'currency='" + currency + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", address='" + address + '\'' +
                ", buildingNum='" + buildingNum + '\'' +
                ", zone='" + zone + '\'' +
                ", street='" + street + '\'' +
                ", phone='" + phone + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", isReadyToPick=" + isReadyToPick +
                ", products=" + products +
                '}';
    }

}
