/*
 * Gson model for the tag list: the JSON "result" array is bound to tags, which is null when the
 * key is absent, and toString leaves out BaseResponse's own text.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class TagsResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public List<Tag> tags = null;

    @Override
    public String toString() {
        return "TagsResponse{" +
                "tags=" + tags +
                '}';
    }
}
