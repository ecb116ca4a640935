/*
 * Drives the company manager's driver screens under Robolectric against a local ApiServer that the
 * class's tests share, with native graphics so the picked JPEG is decoded and cropped as real
 * pixels. Every test opens the list through the home's drawer and acts on rows through helpers.
 * These helpers lay the RecyclerView out, open a row's popup menu and confirm alerts. Photo steps
 * go through a content provider for the gallery and the cropper's activity, and each activity
 * result is handed back by hand. Checks read both the screens and the server's stored users, with
 * row positions counted at run time because the shared server keeps drivers added by other tests.
 */
package com.dradato.mcompany.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradato.Gallery;
import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The company manager's drivers: list, add with a photo, edit, enable/disable and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManagerDriversTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void setUp() throws Exception {
        Harness.createProviders();
        // Logs in before any screen opens, so every activity built afterwards finds the manager's
        // login.
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("7", "55570001"));
    }

    /** The driver list as the manager reaches it: the home's drawer item "Drivers". */
    private ActivityController<MDriverListApp> openDrivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MCompanyApp home = Robolectric.buildActivity(MCompanyApp.class, new Intent(app, MCompanyApp.class)).setup().get();
        // Gives the home a second of main-looper time so its delayed start-up work has run before
        // settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle(server);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_driver_list, 0);
        // The drawer only starts the list, so the intent is popped and the activity built from it.
        // The assert fails if any other activity was started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MDriverListApp.class.getName(), intent.getComponent().getClassName());
        ActivityController<MDriverListApp> list = Robolectric.buildActivity(MDriverListApp.class, intent).setup();
        // Settles again so the list's first load has finished before a caller counts rows.
        Harness.settle(server);
        return list;
    }

    /** The row at this position, laid out. */
    static View row(Activity list, int position) {
        // Runs posted work first, so adapter changes that arrived since the last call are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = list.findViewById(R.id.m_list);
        // A RecyclerView only makes view holders during layout, so it is measured and laid out at
        // 480 by 2000 pixels. A row that falls outside that height has no holder, and the next
        // line then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rowCount(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.m_list)).getAdapter().getItemCount();
    }

    /** Taps the row's menu and the item in the popup that opens. */
    private static void rowMenu(View row, int item) {
        row.findViewById(R.id.option_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content is a ListView of MenuItems. Every item whose id matches is clicked,
        // and if none matches, nothing happens.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == item) items.performItemClick(null, i, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the alert on top. */
    private static void alertYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the driver in this row, confirming, and closes the server's answer. */
    private static void deleteRow(Activity list, int position, String mobile) throws Exception {
        // In this row menu, the item with id del_address is the delete.
        rowMenu(row(list, position), R.id.del_address);
        // The first alert is the delete confirmation; the user's removal on the server is then
        // awaited.
        alertYes();
        Harness.await(() -> server.user(mobile) == null);
        Harness.settle(server);
        // The second alert carries the app's message about the server's answer, and tapping its
        // button closes it before the next step.
        alertYes();
    }

    /** Taps the photo, picks the gallery's picture and opens the crop screen the app starts. */
    private static CropImageActivity pickPhoto(AddDriverApp add) throws Exception {
        File picture = File.createTempFile("gallery", ".jpg");
        // A 300 by 200 black JPEG in a temp file is the picture the gallery hands out.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Gallery.picture = picture;
        // Gallery is registered under the authority "media", and the picked URI's stream is served
        // from the same file, so opening that URI yields these bytes.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(picture);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });

        add.findViewById(R.id.imgProfile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Peeks rather than pops, because finishCrop pops this same start later to hand the crop's
        // result back.
        ShadowActivity.IntentForResult crop = shadowOf(add).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
    }

    /** Taps the crop screen's button with this text and hands its result back to the app. */
    private static void finishCrop(AddDriverApp add, CropImageActivity crop, String button) {
        // Walks the whole decor view and clicks every Button whose text equals the given text
        // exactly.
        clickButton(crop.getWindow().getDecorView(), button);
        assertTrue(crop.isFinishing());
        // Pops the crop start that pickPhoto only peeked at, then delivers the crop's code and
        // intent as the app would get them.
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static void clickButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickButton(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static byte[] image(String mobile) throws Exception {
        // The stored userImage is a file name under the server's images path. Its bytes are
        // fetched over HTTP so the test can compare them with local files.
        String url = server.url("images/" + server.user(mobile).get("userImage").getAsString());
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void managerAddsWithPhotoEditsDisablesAndDeletesADriver() throws Exception {
        // Granted before the photo flow, which this test expects to run with the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MDriverListApp> controller = openDrivers();
        MDriverListApp list = controller.get();
        // Row count before adding: the new driver is expected at this position, the end of the
        // list.
        int n = rowCount(list);

        list.findViewById(R.id.next_btn).performClick();
        AddDriverApp add = Robolectric.buildActivity(AddDriverApp.class, shadowOf(list).getNextStartedActivity()).setup().get();
        CropImageActivity crop = pickPhoto(add);
        finishCrop(add, crop, "Crop");
        // The cropped picture must be on the profile image view before the form is saved.
        assertTrue(((ImageView) add.findViewById(R.id.imgProfile)).getDrawable() != null);
        type(add, R.id.m_name, "Dan Driver");
        type(add, R.id.m_phone, "55531001");
        type(add, R.id.m_email, "dan@example.com");
        type(add, R.id.m_id_no, "29063400002");
        type(add, R.id.m_about, "Van");
        add.findViewById(R.id.save).performClick();
        Harness.await(add::isFinishing);
        // The server's record must carry the typed fields plus type "3" and companyId "1".
        assertEquals("3", server.user("55531001").get("userType").getAsString());
        assertEquals("1", server.user("55531001").get("companyId").getAsString());
        assertEquals("dan@example.com", server.user("55531001").get("emailId").getAsString());
        assertEquals("29063400002", server.user("55531001").get("idNumber").getAsString());
        assertEquals("Van", server.user("55531001").get("userAbout").getAsString());
        // The cropper's result URI points to the cropped file, and the upload must match it byte
        // for byte.
        File cropped = new File(shadowOf(crop).getResultIntent().<Uri>getParcelableExtra("crop_result_uri").getPath());
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), image("55531001"));

        // Pausing and resuming reloads the list, so the new row shows at position n.
        controller.pause().resume();
        assertEquals("Dan Driver", ((TextView) row(list, n).findViewById(R.id.name_mgr)).getText().toString());
        assertEquals("55531001", ((TextView) row(list, n).findViewById(R.id.phone_mgr)).getText().toString());

        // The row menu's edit item opens AddDriverApp again, filled in, with the phone field
        // locked.
        rowMenu(row(list, n), R.id.edit_address);
        add = Robolectric.buildActivity(AddDriverApp.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("dan@example.com", ((EditText) add.findViewById(R.id.m_email)).getText().toString());
        assertFalse(add.findViewById(R.id.m_phone).isEnabled());
        type(add, R.id.m_name, "Dan D.");
        type(add, R.id.m_about, "Truck");
        add.findViewById(R.id.save).performClick();
        Harness.await(add::isFinishing);
        assertEquals("Dan D.", server.user("55531001").get("userName").getAsString());
        assertEquals("Truck", server.user("55531001").get("userAbout").getAsString());
        // The email was not retyped, so it must survive the edit unchanged.
        assertEquals("dan@example.com", server.user("55531001").get("emailId").getAsString());
        controller.pause().resume();
        assertEquals("Dan D.", ((TextView) row(list, n).findViewById(R.id.name_mgr)).getText().toString());

        // The toggle sends status "0" for this driver. Settling lets the list redraw before the
        // toggle's state is read.
        row(list, n).findViewById(R.id.enable_btn).performClick();
        Harness.await(() -> server.user("55531001").get("status").getAsString().equals("0"));
        Harness.settle(server);
        assertFalse(((ToggleButton) row(list, n).findViewById(R.id.enable_btn)).isChecked());

        deleteRow(list, n, "55531001");
        // After the delete, the row count is back to what it was before the add.
        assertEquals(n, rowCount(list));
    }

    @Test
    public void aCancelledCropUploadsThePickedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MDriverListApp list = openDrivers().get();
        list.findViewById(R.id.next_btn).performClick();
        AddDriverApp add = Robolectric.buildActivity(AddDriverApp.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Cancelling the crop keeps the picked picture, so the upload must match the gallery file
        // byte for byte.
        finishCrop(add, pickPhoto(add), "Cancel");
        type(add, R.id.m_name, "Cy Cancel");
        type(add, R.id.m_phone, "55532001");
        add.findViewById(R.id.save).performClick();
        Harness.await(add::isFinishing);

        assertEquals("Cy Cancel", server.user("55532001").get("userName").getAsString());
        assertArrayEquals(Files.readAllBytes(Gallery.picture.toPath()), image("55532001"));
    }

    @Test
    public void rowsStayRightAfterADelete() throws Exception {
        // Three new drivers, expected as the last three rows, in this order.
        server.login("3", "55533001");
        server.login("3", "55533002");
        server.login("3", "55533003");
        MDriverListApp list = openDrivers().get();
        // first = rows − 3. With 5 rows, for example, first is 2, the row of the first new driver.
        int first = rowCount(list) - 3;
        deleteRow(list, first, "55533001");

        // The second driver is now in the first one's row: disabling it, then deleting it, acts on it.
        row(list, first).findViewById(R.id.enable_btn).performClick();
        // Waits until any status appears on the second driver; the next lines then check that it
        // is "0".
        Harness.await(() -> server.user("55533002").has("status"));
        Harness.settle(server);
        assertEquals("0", server.user("55533002").get("status").getAsString());
        assertFalse(((ToggleButton) row(list, first).findViewById(R.id.enable_btn)).isChecked());

        deleteRow(list, first, "55533002");
        // The list had first + 3 rows, and two deletes leave first + 1, with the third driver
        // moved up into row first.
        assertEquals(first + 1, rowCount(list));
        assertEquals("55533003", ((TextView) row(list, first).findViewById(R.id.phone_mgr)).getText().toString());
        assertNull(server.user("55533001"));
    }

    /**
     * Builds an order record with userId and companyId fixed at "1". The at argument becomes
     * createdAt, in seconds.
     */
    private static JsonObject order(String orderId, String driverId, String type, String status, String from, String to, long at) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("userId", "1");
        o.addProperty("driverId", driverId);
        o.addProperty("companyId", "1");
        o.addProperty("status", status);
        o.addProperty("deliveryType", type);
        o.addProperty("senderAddress", from);
        o.addProperty("receiverAddress", to);
        o.addProperty("createdAt", at);
        return o;
    }

    @Test
    public void managerSeesADriversOrderHistory() throws Exception {
        JsonObject driver = server.login("3", "55534001");
        String other = server.login("3", "55534002").get("userId").getAsString();
        // In seconds, to match createdAt: order 7001 is two hours old, 7002 one hour old, and
        // 7003, the other driver's, is stamped now.
        long now = System.currentTimeMillis() / 1000;
        server.addOrder(order("7001", driver.get("userId").getAsString(), "Normal", "5", "Souq Waqif", "West Bay", now - 7200));
        server.addOrder(order("7002", driver.get("userId").getAsString(), "Sales", "7", "Gadget Corner", "", now - 3600));
        server.addOrder(order("7003", other, "Normal", "5", "Elsewhere", "Anywhere", now));
        MDriverListApp list = openDrivers().get();
        int position = -1;
        // Scans every row for the driver's phone and keeps the last match, since the position
        // depends on drivers that other tests added.
        for (int i = 0; i < rowCount(list); i++) {
            if (((TextView) row(list, i).findViewById(R.id.phone_mgr)).getText().toString().equals("55534001")) position = i;
        }

        // The info button opens DriverActivityApp with this driver's order history.
        row(list, position).findViewById(R.id.info).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(DriverActivityApp.class.getName(), intent.getComponent().getClassName());
        DriverActivityApp history = Robolectric.buildActivity(DriverActivityApp.class, intent).setup().get();
        Harness.settle(server);

        RecyclerView rv = history.findViewById(R.id.driver_list);
        // Same layout step as row, so that the history's view holders exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        // Only this driver's orders, 7001 and 7002, are listed; 7003 belongs to the other driver.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Position 0 must be 7002, the newer order, so the list runs newest first.
        View newest = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gadget Corner", ((TextView) newest.findViewById(R.id.src_address)).getText().toString());
        // Order 7002 has an empty receiverAddress, which is shown as the sent_location string.
        assertEquals(history.getString(R.string.sent_location), ((TextView) newest.findViewById(R.id.dst_address)).getText().toString());
        assertEquals("Delivery type: Sales", ((TextView) newest.findViewById(R.id.package_del_type)).getText().toString());
        // The stamp icon must show on this Sales order with status "7".
        assertEquals(View.VISIBLE, newest.findViewById(R.id.stamp_icon).getVisibility());
        View oldest = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("West Bay", ((TextView) oldest.findViewById(R.id.dst_address)).getText().toString());
    }
}
