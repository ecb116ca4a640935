/*
 * A Robolectric test that takes a driver from DriverApp's menu into MyProfileActivity. It edits
 * the text fields and both dates, then picks a picture through a test gallery provider and the
 * image cropper, and saves. The server's user record is then checked field by field, and a second
 * profile screen, opened from the same Intent, must show what the server now holds. A custom
 * ImageDecoder shadow is installed for the whole class so the picked file can be decoded.
 */
package com.dradato.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.dradato.Gallery;
import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.driver.home.DriverApp;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

/** Profile: a driver views and edits the profile, picks a picture from the gallery, crops it and saves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileTest.FileImageDecoder.class)
public class ProfileTest {

    /**
     * Content authority under which the Gallery provider is registered and the picked image's URI
     * is built.
     */
    private static final String GALLERY = "com.dradato.test.gallery";
    private static ApiServer server;

    /**
     * Robolectric's legacy graphics leave SDK 35's ImageDecoder.nCreate(FileDescriptor, long, ...) unshadowed, so
     * ImageView.setImageURI(file) gets no decoder; this reads the file as a stream, as the other forms do.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            // The length argument is not used. The stream reads from the descriptor's current
            // position, and the other overload is given a 16 KB scratch buffer.
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void createProviders() throws Exception {
        Harness.createProviders();
    }

    /**
     * The month is zero-based, as DatePicker's updateDate expects, so 2 means March.
     */
    private static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        // Runs the click's posted work so the picker dialog is up before it is fetched as the
        // latest dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the date callback before the next field is touched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void driverEditsProfileWithPictureAndDateOfBirth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("3", "55570001"));
        DriverApp home = Robolectric.buildActivity(DriverApp.class).setup().get();
        Harness.settle(server);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.driver_profile, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        Harness.settle(server);
        assertEquals("55570001", ((EditText) profile.findViewById(R.id.edtPhone)).getText().toString());

        profile.findViewById(R.id.llEditProfile).performClick();
        ((EditText) profile.findViewById(R.id.edtName)).setText("Dana Driver");
        ((EditText) profile.findViewById(R.id.edtEmail)).setText("dana@example.com");
        ((EditText) profile.findViewById(R.id.edtAddress)).setText("12 Harbour Road");
        ((EditText) profile.findViewById(R.id.edtIdNumber)).setText("ID-4711");
        // Next year gives a card expiry that always lies in the future, whatever year the test
        // runs.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickDate(profile.findViewById(R.id.exp_lay), nextYear, 2, 9);
        // Month index 4 is May, so the server is expected to store "1990-05-17".
        pickDate(profile.findViewById(R.id.dob_lay), 1990, 4, 17);

        // Picture: gallery, then the cropper.
        Gallery.picture = new File(app.getCacheDir(), "gallery.png");
        // A 300 by 200 solid blue PNG is written to the cache file that the provider and the
        // stream supplier serve.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://" + GALLERY + "/images/1");
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        // Each open of the picked URI gets a new stream on the file, so it can be read more than
        // once. IOException is rethrown unchecked because the supplier cannot throw a checked
        // exception.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(Gallery.picture);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Granted before the tap, so no permission prompt stands between the tap and the gallery
        // pick.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.imgProfile).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Chooses the phone-gallery option in the dialog the picture tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_phone_lay).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick returns RESULT_OK with the provider URI, and the profile screen responds by
        // starting the cropper.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        // The cropper is built from the very Intent the profile started, so it receives the picked
        // image.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Fails if no view showing exactly "Crop" exists or its click went unhandled.
        assertTrue(clickText(cropper.getWindow().getDecorView(), "Crop"));
        // The cropper's result code and Intent are handed back to the profile as the answer to the
        // crop request.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        profile.findViewById(R.id.btnDone).performClick();
        Harness.settle(server);

        com.google.gson.JsonObject u = server.user("55570001");
        assertEquals("Dana Driver", u.get("userName").getAsString());
        assertEquals("dana@example.com", u.get("emailId").getAsString());
        assertEquals("12 Harbour Road", u.get("userAddress").getAsString());
        assertEquals("ID-4711", u.get("idNumber").getAsString());
        // The year is written as two digits and the month index 2 as 03, followed by day 09.
        assertEquals(String.format("%02d-03-09", nextYear % 100), u.get("cardExpiry").getAsString());
        assertEquals("1990-05-17", u.get("dob").getAsString());
        // A non-empty image field shows that the cropped picture reached the server.
        assertNotEquals("", u.get("userImage").getAsString());
        assertTrue(profile.findViewById(R.id.llEditProfile).getVisibility() == View.VISIBLE);
        // The screen's text is also the failure message, so a miss prints what was actually shown.
        assertTrue(Harness.screen(profile), Harness.screen(profile).contains("Profile updated successfully"));

        // Opened again, the screen shows what the server holds, the date of birth too.
        MyProfileActivity again = Robolectric.buildActivity(MyProfileActivity.class, open).setup().get();
        Harness.settle(server);
        assertEquals("Dana Driver", ((EditText) again.findViewById(R.id.edtName)).getText().toString());
        assertEquals("ID-4711", ((EditText) again.findViewById(R.id.edtIdNumber)).getText().toString());
        assertEquals("1990-05-17", ((EditText) again.findViewById(R.id.dob)).getText().toString());
    }

    /**
     * Searches the view tree depth first and clicks the first TextView whose text matches exactly.
     * It returns true only if that click was handled, and false when nothing matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (clickText(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
