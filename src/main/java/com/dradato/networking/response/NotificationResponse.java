/*
 * Parses a notification-list reply: each element of the "result" array becomes a Result carrying
 * the related order, owner and driver ids plus a title, type, message and creation time, all as
 * strings. Values are copied straight from the JSON keys; nothing here parses createdAt or checks
 * notificationType.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponse extends BaseResponse {

	@SerializedName("result")
	@Expose
	public List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "NotificationResponse{" +
				"result=" + result +
				"} " + super.toString();
	}

	public class Result {


		@SerializedName("orderId")
		@Expose
		private String orderId;
		@SerializedName("ownerId")
		@Expose
		private String ownerId;
		@SerializedName("driverId")
		@Expose
		private String driverId;


		@SerializedName("title")
		@Expose
		private String title;
		/**
		 * Kept as a raw string, so any branching on notification kinds has to compare these
		 * strings exactly as they appear in the reply.
		 */
		@SerializedName("notificationType")
		@Expose
		private String notificationType;
		@SerializedName("message")
		@Expose
		private String message;
		/**
		 * Stored unparsed; turning it into a date is left to the caller.
		 */
		@SerializedName("createdAt")
		@Expose
		private String createdAt;

		public String getTitle() {
			return title;
		}

		public String getNotificationType() {
			return notificationType;
		}

		public String getMessage() {
			return message;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getOwnerId() {
			return ownerId;
		}

		public String getDriverId() {
			return driverId;
		}

		@Override
		public String toString() {
			return "Result{" +
					"orderId='" + orderId + '\'' +
					", ownerId='" + ownerId + '\'' +
					", driverId='" + driverId + '\'' +
					", title='" + title + '\'' +
					", notificationType='" + notificationType + '\'' +
					", message='" + message + '\'' +
					", createdAt='" + createdAt + '\'' +
					'}';
		}
	}
}
