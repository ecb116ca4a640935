/*
 * Gson model for one offer: an id, two title strings and an image URL, all stored as text. It has
 * no BaseResponse parent and no product list; OfferResponse.Result repeats the same four keys and
 * adds products.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Offer {
    @SerializedName("offerId")
    @Expose
    public String offerId;
    @SerializedName("title1")
    @Expose
    public String title1;
    @SerializedName("title2")
    @Expose
    public String title2;
    @SerializedName("imageUrl")
    @Expose
    public String imageUrl;

    @Override
    public String toString() {
        return "Offer{" +
                "offerId='" + offerId + '\'' +
                ", title1='" + title1 + '\'' +
                ", title2='" + title2 + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
