/*
 * Gson model for the supported payment cards: the "result" array becomes a list of CardType
 * entries, each holding a display name and a code, both as strings.
 */
package com.dradato.networking.response.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class PaymentsCardsResponse extends BaseResponse {
    /**
     * The JSON key "result" maps to cardTypeList; the field is null when that key is absent.
     */
    @SerializedName("result")
    @Expose
    public List<CardType> cardTypeList;

    @Override
    public String toString() {
        return "PaymentsCardsResponse{" +
                "cardTypeList=" + cardTypeList +
                "} " + super.toString();
    }

    public class CardType {
        @SerializedName("cardName")
        @Expose
        public String cardName;
        /**
         * Kept as text, so leading zeros or letters in a code survive exactly as sent.
         */
        @SerializedName("cardCode")
        @Expose
        public String cardCode;

        @Override
        public String toString() {
            return "CardType{" +
                    "cardName='" + cardName + '\'' +
                    ", cardCode='" + cardCode + '\'' +
                    '}';
        }
    }
}
