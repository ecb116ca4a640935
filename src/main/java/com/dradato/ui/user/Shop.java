/*
 * Gson model of one shop row in a shop search result; each field is filled from the JSON key of
 * the same name, and @Expose includes it when Gson is set to require that annotation. toString
 * prints all four fields for logging.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Shop {

    @SerializedName("shopId")
    @Expose
    public String shopId;
    @SerializedName("shopName")
    @Expose
    public String shopName;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("imageName")
    @Expose
    public String imageName;

    @Override
    public String toString() {
        return "Shop{" +
                "shopId='" + shopId + '\'' +
                ", shopName='" + shopName + '\'' +
                ", description='" + description + '\'' +
                ", imageName='" + imageName + '\'' +
                '}';
    }
}
