/*
 * Holds one order row as Gson parses it from the order listing response, with each field filled
 * from the JSON key named in its SerializedName. Prices and the order time stay strings for
 * display, and statusCode is compared against the three constants to choose the status label.
 */
package com.dradato.ui.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyOrder {
	@Expose
	@SerializedName("orderId")
	public String orderId;
	@Expose
	@SerializedName("status")
	public String status;
	@Expose
	@SerializedName("TotalPrice")
	public String totalPrice;
	@Expose
	@SerializedName("currency")
	public String currency;
	@Expose
	@SerializedName("totalDeliveryPrice")
	public String totalDeliveryPrice;
	@Expose
	@SerializedName("orderTime")
	public String orderTime;
	@Expose
	@SerializedName("name")
	public String name;
	@Expose
	@SerializedName("image_name")
	public String image_name;

	/**
	 * statusCode values that MyOrderScreen turns into a label and a color. Any other code gets no
	 * label.
	 */
	public static final int ORDER_PLACED = 1;
	public static final int ORDER_FAILED = 2;
	public static final int ORDER_REFUND = 3;

	@Expose
	@SerializedName("statusCode")
	public int statusCode;

	@Expose
	@SerializedName("displayOrderId")
	public String visibleOrderId;

	@Override
	public String toString() {
		// statusCode is left out of this printed form.
		return "MyOrder{" +
				"orderId='" + orderId + '\'' +
				", status='" + status + '\'' +
				", totalPrice='" + totalPrice + '\'' +
				", currency='" + currency + '\'' +
				", totalDeliveryPrice='" + totalDeliveryPrice + '\'' +
				", orderTime='" + orderTime + '\'' +
				", name='" + name + '\'' +
				", image_name='" + image_name + '\'' +
				", visibleOrderId='" + visibleOrderId + '\'' +
				'}';
	}
}
