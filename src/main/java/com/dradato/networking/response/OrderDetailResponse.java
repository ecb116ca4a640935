/*
 * Maps a single-order detail JSON reply through Gson: the top-level "result" object becomes one
 * Result describing the sender, receiver, package, prices, driver and four ratings, optionally
 * with an embedded DefaultReceiverAddress. It declares the same order fields as
 * DriverOrderDetailResponse.OrderItem minus shopOrderId, but here the reply carries one order
 * directly rather than an "orders" array. No value is converted or checked; missing keys leave
 * fields null, and toString prints the whole tree.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderDetailResponse extends BaseResponse {


	/**
	 * Set from the "result" key; null when that key is absent, so getResult() needs a null check
	 * before any field access.
	 */
	@SerializedName("result")
	@Expose
	private Result result;

	public Result getResult() {
		return result;
	}

	/**
	 * Prints this class's block first and the superclass's string after it.
	 */
	@Override
	public String toString() {
		return "OrderDetailResponse{" +
				"result=" + result +
				"} " + super.toString();
	}

	/**
	 * Read from the result's "defaultReceiverAddress" key; latitude and longitude stay strings and
	 * need parsing before use as coordinates.
	 */
	public class DefaultReceiverAddress {

		@SerializedName("latitude")
		@Expose
		public String latitude;
		@SerializedName("longitude")
		@Expose
		public String longitude;
		@SerializedName("address")
		@Expose
		public String address;

		@Override
		public String toString() {
			return "DefaultReceiverAddress{" +
					"latitude='" + latitude + '\'' +
					", longitude='" + longitude + '\'' +
					", address='" + address + '\'' +
					'}';
		}
	}

	/**
	 * Keys match field names except the rating keys, which use underscores; the annotation
	 * strings, not the Java names, decide which JSON value lands in each field.
	 */
	public class Result {

		@SerializedName("orderId")
		@Expose
		public String orderId;
		@SerializedName("senderName")
		@Expose
		public String senderName;
		@SerializedName("receiverName")
		@Expose
		public String receiverName;
		@SerializedName("deliveryType")
		@Expose
		public String deliveryType;
		@SerializedName("senderId")
		@Expose
		public String senderId;
		@SerializedName("senderNumber")
		@Expose
		public String senderNumber;
		/**
		 * Gson accepts either a JSON string or a JSON number for these String fields and stores
		 * the text, so 3.5 becomes "3.5"; prices and coordinates must be parsed by whoever
		 * computes with them.
		 */
		@SerializedName("senderLat")
		@Expose
		public String senderLat;
		@SerializedName("senderLng")
		@Expose
		public String senderLng;
		@SerializedName("senderAddress")
		@Expose
		public String senderAddress;
		@SerializedName("receiverLat")
		@Expose
		public String receiverLat;
		@SerializedName("receiverLng")
		@Expose
		public String receiverLng;
		@SerializedName("receiverAddress")
		@Expose
		public String receiverAddress;
		@SerializedName("receiverNumber")
		@Expose
		public String receiverNumber;
		@SerializedName("status")
		@Expose
		public String status;
		@SerializedName("orderTime")
		@Expose
		public String orderTime;
		@SerializedName("packageDescription")
		@Expose
		public String packageDescription;
		@SerializedName("packagePrice")
		@Expose
		public String packagePrice;
		@SerializedName("driverId")
		@Expose
		public String driverId;

		/**
		 * Ratings are Integer so a missing rating stays null rather than 0: with
		 * "driver_to_sender_rate": 5 present, getDriverToSenderRate() returns 5, without it null,
		 * and a non-numeric value such as "x" makes Gson reject the whole reply.
		 */
		@SerializedName("sender_to_driver_rate")
		@Expose
		public Integer senderToDriverRate;

		@SerializedName("receiver_to_driver_rate")
		@Expose
		public Integer receiverToDriverRate;

		@SerializedName("driver_to_sender_rate")
		@Expose
		public Integer driverToSenderRate;

		@SerializedName("driver_to_receiver_rate")
		@Expose
		public Integer driverToReceiverRate;

		@SerializedName("driverNumber")
		@Expose
		public String driverNumber;

		@SerializedName("deliveryPrice")
		@Expose
		public String deliveryPrice;
		@SerializedName("totalPrice")
		@Expose
		public String totalPrice;
		@SerializedName("driverName")
		@Expose
		public String driverName;
		@SerializedName("driverImage")
		@Expose
		public String driverImage;
		/**
		 * Null when the reply has no such object, so reading its address fields needs a null check
		 * on the getter's result.
		 */
		@SerializedName("defaultReceiverAddress")
		@Expose
		public DefaultReceiverAddress defaultReceiverAddress;

		public String getDriverNumber() {
			return driverNumber;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getDeliveryType() {
			return deliveryType;
		}

		public String getSenderId() {
			return senderId;
		}

		public String getSenderNumber() {
			return senderNumber;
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

		public String getReceiverNumber() {
			return receiverNumber;
		}

		public String getStatus() {
			return status;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public String getPackageDescription() {
			return packageDescription;
		}

		public String getPackagePrice() {
			return packagePrice;
		}

		public String getDriverId() {
			return driverId;
		}

		public Integer getSenderToDriverRate() {
			return senderToDriverRate;
		}

		public Integer getReceiverToDriverRate() {
			return receiverToDriverRate;
		}

		public Integer getDriverToSenderRate() {
			return driverToSenderRate;
		}

		public Integer getDriverToReceiverRate() {
			return driverToReceiverRate;
		}

		public String getDeliveryPrice() {
			return deliveryPrice;
		}

		public String getTotalPrice() {
			return totalPrice;
		}

		public String getDriverName() {
			return driverName;
		}

		public String getDriverImage() {
			return driverImage;
		}

		public DefaultReceiverAddress getDefaultReceiverAddress() {
			return defaultReceiverAddress;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getReceiverName() {
			return receiverName;
		}

		/**
		 * Strings appear in single quotes and ratings without them, and the nested address prints
		 * through its own toString, so a missing address shows as null.
		 */
		@Override
		public String toString() {
			return "Result{" +
					"orderId='" + orderId + '\'' +
					", senderName='" + senderName + '\'' +
					", receiverName='" + receiverName + '\'' +
					", deliveryType='" + deliveryType + '\'' +
					", senderId='" + senderId + '\'' +
					", senderNumber='" + senderNumber + '\'' +
					", senderLat='" + senderLat + '\'' +
					", senderLng='" + senderLng + '\'' +
					", senderAddress='" + senderAddress + '\'' +
					", receiverLat='" + receiverLat + '\'' +
					", receiverLng='" + receiverLng + '\'' +
					", receiverAddress='" + receiverAddress + '\'' +
					", receiverNumber='" + receiverNumber + '\'' +
					", status='" + status + '\'' +
					", orderTime='" + orderTime + '\'' +
					", packageDescription='" + packageDescription + '\'' +
					", packagePrice='" + packagePrice + '\'' +
					", driverId='" + driverId + '\'' +
					", senderToDriverRate=" + senderToDriverRate +
					", receiverToDriverRate=" + receiverToDriverRate +
					", driverToSenderRate=" + driverToSenderRate +
					", driverToReceiverRate=" + driverToReceiverRate +
					", driverNumber='" + driverNumber + '\'' +
					", deliveryPrice='" + deliveryPrice + '\'' +
					", totalPrice='" + totalPrice + '\'' +
					", driverName='" + driverName + '\'' +
					", driverImage='" + driverImage + '\'' +
					", defaultReceiverAddress=" + defaultReceiverAddress +
					'}';
		}
	}
}
