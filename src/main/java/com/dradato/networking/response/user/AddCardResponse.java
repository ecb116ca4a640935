/*
 * Gson model for the reply to adding a card: the JSON key "result" is bound to the field
 * cardDetails, so the Java name differs from the name in the JSON.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.user.CardDetails;

import java.io.Serializable;

public class AddCardResponse extends BaseResponse implements Serializable {
    /**
     * For Java serialization of this object to succeed, CardDetails must also be Serializable;
     * otherwise writing it throws NotSerializableException.
     */
    @SerializedName("result")
    @Expose
    public CardDetails cardDetails;

    @Override
    public String toString() {
        return "AddCardResponse{" +
                "cardDetails=" + cardDetails +
                "} " + super.toString();
    }
}
