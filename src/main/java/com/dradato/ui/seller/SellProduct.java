/*
 * Gson model of one product line in a seller order. Each field maps to the JSON key of the same
 * name, and @Expose includes it when Gson is set to serialize only exposed fields. isViewed is
 * also changed on the device when the seller ticks the product's checkbox.
 */
package com.dradato.ui.seller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SellProduct {

    @SerializedName("productName")
    @Expose
    public String productName;
    @SerializedName("price")
    @Expose
    public String price;
    @SerializedName("quantity")
    @Expose
    public String quantity;
    @SerializedName("imageName")
    @Expose
    public String imageName;
    @SerializedName("currency")
    @Expose
    public String currency;
    @SerializedName("isViewed")
    @Expose
    public boolean isViewed;

    @Override
    public String toString() {
        return "SellProduct{" +
                "productName='" + productName + '\'' +
                ", price='" + price + '\'' +
                ", quantity='" + quantity + '\'' +
                ", imageName='" + imageName + '\'' +
                ", currency='" + currency + '\'' +
                ", isViewed=" + isViewed +
                '}';
    }
}
