/*
 * Robolectric tests that drive LoginApp end to end against a local ApiServer, which is started
 * once for the class and shut down after it, with the providers rebuilt before each test. logIn
 * enters a mobile number, submits it, reads the code the server issued for that number, waits for
 * the code page, types the code and returns the Intent of the next activity the app starts. Each
 * test then checks which home that Intent names and compares what LocalPreferences hold with the
 * server's record for the same number.
 */
package com.dradato.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.company.ui.CompanyApp;
import com.dradato.server.ApiServer;
import com.dradato.ui.user.UserHomeApp;
import com.dradato.utils.LocalPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in with phone + OTP: a guest signs in and lands on the home of the number's user type. */
@RunWith(RobolectricTestRunner.class)
public class LoginAppTest {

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

    /** Opens LoginApp as UserHomeApp's sign-in does, types the number and the SMS code; returns the home started. */
    private Intent logIn(String mobile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No extras are passed, so the screen opens as a plain sign-in.
        LoginApp login = Robolectric.buildActivity(LoginApp.class, new Intent(app, LoginApp.class)).setup().get();
        ((EditText) login.findViewById(R.id.edtNumber)).setText(mobile);
        login.findViewById(R.id.btnNumberSubmit).performClick();
        // The code is taken from the server's own record for the number, so the test needs no SMS.
        // It cannot be typed before the submit click has made the server issue it.
        String code = Harness.await(() -> server.otp(mobile));
        // The code is typed only once the code page is visible.
        Harness.await(() -> login.findViewById(R.id.otp_page_login).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.otp_txt)).setText(code);
        // The returned Intent is the home the app chose. The test only checks its class name and
        // does not build that activity.
        return Harness.await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newNumberLandsOnBuyerHome() throws Exception {
        Intent home = logIn("55512345");

        assertEquals(UserHomeApp.class.getName(), home.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(LocalPreferences.getBoolean(app, "app_user_login"));
        // A number the server has not seen before is expected to get user type "4", which this
        // test ties to UserHomeApp.
        assertEquals("4", LocalPreferences.getString(app, "USER_TYPE"));
        assertEquals("55512345", LocalPreferences.getString(app, "MOBILE_NO"));
        // The stored token must equal the one the server issued for this user, not merely be
        // non-empty.
        assertEquals(server.user("55512345").get("accessToken").getAsString(), LocalPreferences.getString(app, "ACCESS_TOKEN"));
        // Once the login succeeds, the server holds no code for the number, so the same code
        // cannot be used a second time.
        assertNull(server.otp("55512345"));
    }

    @Test
    public void companyAdminLandsOnCompanyHome() throws Exception {
        // For this number the checks below expect user type "6", a company id and CompanyApp as
        // the home.
        Intent home = logIn("55500006");

        assertEquals(CompanyApp.class.getName(), home.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("6", LocalPreferences.getString(app, "USER_TYPE"));
        // The company id stored on the device must match the one in the server's record.
        assertEquals(server.user("55500006").get("companyId").getAsString(), LocalPreferences.getString(app, "COMPANY_ID"));
        assertEquals(server.user("55500006").get("accessToken").getAsString(), LocalPreferences.getString(app, "ACCESS_TOKEN"));
    }
}
