/*
 * Gson model for a driver's activity feed: the JSON "result" array becomes a list of Activity
 * entries, one per order, each with pickup and drop-off coordinates, addresses, status and time.
 * Every value is kept as the raw JSON text, so callers parse coordinates and times themselves.
 * Activity has getters alongside its public fields, and both read the same values.
 */
package com.dradato.networking.response.mcompany;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dradato.networking.response.BaseResponse;

import java.util.List;

public class DriverActivityResponse extends BaseResponse {
    /**
     * Null when the reply has no "result" key or it is JSON null; an empty JSON array gives an
     * empty list.
     */
    @SerializedName("result")
    @Expose
    public List<Activity> result;

    public class Activity {
        @SerializedName("orderId")
        @Expose
        public String orderId;
        @SerializedName("deliveryType")
        @Expose
        public String deliveryType;
        @SerializedName("senderId")
        @Expose
        public String senderId;
        /**
         * Coordinates are held as text; Gson reads a JSON number such as 25.3 into the String
         * "25.3", so a caller needing a number must parse it and handle null or malformed text.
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
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("orderTime")
        @Expose
        public String orderTime;

        /**
         * Getters return the public fields unchanged, so a missing key gives a null result here.
         */
        public String getOrderId() {
            return orderId;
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

        @Override
        public String toString() {
            // Wraps every value in single quotes, so a null field prints as 'null' and an empty
            // one as ''.
            return "Activity{" +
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
                    '}';
        }
    }
}
