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
public final class Seller {

    private Seller() {
    }

    /** Logs the number in as a seller (stored login) and returns the user with its token. */
    public static JsonObject login(ApiServer server, String mobile) {
        JsonObject u = server.login("5", mobile);
        Harness.storeLogin(RuntimeEnvironment.getApplication(), u);
        return u;
    }

    /** Sets up the seller's shop through the server's own routes, as the shop form would. Returns the shop's id. */
    public static String shop(ApiServer server, JsonObject u, String categories) throws Exception {
        String mobile = u.get("mobileNumber").getAsString();
        JsonObject reply = post(server, u, "create_shop", "shopName", "Shop " + mobile, "shopDescription", "Things",
                "productCategories", categories, "lat", "25.3", "lng", "51.5", "address", "Doha", "licenceNum", "L1", "images", "");
        if (!reply.get("status").getAsBoolean()) throw new AssertionError(reply.toString());
        return post(server, u, "seller_dashboard").getAsJsonObject("result").get("shopId").getAsString();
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

    /** The message of the alert on top (DialogUtils.showResponseAlert), or null when none is shown (or only the progress). */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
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
    /**
     * Picks a photo as the user does: the add button, "from phone" in the picker dialog, the
     * document picker's answer, then the crop screen's answer (its output file written).
     */
    static void pickImage(Activity host, android.view.View addButton) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        addButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.dradato.R.id.pic_phone_lay).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        java.io.File photo = java.io.File.createTempFile("photo", ".jpg", app.getCacheDir());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        android.net.Uri output = crop.intent.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        java.nio.file.Files.copy(photo.toPath(), new java.io.File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, output));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the image upload service the app started, as the device would, and lets its broadcast arrive. */
    static void runUpload() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started == null) throw new AssertionError("No upload started");
        Robolectric.buildIntentService(com.dradato.s3helper.S3ImageService.class, started).create().handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks the place in the map picker the host started for request 107. */
    static void pickPlace(Activity host, double lat, double lng, String address) {
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        if (!picker.intent.getComponent().getClassName().endsWith("PickAddress")) throw new AssertionError(picker.intent.toString());
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", lat).putExtra("longitude", lng).putExtra("address", address));
    }

    /** The views with this id under the root, depth first. */
    static <T extends android.view.View> java.util.List<T> all(android.view.View root, int id) {
        java.util.List<T> out = new java.util.ArrayList<>();
        collect(root, id, out);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.view.View> void collect(android.view.View v, int id, java.util.List<T> out) {
        if (v.getId() == id) out.add((T) v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
        }
    }
    /**
     * Adds a product to the seller's shop through the server's own routes, as the product form
     * does (its image uploaded first). Returns the product's id.
     */
    public static String product(ApiServer server, JsonObject u, String shopId, String name, String price, String category) throws IOException {
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("userId", u.get("userId").getAsString())
                .addFormDataPart("accessToken", u.get("accessToken").getAsString())
                .addFormDataPart("type", "product").addFormDataPart("key", shopId + "/" + name.replace(' ', '_') + ".jpg")
                .addFormDataPart("image", "p.jpg", okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url("upload_image")).post(body).build()).execute()) {
            if (!r.isSuccessful()) throw new AssertionError(r.toString());
        }
        int before = count(server, u, shopId);
        JsonObject reply = post(server, u, "add_product", "shopId", shopId, "productName", name, "productNameAr", "",
                "productDescription", name + " description", "productDescriptionAr", "", "productQuantity", "10",
                "productPrice", price, "productReferenceNum", "", "category", category, "status", "1",
                "images", shopId + "/" + name.replace(' ', '_') + ".jpg");
        if (!reply.get("status").getAsBoolean()) throw new AssertionError(reply.toString());
        JsonObject list = post(server, u, "product_listing", "shopId", shopId, "offset", "0", "limit", "100", "sort", "time_desc", "search", "");
        if (count(server, u, shopId) != before + 1) throw new AssertionError(list.toString());
        return list.getAsJsonArray("result").get(0).getAsJsonObject().get("productId").getAsString();
    }

    private static int count(ApiServer server, JsonObject u, String shopId) throws IOException {
        JsonObject list = post(server, u, "product_listing", "shopId", shopId, "offset", "0", "limit", "100", "sort", "", "search", "");
        return list.getAsJsonArray("result").size();
    }
    /** Opens a screen of the seller's home from its drawer. */
    static void nav(SellerHomeApp home, int item) {
        ((android.support.design.widget.NavigationView) home.findViewById(com.dradato.R.id.nav_view)).getMenu()
                .performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The home's toolbar menu (the shown screen's options). */
    static android.view.Menu menu(SellerHomeApp home) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((android.support.v7.widget.Toolbar) home.findViewById(com.dradato.R.id.toolbar)).getMenu();
    }

    /** Submits a search in the shown screen's search box. */
    static void search(SellerHomeApp home, String query) {
        android.view.MenuItem item = menu(home).findItem(com.dradato.R.id.action_search);
        item.expandActionView();
        ((android.support.v7.widget.SearchView) item.getActionView()).setQuery(query, true);
    }

    /** Picks a sort in the sort dialog (filter item of the shown screen) and closes it as the user does. */
    static void sort(SellerHomeApp home, android.support.v4.app.Fragment screen, int option) {
        menu(home).performIdentifierAction(com.dradato.R.id.action_filter, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        OrderSortDialog dialog = (OrderSortDialog) screen.getChildFragmentManager().findFragmentByTag(OrderSortDialog.TAG);
        dialog.getDialog().findViewById(option).performClick();
        dialog.getDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The row views the list shows now, in order (the first one the top row). */
    static java.util.List<android.view.View> rows(android.support.v7.widget.RecyclerView list) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) out.add(h.itemView);
        }
        return out;
    }

    /** Scrolls the list to its last row, as the user does to see the next page. */
    static void scrollToEnd(android.support.v7.widget.RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
    /** Taps a row of a list as a finger does (down and up on it), for lists that listen to touches. */
    static void tap(android.support.v7.widget.RecyclerView list, android.view.View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
