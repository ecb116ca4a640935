/*
 * Stand-in for Google Play services' Status (play-services-basement; the real library forwards to
 * the Google Play services app, which no machine here has). Codes of 0 or less mean success. It
 * travels in intents (SmsRetriever's broadcast), so it is Serializable (the real one is Parcelable).
 */
package com.google.android.gms.common.api;

public final class Status implements Result, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
    }
}
