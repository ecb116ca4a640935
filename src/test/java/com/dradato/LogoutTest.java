/*
 * Robolectric tests of sign-out from each home, run against one ApiServer shared by the class.
 * open stores a server login before building the home, then idles the main looper and settles the
 * server. tapDrawerItem fires a drawer item through its menu. assertLoggedOut expects a Splash
 * start, an empty server token and cleared local login values, then follows Splash to the guest
 * buyer home. A second test shows that a driver on duty gets a dialog and stays logged in until
 * duty is turned off.
 */
package com.dradato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.dradato.company.ui.CompanyApp;
import com.dradato.mcompany.ui.MCompanyApp;
import com.dradato.server.ApiServer;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.ui.seller.SellerHomeApp;
import com.dradato.ui.splash.Splash;
import com.dradato.ui.user.UserHomeApp;
import com.dradato.utils.LocalPreferences;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logout (user_signout) from each home: the session ends on the server, local data is cleared, the app starts over. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private static ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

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

    private Activity open(String type, String mobile, Class<? extends Activity> home) throws Exception {
        // The login must be stored before the home is built, so the home reads it when it is
        // created.
        Harness.storeLogin(app, server.login(type, mobile));
        Activity shown = Robolectric.buildActivity(home, new Intent(app, home)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle(server);
        return shown;
    }

    /** Taps the drawer item, as NavigationView does. */
    private static void tapDrawerItem(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** The session ended on both sides and the app went back to its start (Splash -> guest buyer home). */
    private void assertLoggedOut(String mobile) throws Exception {
        // The Splash start is read through Harness.await rather than once, since it need not be
        // recorded when the tap returns.
        Intent next = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        // The server keeps the user under the mobile number; an empty accessToken there means the
        // session ended on the server side.
        assertEquals("", server.user(mobile).get("accessToken").getAsString());
        assertFalse(LocalPreferences.getBoolean(app, "app_user_login"));
        assertEquals("", LocalPreferences.getString(app, "ACCESS_TOKEN"));
        assertEquals("", LocalPreferences.getString(app, "USER_ID"));
        assertEquals("", LocalPreferences.getString(app, "MOBILE_NO"));
        // Harness.follow runs until a UserHomeApp appears; its visible sign_in_lay shows a guest.
        Activity start = Harness.follow(server, Robolectric.buildActivity(Splash.class, next).setup().get(),
                a -> a instanceof UserHomeApp);
        assertEquals(UserHomeApp.class, start.getClass());
        assertEquals(View.VISIBLE, start.findViewById(R.id.sign_in_lay).getVisibility());
    }

    @Test
    public void logoutFromEachHome() throws Exception {
        Activity buyer = open("4", "55502004", UserHomeApp.class);
        ((NavigationView) buyer.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id._logout).performClick();
        assertLoggedOut("55502004");

        // Each row holds the user type, home class and sign-out menu id; the driver home uses its
        // own id.
        Object[][] homes = {{"5", SellerHomeApp.class, R.id.nav_logout}, {"6", CompanyApp.class, R.id.nav_logout},
                {"7", MCompanyApp.class, R.id.nav_logout}, {"3", DriverApp.class, R.id.driver_sign_out}};
        for (Object[] home : homes) {
            // Gives each home a distinct user, e.g. "55502005" for the seller, apart from the
            // buyer's "55502004" and the duty test's "55502103".
            String mobile = "5550200" + home[0];
            Activity shown = open((String) home[0], mobile, ((Class<?>) home[1]).asSubclass(Activity.class));
            tapDrawerItem(shown, (Integer) home[2]);
            assertLoggedOut(mobile);
        }
    }

    @Test
    public void driverOnDutyIsRefusedUntilOffDuty() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity driver = open("3", "55502103", DriverApp.class);
        View duty = driver.findViewById(R.id.service_btn);
        duty.performClick();
        // Lets the duty request be answered before the stored IS_DRIVER_SERVICE flag is read.
        Harness.settle(server);
        assertTrue(LocalPreferences.getBoolean(app, "IS_DRIVER_SERVICE"));

        tapDrawerItem(driver, R.id.driver_sign_out);
        Harness.settle(server);
        // While on duty, sign-out shows a dialog with turn_off_services. The server token stays
        // non-empty and the local login flag stays true.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Harness.screen(driver).contains(app.getString(R.string.turn_off_services)));
        assertFalse(server.user("55502103").get("accessToken").getAsString().isEmpty());
        assertTrue(LocalPreferences.getBoolean(app, "app_user_login"));

        ShadowDialog.getLatestDialog().dismiss();
        // A second tap on the same button turns duty off, after which the same drawer item
        // completes the sign-out.
        duty.performClick();
        Harness.settle(server);
        assertFalse(LocalPreferences.getBoolean(app, "IS_DRIVER_SERVICE"));
        tapDrawerItem(driver, R.id.driver_sign_out);
        assertLoggedOut("55502103");
    }
}
