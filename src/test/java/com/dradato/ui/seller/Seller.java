package com.dradato.ui.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.server.ApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the seller tests: a seller's stored login and shop, the app's alerts. */
final class Seller {

    private Seller() {
    }

    /** Logs the number in as a seller (stored login) and returns the user with its token. */
    static JsonObject login(ApiServer server, String mobile) {
        JsonObject u = server.login("5", mobile);
        Harness.storeLogin(RuntimeEnvironment.getApplication(), u);
        return u;
    }

    /**
     * Sets up the seller's shop through the server's own routes (as the shop form would), and opens
     * the seller's home, whose dashboard stores SHOP_ID. Returns the shop's id.
     */
    static String shopAndHome(ApiServer server, String mobile, String categories) throws Exception {
        JsonObject u = login(server, mobile);
        JsonObject reply = post(server, u, "create_shop", "shopName", "Shop " + mobile, "shopDescription", "Things",
                "productCategories", categories, "lat", "25.3", "lng", "51.5", "address", "Doha", "licenceNum", "L1", "images", "");
        if (!reply.get("status").getAsBoolean()) throw new AssertionError(reply.toString());
        String shopId = JsonParser.parseString(post(server, u, "seller_dashboard").toString()).getAsJsonObject()
                .getAsJsonObject("result").get("shopId").getAsString();
        home(server);
        return shopId;
    }

    /** Starts the seller's home as a returning seller does and waits for the dashboard. */
    static SellerHomeApp home(ApiServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SellerHomeApp home = Robolectric.buildActivity(SellerHomeApp.class, new Intent(app, SellerHomeApp.class)).setup().get();
        Harness.settle(server);
        return home;
    }

    /** A form post to the server with the user's userId/accessToken, as ServiceManager sends it. */
    static JsonObject post(ApiServer server, JsonObject u, String route, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("userId", u.get("userId").getAsString())
                .add("accessToken", u.get("accessToken").getAsString()).add("appLang", "en");
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url(route)).post(form.build()).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    /** The message of the alert on top (DialogUtils.showResponseAlert), or null when none is shown. */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the positive button of the alert on top. */
    static void ok() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next activity the app started (null when none). */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
