/*
 * Gson model for a category's product reply; result is the JSON result array read as Product
 * objects, and is null when the key is absent.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.Product;

import java.util.List;

public class CategoryProductResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public List<Product> result;

    @Override
    public String toString() {
        return "CategoryProductResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
