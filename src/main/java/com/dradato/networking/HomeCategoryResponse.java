/*
 * Gson model whose "result" JSON field holds a list of categories on top of the fields
 * BaseResponse maps; toString appends the base class's string.
 */
package com.dradato.networking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.user.Category;

import java.util.List;

public class HomeCategoryResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public List<Category> result = null;

    @Override
    public String toString() {
        return "HomeCategoryResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
