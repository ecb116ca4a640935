/*
 * Gson model for the list of saved cards: the JSON "result" array is bound to cardList, a list of
 * CardDetails.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.user.CardDetails;

import java.io.Serializable;
import java.util.List;

public class CardListingResponse extends BaseResponse implements Serializable {
    /**
     * Stays null when "result" is missing from the reply.
     */
    @SerializedName("result")
    @Expose
    public List<CardDetails> cardList = null;

    @Override
    public String toString() {
        // Labels the list "result", the JSON key, rather than the field name cardList.
        return "CardListingResponse{" +
                "result=" + cardList +
                "} " + super.toString();
    }
}
