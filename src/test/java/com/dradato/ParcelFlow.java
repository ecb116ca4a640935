package com.dradato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.server.ApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test-side helpers of the driver and parcel tests: the other parties' steps as requests to the server
 * replacement's routes (as their apps send them), the device's location, and the alert on top.
 */
public final class ParcelFlow {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private ParcelFlow() {
    }

    /** Posts a form to the route as the user (userId/accessToken); returns the reply's JSON. */
    public static JsonObject post(ApiServer server, JsonObject user, String route, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder()
                .add("userId", user.get("userId").getAsString()).add("accessToken", user.get("accessToken").getAsString());
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        try (Response response = HTTP.newCall(new Request.Builder().url(server.url(route)).post(form.build()).build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!reply.get("status").getAsBoolean()) throw new AssertionError(route + ": " + reply);
            return reply;
        }
    }

    /** The sender books a parcel at the point for the receiver's number (as RideScreen2 sends it); returns its id. */
    public static String book(ApiServer server, JsonObject sender, String receiverNumber, double lat, double lng) throws Exception {
        post(server, sender, "set_order", "senderAddress", "Pickup street", "senderLat", "" + lat, "senderLng", "" + lng,
                "receiverLat", "", "receiverLng", "", "receiverAddress", "", "receiverNumber", receiverNumber,
                "deliveryType", "normal", "packagePrice", "", "packageDescription", "Books");
        return post(server, sender, "user_order_send_listing", "orderType", "send", "limit", "1", "offset", "0",
                "mobileNumber", sender.get("mobileNumber").getAsString())
                .getAsJsonArray("result").get(0).getAsJsonObject().get("orderId").getAsString();
    }

    /** A parcel booked as above that the receiver has accepted; returns its id. */
    public static String acceptedParcel(ApiServer server, JsonObject sender, JsonObject receiver, double lat, double lng) throws Exception {
        String orderId = book(server, sender, receiver.get("mobileNumber").getAsString(), lat, lng);
        post(server, receiver, "accept_delivery", "orderId", orderId, "receiverLat", "" + (lat + 0.01), "receiverLng", "" + lng,
                "receiverAddress", "Drop street", "defaultAddress", "0");
        return orderId;
    }

    /** The driver (logged in on the server) goes on duty at the point. */
    public static JsonObject driverOnDuty(ApiServer server, JsonObject driver, double lat, double lng) throws Exception {
        post(server, driver, "driver_status_change", "serviceStatus", "1");
        post(server, driver, "driver_current_location", "driverLatitude", "" + lat, "driverLongitude", "" + lng);
        return driver;
    }

    /** Grants the location permission and gives the device a GPS fix at the point. */
    public static void deviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** The message of the dialog on top, or null when none shows. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }

    /** Clicks a button (android.R.id.button1 positive, button2 negative) of the dialog on top. */
    public static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a list's row (the list laid out on a phone-sized screen, scrolled to it), joined by " | ". */
    public static String row(RecyclerView list, int position) {
        layOut(list);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            layOut(list);
        }
        StringBuilder out = new StringBuilder();
        texts(list.findViewHolderForAdapterPosition(position).itemView, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps a list's row as a finger does (down and up at its centre). */
    public static void tap(RecyclerView list, int position) {
        row(list, position);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The next start of the given service the app asked for (the device runs it; Robolectric only records it). */
    public static Intent startedService(Class<?> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        return Harness.await(() -> {
            for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
                if (next.getComponent().getClassName().equals(type.getName())) return next;
            }
            return null;
        });
    }
}
