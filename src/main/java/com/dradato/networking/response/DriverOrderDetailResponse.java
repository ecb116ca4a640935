/*
 * Maps a driver-side order-detail JSON reply onto Java objects through Gson annotations: the
 * top-level "result" object becomes a Result holding a status string and an "orders" array, and
 * each array element becomes an OrderItem that may embed a DefaultReceiverAddress. Nothing here
 * validates or converts values; each field is filled straight from the JSON key named in its
 * @SerializedName, and keys missing from the reply leave the field null. The toString methods
 * chain downward, so printing the response prints the result, its list, each order and each nested
 * address.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DriverOrderDetailResponse extends BaseResponse {

	/**
	 * Filled from the JSON key "result"; when the reply lacks that key the field stays null, so
	 * callers must check getResult() before reaching into the orders.
	 */
	@SerializedName("result")
	@Expose
	private Result result;

	public Result getResult() {
		return result;
	}

	/**
	 * Appends the superclass's own string after this class's block, so the output shows the nested
	 * result first and then whatever BaseResponse prints.
	 */
	@Override
	public String toString() {
		return "OrderDetailResponse{" +
				"result=" + result +
				"} " + super.toString();
	}

	/**
	 * Read from an order's "defaultReceiverAddress" key; the coordinates are kept as strings, so a
	 * caller that needs numbers must parse latitude and longitude itself.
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
	 * One element of the "orders" array. JSON keys match the field names except for the four
	 * rating fields, whose keys use underscores; renaming a Java field is harmless, but changing
	 * an annotation string breaks the mapping.
	 */
	public class OrderItem {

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
		 * Coordinates and prices here are Strings, and Gson reads a JSON number into a String
		 * field as its text, so a reply value of 24.71 arrives as "24.71" and any arithmetic needs
		 * an explicit parse by the caller.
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
		 * The rating fields are boxed Integers so a missing key stays null instead of becoming 0:
		 * a reply with "sender_to_driver_rate": 4 sets 4, one without it leaves null, and unboxing
		 * that null into an int throws NullPointerException.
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
		 * Present here but not in OrderDetailResponse.Result, which otherwise declares the same
		 * order fields.
		 */
		@SerializedName("shopOrderId")
		@Expose
		public String shopOrderId;
		@SerializedName("defaultReceiverAddress")
		@Expose
		public DefaultReceiverAddress defaultReceiverAddress;

		public String getShopOrderId() {
			return shopOrderId;
		}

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
		 * String fields are wrapped in single quotes and the Integer ratings are not, so a null
		 * string shows as 'null' and a null rating as a bare null; the nested address contributes
		 * its own toString or null.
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

	/**
	 * Target of the top-level "result" object: a reply status plus the list of orders.
	 */
	public class Result {

		@SerializedName("status")
		@Expose
		public String status;

		/**
		 * Gson builds this list from the "orders" array in reply order; a missing key leaves null,
		 * while an empty array gives an empty list.
		 */
		@SerializedName("orders")
		@Expose
		public List<OrderItem> orders;

		public List<OrderItem> getOrders() {
			return orders;
		}

		public String getStatus() {
			return status;
		}

		@Override
		public String toString() {
			return "Result{" +
					"orders=" + orders +
					", status='" + status + '\'' +
					'}';
		}
	}

}
