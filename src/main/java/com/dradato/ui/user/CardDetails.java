/*
 * Serializable card record that Gson fills from JSON. Each field is named by its @SerializedName
 * key and carries @Expose, so a Gson set to require that annotation still maps it.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardDetails implements Serializable {

	@SerializedName("cardId")
	@Expose
	public String cardId;
	@SerializedName("cardNumber")
	@Expose
	public String cardNumber;
	@SerializedName("expiryMonth")
	@Expose
	public String expiryMonth;
	@SerializedName("expiryYear")
	@Expose
	public String expiryYear;
	/**
	 * The JSON key "cardOfType" lands in typeCard, while "cardType" below lands in cardType; they
	 * are separate values.
	 */
	@SerializedName("cardOfType")
	@Expose
	public String typeCard;
	@SerializedName("cardType")
	@Expose
	public String cardType;
	@SerializedName("forFuture")
	@Expose
	public String forFuture;
	@SerializedName("isDefault")
	@Expose
	public String isDefault;
	@SerializedName("cardCvv")
	@Expose
	public String cardCvv;
	/**
	 * Prints every field in quotes; a null field shows as null.
	 */
	@Override
	public String toString() {
		return "CardDetails{" +
			"cardId='" + cardId + '\'' +
				", cardNumber='" + cardNumber + '\'' +
			", expiryMonth='" + expiryMonth + '\'' +
			", expiryYear='" + expiryYear + '\'' +
			", typeCard='" + typeCard + '\'' +
			", cardType='" + cardType + '\'' +
			", forFuture='" + forFuture + '\'' +
			", isDefault='" + isDefault + '\'' +
				", cardCvv='" + cardCvv + '\'' +
				'}';
	}


}
