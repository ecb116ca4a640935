/*
 * Registers a seller through LoginApp against a local ApiServer shared by the class, then logs the
 * same number in by SMS code. Refusals for a missing location or an empty name are checked before
 * any request is sent, by comparing the server's request count. The map picker's answer is
 * injected as its result, and the successful registration is confirmed both by the home screen it
 * starts and by the server's user record. A second registration of the same number shows the
 * server's refusal, and the final OTP login lands on the seller's home with its shop status
 * visible.
 */
package com.dradato.ui.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.address.PickAddress;
import com.dradato.ui.login.LoginApp;
import com.dradato.utils.LocalPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Register as a seller from LoginApp, then log in as that seller by OTP. */
@RunWith(RobolectricTestRunner.class)
public class SellerRegistrationTest {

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
    public void createProviders() throws Exception {
        Harness.createProviders();
    }

    @Test
    public void registerThenLogInBySms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginApp login = Seller.open(LoginApp.class, new Intent(app, LoginApp.class));
        login.findViewById(R.id.seller_reg).performClick();
        SellerRegistrationApp reg = Seller.open(SellerRegistrationApp.class, Seller.next());
        ((EditText) reg.findViewById(R.id.seller_name)).setText("Corner Bakery");
        ((EditText) reg.findViewById(R.id.seller_number)).setText("55577001");

        // Empty location: refused before any request.
        int requests = server.requestCount();
        reg.findViewById(R.id.seller_reg_btn).performClick();
        // The name and number are filled in, so the only thing missing is the location.
        assertEquals(reg.getString(R.string.please_select_location), Seller.alert());
        Seller.ok();
        assertEquals(requests, server.requestCount());

        // The map picker, opened for a sign-up, hands back the picked place.
        reg.findViewById(R.id.pick_loc_lay).performClick();
        // The tap starts PickAddress for a result with sellerSignUp set; the test answers it in
        // the picker's place.
        ShadowActivity.IntentForResult picker = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(PickAddress.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra("sellerSignUp", false));
        shadowOf(reg).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 25.28).putExtra("longitude", 51.52).putExtra("address", "Al Sadd, Doha"));
        // The picked address is shown on the form.
        assertEquals("Al Sadd, Doha", ((android.widget.TextView) reg.findViewById(R.id.pic_location_by_gps)).getText().toString());

        // Empty name: refused.
        ((EditText) reg.findViewById(R.id.seller_name)).setText("");
        reg.findViewById(R.id.seller_reg_btn).performClick();
        // With the location now set, the empty name alone causes this refusal.
        assertEquals(reg.getString(R.string.please_enter_valid_name), Seller.alert());
        Seller.ok();
        assertEquals(requests, server.requestCount());

        ((EditText) reg.findViewById(R.id.seller_name)).setText("Corner Bakery");
        // Empties the queue of started activities, the picker among them, so the next read returns
        // the screen that registration starts.
        while (Seller.next() != null) {
            // the picker, already answered
        }
        reg.findViewById(R.id.seller_reg_btn).performClick();
        // Registration runs over the network, so the test waits for the started activity.
        Intent home = Harness.await(Seller::next);
        assertEquals(SellerHomeApp.class.getName(), home.getComponent().getClassName());
        // Stores userType "5", the same value Seller.login passes for a seller.
        assertEquals("5", server.user("55577001").get("userType").getAsString());
        assertEquals("Corner Bakery", server.user("55577001").get("userName").getAsString());
        // The latitude comes from the picker's answer.
        assertEquals("25.28", server.user("55577001").get("lat").getAsString());

        // The same number again: the server refuses, the app shows its message.
        SellerRegistrationApp again = Seller.open(SellerRegistrationApp.class, new Intent(app, SellerRegistrationApp.class));
        ((EditText) again.findViewById(R.id.seller_name)).setText("Other");
        ((EditText) again.findViewById(R.id.seller_number)).setText("55577001");
        again.findViewById(R.id.pick_loc_lay).performClick();
        ShadowActivity.IntentForResult picker2 = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).receiveResult(picker2.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 25.1).putExtra("longitude", 51.1).putExtra("address", "Wakra"));
        again.findViewById(R.id.seller_reg_btn).performClick();
        // This time the client-side checks pass, and the message comes from the server's reply.
        assertEquals("This mobile number is already registered", Harness.await(Seller::alert));
        Seller.ok();

        // Later, the seller logs in by SMS code and lands on the seller's home.
        while (Seller.next() != null) {
            // screens started so far are behind us
        }
        // The stored login flag is cleared so this LoginApp starts without the login left by the
        // registration.
        LocalPreferences.setBoolean(app, "app_user_login", false);
        LoginApp second = Seller.open(LoginApp.class, new Intent(app, LoginApp.class));
        ((EditText) second.findViewById(R.id.edtNumber)).setText("55577001");
        second.findViewById(R.id.btnNumberSubmit).performClick();
        // The test reads the code the server issued for the number, instead of receiving an SMS.
        String code = Harness.await(() -> server.otp("55577001"));
        // Waits for the OTP page before typing, since the code field lives on that page.
        Harness.await(() -> second.findViewById(R.id.otp_page_login).getVisibility() == View.VISIBLE);
        ((EditText) second.findViewById(R.id.otp_txt)).setText(code);
        // No submit button is tapped; entering the code alone leads to the seller's home.
        Intent sellerHome = Harness.await(Seller::next);
        assertEquals(SellerHomeApp.class.getName(), sellerHome.getComponent().getClassName());
        assertEquals("5", LocalPreferences.getString(app, "USER_TYPE"));
        // Once used, the code is no longer held by the server.
        assertNull(server.otp("55577001"));
        SellerHomeApp homeApp = Seller.open(SellerHomeApp.class, sellerHome);
        Harness.settle(server);
        // The dashboard loads and shows the shop status.
        assertEquals(View.VISIBLE, homeApp.findViewById(R.id.dash_shop_status).getVisibility());
    }
}
