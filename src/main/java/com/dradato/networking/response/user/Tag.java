/*
 * Gson model for one tag that holds only its name as text; TagsResponse lists these, and toString
 * quotes the name.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tag {
    @SerializedName("tagName")
    @Expose
    public String tagName;

    @Override
    public String toString() {
        return "Tag{" +
                "tagName='" + tagName + '\'' +
                '}';
    }
}
