/*
 * Maps a driver's order-list JSON reply: an "unseen" count and a "result" array whose elements
 * become Result objects, all filled by Gson from the keys in each @SerializedName. Both the
 * response and its Result items implement Serializable, so they can pass through Java
 * serialization. Within a Result, status is the only field with a setter, so it is the one value
 * callers can change after parsing.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DriverOrderResponse extends BaseResponse implements Serializable {

	/**
	 * Boxed so that a reply without "unseen" leaves null rather than 0.
	 */
	@SerializedName("unseen")
	@Expose
	public Integer unseen;
	/**
	 * The explicit null is also what remains when the reply has no "result" key, so iterating over
	 * getResult() needs a null check.
	 */
	@SerializedName("result")
	@Expose
	public List<Result> result = null;

	public List<Result> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "DriverOrderResponse{" +
				"unseen=" + unseen +
				", result=" + result +
				"} " + super.toString();
	}

	/**
	 * As a non-static inner class, each Result keeps a hidden reference to its enclosing
	 * DriverOrderResponse, so serializing one item also writes that enclosing response and its
	 * whole list.
	 */
	public class Result implements Serializable {
		@SerializedName("orderId")
		@Expose
		private String orderId;
		@SerializedName("deliveryType")
		@Expose
		private String deliveryType;
		/**
		 * Unlike the detail responses, this key is "sender_id" with an underscore, so the sender
		 * id comes from a different JSON name here.
		 */
		@SerializedName("sender_id")
		@Expose
		private String senderId;
		@SerializedName("senderLat")
		@Expose
		private String senderLat;
		@SerializedName("senderLng")
		@Expose
		private String senderLng;
		@SerializedName("senderAddress")
		@Expose
		private String senderAddress;
		@SerializedName("receiverLat")
		@Expose
		private String receiverLat;
		@SerializedName("receiverLng")
		@Expose
		private String receiverLng;
		@SerializedName("receiverAddress")
		@Expose
		private String receiverAddress;
		@SerializedName("status")
		@Expose
		private String status;
		@SerializedName("orderTime")
		@Expose
		private String orderTime;
		@SerializedName("price")
		@Expose
		private String price;
		@SerializedName("driverImage")
		@Expose
		private String driverImage;
		@SerializedName("driverName")
		@Expose
		private String driverName;
		@SerializedName("seen")
		@Expose
		private Integer seen;


		@SerializedName("multipleReferenceId")
		@Expose
		private String multipleReferenceId;

		public String getMultipleReferenceId() {
			return multipleReferenceId;
		}

		public String getDeliveryType() {
			return deliveryType;
		}

		public String getSenderId() {
			return senderId;
		}

		public String getSenderLat() {
			return senderLat;
		}

		public String getSenderLng() {
			return senderLng;
		}

		public String getSenderAddress() {
			return senderAddress;
		}

		public String getReceiverLat() {
			return receiverLat;
		}

		public String getReceiverLng() {
			return receiverLng;
		}

		public String getReceiverAddress() {
			return receiverAddress;
		}

		public String getStatus() {
			return status;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public String getOrderId() {
			return orderId;
		}

		/**
		 * Changes the status of this parsed item in place; the new value lives only in this
		 * object, and this class sends it nowhere.
		 */
		public void setStatus(String status) {
			this.status = status;
		}

		public String getPrice() {
			return price;
		}

		public String getDriverImage() {
			return driverImage;
		}

		public String getDriverName() {
			return driverName;
		}

		/**
		 * Prints seen and multipleReferenceId without quotes, unlike the other string fields.
		 */
		@Override
		public String toString() {
			return "Result{" +
					"orderId='" + orderId + '\'' +
					", deliveryType='" + deliveryType + '\'' +
					", senderId='" + senderId + '\'' +
					", senderLat='" + senderLat + '\'' +
					", senderLng='" + senderLng + '\'' +
					", senderAddress='" + senderAddress + '\'' +
					", receiverLat='" + receiverLat + '\'' +
					", receiverLng='" + receiverLng + '\'' +
					", receiverAddress='" + receiverAddress + '\'' +
					", status='" + status + '\'' +
					", orderTime='" + orderTime + '\'' +
					", price='" + price + '\'' +
					", driverImage='" + driverImage + '\'' +
					", driverName='" + driverName + '\'' +
					", seen=" + seen +
					", multipleReferenceId=" + multipleReferenceId +
					'}';
		}
	}

}
