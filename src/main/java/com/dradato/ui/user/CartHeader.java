/*
 * Gson-mapped holder for one shop's section of the cart response; Gson fills the fields by their
 * serialized names and only getters are offered, so the values do not change after parsing.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One shop's part of the cart response: the shop name, its currency and delivery charge, and the
 * items bought from it.
 */
public class CartHeader {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("currency")
    @Expose
    private String currency;
    /**
     * A charge missing from the JSON stays at the float default of 0.
     */
    @SerializedName("deliveryCharges")
    @Expose
    private float deliveryCharges;
    /**
     * Null when the response has no cartItems key, so callers must check before iterating.
     */
    @SerializedName("cartItems")
    @Expose
    private List<CartItem> cartItems;

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public float getDeliveryCharges() {
        return deliveryCharges;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }

    @Override
    public String toString() {
        return "CartHeader{" +
                "name='" + name + '\'' +
                ", currency='" + currency + '\'' +
                ", deliveryCharges=" + deliveryCharges +
                ", cartItems=" + cartItems +
                '}';
    }
}
