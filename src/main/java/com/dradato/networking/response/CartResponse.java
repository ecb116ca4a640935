/*
 * Gson model for the cart reply; the result array becomes a list of CartHeader entries, which is
 * null when the reply carries no result key.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.CartHeader;

import java.util.List;

public class CartResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public List<CartHeader> result;

    @Override
    public String toString() {
        return "CartResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
