/*
 * Wraps a search reply, mapping its "result" key onto a SearchObj; toString prints that object and
 * then the base class text.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResponse extends BaseResponse {

    @SerializedName("result")
    @Expose
    public SearchObj result;

    @Override
    public String toString() {
        return "SearchResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
