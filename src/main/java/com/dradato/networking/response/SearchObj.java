/*
 * Carries the body of a search reply: a list of matching tags, read from the JSON key "tags", and
 * a list of matching products. Either list is null when its key is absent.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.user.Tag;
import com.dradato.ui.user.SearchProduct;

import java.util.List;

public class SearchObj {

    @SerializedName("tags")
    @Expose
    public List<Tag> tagList;

    @SerializedName("products")
    @Expose
    public List<SearchProduct> products;

    @Override
    public String toString() {
        return "SearchObj{" +
                "tagList=" + tagList +
                ", products=" + products +
                '}';
    }
}
