package com.dradato.ui.seller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the seller's order list. Serializable because the whole row is handed to the order
 * detail screen as the "DAO" extra.
 */
public class SellerOrder implements Serializable {

    @SerializedName("orderId")
    @Expose
    public String orderId;
    @SerializedName("displayOrderId")
    @Expose
    public String displayOrderId;
    @SerializedName("orderTime")
    @Expose
    public String orderTime;
    @SerializedName("productName")
    @Expose
    public String productName;
    /**
     * Number of products in the order, as text.
     */
    @SerializedName("productCount")
    @Expose
    public String productCount;
    @SerializedName("orderPrice")
    @Expose
    public String orderPrice;
    @SerializedName("currency")
    @Expose
    public String currency;
    @SerializedName("imageName")
    @Expose
    public String imageName;
    /**
     * 1 new, 2 processing, 4 cancelled, anything else delivered.
     */
    @SerializedName("orderStatus")
    @Expose
    public int orderStatus;

    @Override
    public String toString() {
        return "SellerOrder{" +
                "orderId='" + orderId + '\'' +
                ", displayOrderId='" + displayOrderId + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", productName='" + productName + '\'' +
                ", productCount='" + productCount + '\'' +
                ", orderPrice='" + orderPrice + '\'' +
                ", currency='" + currency + '\'' +
                ", imageName='" + imageName + '\'' +
                ", orderStatus=" + orderStatus +
                '}';
    }
}
