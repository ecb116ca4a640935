/*
 * Models the Gson-parsed wish list reply, whose "result" array becomes a list of WishListItem
 * objects on top of BaseResponse; the list stays null when the key is missing.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.ui.user.WishListItem;

import java.util.List;

public class WishListResponse extends BaseResponse {
    @SerializedName("result")
    @Expose
    public List<WishListItem> result;

    @Override
    public String toString() {
        return "WishListResponse{" +
                "result=" + result +
                "} " + super.toString();
    }
}
