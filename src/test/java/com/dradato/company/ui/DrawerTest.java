/*
 * Checks that each drawer item on the company admin's home and on the company manager's home opens
 * the screen it names. home logs in the given user type and builds that home; tap fires a drawer
 * item and takes the intent it started from the shadow's queue, so every item is checked in turn.
 * commonItems covers the items both homes share, with the web-page base address passed in because
 * it differs between the two homes. The language switch and logout come last because they relaunch
 * the home and end the login.
 */
package com.dradato.company.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.mcompany.ui.MCompanyApp;
import com.dradato.mcompany.ui.MDriverListApp;
import com.dradato.mcompany.ui.UpcomingDeliveryApp;
import com.dradato.server.ApiServer;
import com.dradato.ui.common.WTUApp;
import com.dradato.ui.notification.NotificationApp;
import com.dradato.ui.profile.MyProfileActivity;
import com.dradato.ui.splash.Splash;
import com.dradato.ui.webview.WebViewApp;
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

/** The drawer items of the company admin's and the company manager's homes open what they name. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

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

    /**
     * Generic so one helper builds either home activity; the login is stored before the activity
     * is built so the home starts logged in.
     */
    private static <T extends Activity> T home(Class<T> type, String userType, String mobile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login(userType, mobile));
        T home = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle(server);
        return home;
    }

    /** Taps the drawer item; returns the activity it started. */
    private static Intent tap(Activity home, int item) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Harness.settle(server);
        // getNextStartedActivity removes the intent from the queue, so each tap is checked against
        // its own intent and not one left over from an earlier tap.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String opened(Activity home, int item) throws Exception {
        return tap(home, item).getComponent().getClassName();
    }

    /** The items both homes share: profile, notifications, web pages, write to us, rating, language, logout. */
    private static void commonItems(Activity home, String mobile, String site) throws Exception {
        assertEquals(MyProfileActivity.class.getName(), opened(home, R.id.nav_camera));
        assertEquals(NotificationApp.class.getName(), opened(home, R.id.nav_my_notification));
        assertEquals(WTUApp.class.getName(), opened(home, R.id.nav_wtu));
        Intent faq = tap(home, R.id.nav_faq);
        assertEquals(WebViewApp.class.getName(), faq.getComponent().getClassName());
        assertEquals("FAQ", faq.getStringExtra("web_title"));
        // The FAQ, privacy and about pages share one base address and differ only in their path;
        // each ends with the query data=app.
        assertEquals(site + "faq?data=app", faq.getStringExtra("web_url"));
        assertEquals(site + "privacy_policy?data=app", tap(home, R.id.nav_privacy).getStringExtra("web_url"));
        assertEquals(site + "about_us?data=app", tap(home, R.id.nav_about).getStringExtra("web_url"));
        Intent rate = tap(home, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating the app does not open an app screen: it sends an ACTION_VIEW intent with a
        // market: URI for the package.
        assertEquals("market://details?id=com.dradato", rate.getDataString());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.change_lang).getActionView()
                .findViewById(R.id.drawer_switch).performClick();
        // The language switch lives in the action view of the change_lang item and is clicked
        // directly there; the home then relaunches itself.
        Intent relaunch = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getClass().getName(), relaunch.getComponent().getClassName());
        // The relaunch clears the task, so the old home is not kept on the back stack under the
        // new one.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Starting from the default language, one click stores "ar" in the local preferences.
        assertEquals("ar", LocalPreferences.getString(home, "language"));

        // Logout runs last: it opens the Splash screen, empties the user's access token on the
        // server and clears the stored login flag, after which the other items could not be
        // checked as logged in.
        assertEquals(Splash.class.getName(), opened(home, R.id.nav_logout));
        assertEquals("", server.user(mobile).get("accessToken").getAsString());
        assertFalse(LocalPreferences.getBoolean(home, "app_user_login"));
    }

    @Test
    public void companyAdminDrawer() throws Exception {
        CompanyApp home = home(CompanyApp.class, "6", "55500006");
        assertEquals(ManagerListApp.class.getName(), opened(home, R.id.nav_manager_list));
        assertEquals(AboutCompanyApp.class.getName(), opened(home, R.id.nav_company_det));
        assertEquals(CRevenueApp.class.getName(), opened(home, R.id.nav_company_rev));
        commonItems(home, "55500006", "https://www.company-site.example/");
    }

    @Test
    public void companyManagerDrawer() throws Exception {
        MCompanyApp home = home(MCompanyApp.class, "7", "55570001");
        assertEquals(MDriverListApp.class.getName(), opened(home, R.id.nav_driver_list));
        assertEquals(UpcomingDeliveryApp.class.getName(), opened(home, R.id.nav_order_listing));
        commonItems(home, "55570001", "https://www.delivery-portal.example/");
    }
}
