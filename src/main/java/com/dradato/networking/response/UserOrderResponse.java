/*
 * Models the JSON body of a user's order list for Gson: each @SerializedName key fills the
 * matching field, and @Expose marks it for Gson builders that skip unannotated fields. The body
 * carries a list of Result entries plus an unseen count, on top of whatever BaseResponse holds.
 * Callers read orders through getResult and the Result getters. Only status and seen can be
 * changed afterwards, in memory, through their setters, and getSeen turns the numeric seen flag
 * into a Boolean.
 */
package com.dradato.networking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserOrderResponse extends BaseResponse {
    /**
     * Stays null when the body has no "result" key, so getResult can return null rather than an
     * empty list.
     */
    @SerializedName("result")
    @Expose
    public List<Result> result = null;
    /**
     * Boxed, so a missing "unseen" key leaves it null instead of 0; it is read straight from the
     * public field because there is no getter.
     */
    @SerializedName("unseen")
    @Expose
    public Integer unseen;

    public List<Result> getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Appends the base class's string after the closing brace, so one log line shows both this
        // body and the inherited fields.
        return "UserOrderResponse{" +
                "result=" + result +
                ", unseen=" + unseen +
                "} " + super.toString();
    }


    /**
     * One order as sent by the server. Every field except seen is a String, so coordinates, price
     * and time arrive unparsed and callers must convert them.
     */
    public class Result {

        @SerializedName("orderId")
        @Expose
        private String orderId;
        @SerializedName("deliveryType")
        @Expose
        private String deliveryType;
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
         * Changes only this in-memory copy; nothing here sends the new status back.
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
         * Unboxes seen, so a missing "seen" key (null) throws NullPointerException here. 0 gives
         * false, 1 gives true, and any other number, such as 2, also gives false.
         */
        public Boolean getSeen() {
            return seen == 0 ? false : (seen == 1 ? true : false);
        }

        /**
         * Stores the raw number, so setting 1 makes getSeen return true and any other non-null
         * value makes it return false.
         */
        public void setSeen(Integer seen) {
            this.seen = seen;
        }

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
                    '}';
        }
    }

}
