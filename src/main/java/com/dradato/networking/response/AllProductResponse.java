/*
 * Gson model for a product list reply; result maps the JSON result array to Product objects and
 * stays null if the key is absent.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.Product;

import java.util.List;

public class AllProductResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public List<Product> result = null;

    @Override
    public String toString() {
        return "AllProductResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
