/*
 * Robolectric tests of the app's language choice and switch, run against one ApiServer that is
 * started before the class and shut down after it, with providers created again before each test.
 * The first test starts from the launcher intent and follows the app until the Arabic choice
 * button shows. It taps that button, then checks the single activity started, the stored
 * preferences and the tutorial's locale and first page image. The second test walks a table of
 * five homes. For each home it opens the home in English, toggles the drawer switch and opens the
 * restart in Arabic, then toggles back, checking locale, the appLang field the server received,
 * the toolbar title and the sign-out item.
 */
package com.dradato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;

import com.dradato.company.ui.CompanyApp;
import com.dradato.mcompany.ui.MCompanyApp;
import com.dradato.server.ApiServer;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.ui.seller.SellerHomeApp;
import com.dradato.ui.splash.Splash;
import com.dradato.ui.splash.SplashApp;
import com.dradato.ui.user.TutorialActivity;
import com.dradato.ui.user.UserHomeApp;
import com.dradato.utils.LocalPreferences;

import java.time.Duration;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language: chosen on the first run, switched from each home's drawer, applied to the screens and sent as appLang. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * Shared by every test of the class; only startServer and stopServer create and close it.
     */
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

    /**
     * Returns just the language code of the first locale in the activity's resource configuration,
     * so "ar" is matched with no region part.
     */
    private static String language(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** Opens the home and lets its delayed first requests be answered. */
    private static Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity home = Robolectric.buildActivity(type, intent).setup().get();
        // Advancing the paused main looper by one second runs runnables posted with delays up to
        // that, so their requests exist before Harness.settle is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle(server);
        return home;
    }

    private static String title(Activity home) {
        // Each home passed here must be an AppCompatActivity with a support action bar and a
        // title, or this line throws.
        return ((AppCompatActivity) home).getSupportActionBar().getTitle().toString();
    }

    private static String signOut(Activity home, Object item) {
        // The menu id arrives boxed from an Object[] row. findItem returns null for an id missing
        // from this home's drawer, and the call then throws.
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem((Integer) item).getTitle().toString();
    }

    /** Toggles the language switch in the home's drawer and returns the home's restart. */
    private Intent switchLanguage(Activity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        ((SwitchCompat) nav.getMenu().findItem(R.id.change_lang).getActionView().findViewById(R.id.drawer_switch)).toggle();
        // Takes the oldest recorded start; if the toggle started nothing, restart is null and the
        // next line throws.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(home.getClass().getName(), restart.getComponent().getClassName());
        return restart;
    }

    private static String appLang(String route) {
        Map<String, String> fields = server.lastFields(route);
        // A route with no recorded request yields "no <route>", so a failing assertEquals names
        // the missing request instead of showing null.
        return fields == null ? "no " + route : fields.get("appLang");
    }

    @Test
    public void firstRunChoiceOpensTheTutorialInThatLanguage() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Harness.follow(server, Robolectric.buildActivity(Splash.class, launcher).setup().get(),
                a -> a.findViewById(R.id.lang_arabic) != null && a.findViewById(R.id.lang_arabic).isShown());
        // The screen on which the Arabic button is shown must be SplashApp, not a later activity.
        assertEquals(SplashApp.class, splash.getClass());

        splash.findViewById(R.id.lang_arabic).performClick();

        Intent tutorial = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // A second null read proves the tap started only the tutorial.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("ar", LocalPreferences.getString(app, "language"));
        assertTrue(LocalPreferences.getBoolean(app, "language_selected"));
        TutorialActivity shown = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        assertEquals("ar", language(shown));
        ViewGroup pages = shown.findViewById(R.id.viewPager);
        // getCreatedFromResId reports the drawable resource the first page's background came from,
        // here the Arabic first image.
        assertEquals(R.drawable.bg_tutorial_ar_1, shadowOf(pages.getChildAt(0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void drawerSwitchOfEachHomeChangesTheLanguage() throws Exception {
        // The fourth column is the home's toolbar title in Arabic (the app's name stays as it is),
        // the fifth its drawer's sign-out item, shown in Arabic as "تسجيل الخروج".
        Object[][] homes = {{"4", UserHomeApp.class, "shop_home_new", "Dradato", R.id.nav_logout},
                {"3", DriverApp.class, "driver_dashboard", "لوحة التحكم", R.id.driver_sign_out},
                {"5", SellerHomeApp.class, "seller_dashboard", "لوحة التحكم", R.id.nav_logout},
                {"6", CompanyApp.class, "company_dashboard", "لوحة التحكم", R.id.nav_logout},
                {"7", MCompanyApp.class, "manager_dashboard", "لوحة التحكم", R.id.nav_logout}};
        // Each row holds the user type, home class, route of the home's first request, Arabic
        // title and sign-out menu id.
        for (Object[] home : homes) {
            // Each row logs in its own user, e.g. type "3" as mobile "55501003".
            Harness.storeLogin(app, server.login((String) home[0], "5550100" + home[0]));
            Class<? extends Activity> type = ((Class<?>) home[1]).asSubclass(Activity.class);
            Activity english = open(type, new Intent(app, type));
            // The class name serves as the failure message, so a failure names the home.
            assertEquals(type.getName(), "en", appLang((String) home[2]));
            // The English texts are captured here and compared after switching back, so they need
            // no hard-coding.
            String englishTitle = title(english), englishSignOut = signOut(english, home[4]);

            Activity arabic = open(type, switchLanguage(english));
            assertEquals(type.getName(), "ar", language(arabic));
            assertEquals(type.getName(), "ar", appLang((String) home[2]));
            assertEquals(type.getName(), home[3], title(arabic));
            assertEquals(type.getName(), "تسجيل الخروج", signOut(arabic, home[4]));

            Activity back = open(type, switchLanguage(arabic));
            assertEquals(type.getName(), "en", language(back));
            assertEquals(type.getName(), englishTitle, title(back));
            assertEquals(type.getName(), englishSignOut, signOut(back, home[4]));
            // Drops any starts still recorded, so the next row's switchLanguage reads only its own
            // restart.
            shadowOf(app).clearNextStartedActivities();
        }
    }
}
