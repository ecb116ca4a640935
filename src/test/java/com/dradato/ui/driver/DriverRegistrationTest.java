/*
 * Covers driver sign-up, starting from LoginApp's driver link and going through
 * DriverRegistrationApp, followed by a full OTP login. fillForm reaches the form the way a user
 * does, types every field and submits. The tests then read the outcome from the server's user
 * records and from the alert the app shows. The first test checks that each field is stored with
 * userType "3", dismisses the confirmation naming the number, and logs in with the server-issued
 * OTP, expecting DriverApp. The second checks that a blank field and an already-registered number
 * are both refused with an alert and leave the server's records unchanged.
 */
package com.dradato.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.ui.driver.home.registration.DriverRegistrationApp;
import com.dradato.ui.login.LoginApp;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign up as a driver from the login screen, then log in as that driver. */
@RunWith(RobolectricTestRunner.class)
public class DriverRegistrationTest {

    /**
     * Shared by the class; users registered in one test remain for the next.
     */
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

    /** Lets the app's last requests finish and closes what dialogs they left up, for the next test. */
    @After
    public void settle() throws Exception {
        Harness.settle(server);
    }

    /** Opens the form as LoginApp's "register as driver" link does and types the fields (blank ones are left out). */
    private DriverRegistrationApp fillForm(String mobile, String address) {
        Application app = RuntimeEnvironment.getApplication();
        LoginApp login = Robolectric.buildActivity(LoginApp.class, new Intent(app, LoginApp.class)).setup().get();
        login.findViewById(R.id.driver_reg).performClick();
        // The link only records the start of the form; the form activity is built from that
        // intent.
        Intent form = shadowOf(app).getNextStartedActivity();
        DriverRegistrationApp reg = Robolectric.buildActivity(DriverRegistrationApp.class, form).setup().get();
        ((EditText) reg.findViewById(R.id.driver_name)).setText("Dana Driver");
        ((EditText) reg.findViewById(R.id.driver_mobile)).setText(mobile);
        ((EditText) reg.findViewById(R.id.driver_email)).setText("dana@example.com");
        ((EditText) reg.findViewById(R.id.driver_address)).setText(address);
        ((EditText) reg.findViewById(R.id.driver_id_number)).setText("28763400123");
        ((EditText) reg.findViewById(R.id.driver_card_expiry)).setText("29-05-31");
        ((EditText) reg.findViewById(R.id.driver_dob)).setText("1990-04-02");
        // Submits at once; callers wait on the server or on the alert for the result.
        reg.findViewById(R.id.driver_register).performClick();
        return reg;
    }

    @Test
    public void registersThenLogsInAsDriver() throws Exception {
        DriverRegistrationApp reg = fillForm("55530001", "Zone 21, Street 940");

        // Waits until the server holds a user for the number, which the second test shows is null
        // while none is registered.
        JsonObject driver = Harness.await(() -> server.user("55530001"));
        assertEquals("3", driver.get("userType").getAsString());
        assertEquals("Dana Driver", driver.get("userName").getAsString());
        assertEquals("dana@example.com", driver.get("emailId").getAsString());
        assertEquals("Zone 21, Street 940", driver.get("userAddress").getAsString());
        assertEquals("28763400123", driver.get("idNumber").getAsString());
        assertEquals("29-05-31", driver.get("cardExpiry").getAsString());
        assertEquals("1990-04-02", driver.get("dob").getAsString());
        // The confirmation must mention the registered number; button1 is the dialog's positive
        // button, and pressing it must finish the form.
        assertTrue(Harness.await(ParcelFlow::alert).contains("55530001"));
        ParcelFlow.answer(android.R.id.button1);
        assertTrue(reg.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        LoginApp login = Robolectric.buildActivity(LoginApp.class, new Intent(app, LoginApp.class)).setup().get();
        ((EditText) login.findViewById(R.id.edtNumber)).setText("55530001");
        // Asks for an OTP; server.otp then yields the code the server issued for that number.
        login.findViewById(R.id.btnNumberSubmit).performClick();
        String code = Harness.await(() -> server.otp("55530001"));
        // The code is typed only after the OTP page is visible.
        Harness.await(() -> login.findViewById(R.id.otp_page_login).isShown());
        ((EditText) login.findViewById(R.id.otp_txt)).setText(code);
        // Typing the code with no further click logs in, and the account's driver type sends the
        // login to DriverApp.
        Intent home = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(DriverApp.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void blankFieldOrKnownNumberIsRefused() throws Exception {
        // The empty address triggers the fill-all alert, and no user is created for the number.
        fillForm("55530002", "");
        Harness.settle(server);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.driver_signup_fill_all), ParcelFlow.alert());
        ParcelFlow.answer(android.R.id.button1);
        assertNull(server.user("55530002"));

        // Registers the number beforehand as a type "4" user, so the sign-up below hits an
        // existing account.
        server.login("4", "55530003");
        fillForm("55530003", "Zone 21");
        assertEquals("This mobile number is already registered", Harness.await(ParcelFlow::alert));
        ParcelFlow.answer(android.R.id.button1);
        // The account keeps type "4", so the refused sign-up left it unchanged.
        assertEquals("4", server.user("55530003").get("userType").getAsString());
    }
}
