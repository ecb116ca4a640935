/*
 * Launches Splash through Robolectric with different intents and, through Harness.follow, follows
 * the app's navigation until a predicate on the current activity holds. The tests then check which
 * activity was reached and what it was given. The cases are stored logins for each user type, a
 * first launch with no settings, a guest launch after the language and tutorial flags are set, web
 * links to a shop or a product, and text shared from a maps app, with or without the text. All
 * tests share one ApiServer, and providers are recreated before each test.
 */
package com.dradato.ui.splash;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.company.ui.CompanyApp;
import com.dradato.mcompany.ui.MCompanyApp;
import com.dradato.server.ApiServer;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.ui.home.HomeApp;
import com.dradato.ui.seller.SellerHomeApp;
import com.dradato.ui.user.ProductDetailApp;
import com.dradato.ui.user.ShopDetailApp;
import com.dradato.ui.user.UserHomeApp;
import com.dradato.utils.LocalPreferences;

import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity Splash: routes a plain launch, a link and a shared route. */
@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {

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

    private Activity launch(Intent intent, Predicate<Activity> done) throws Exception {
        // Builds Splash with the intent, sets it up, and passes it to Harness.follow along with
        // the stop condition. The activity that comes back is the one the tests inspect.
        return Harness.follow(server, Robolectric.buildActivity(Splash.class, intent).setup().get(), done);
    }

    private Activity launch(Intent intent, Class<? extends Activity> expected) throws Exception {
        // Stops at the first activity that is an instance of the expected class.
        return launch(intent, a -> expected.isInstance(a));
    }

    private Intent launcher() {
        // This is the package's launch intent, the one a tap on the home-screen icon delivers.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void storedLoginOpensTheHomeOfItsUserType() throws Exception {
        // Each row pairs a user type code with the home activity it must open, e.g. "5" with
        // SellerHomeApp.
        Object[][] homes = {{"4", UserHomeApp.class}, {"3", DriverApp.class}, {"5", SellerHomeApp.class},
                {"6", CompanyApp.class}, {"7", MCompanyApp.class}};
        for (Object[] home : homes) {
            // Each row logs in its own mobile (type "4" uses 55500004) and stores that login over
            // the previous row's login before launching.
            Harness.storeLogin(app, server.login((String) home[0], "5550000" + home[0]));
            Activity shown = launch(launcher(), ((Class<?>) home[1]).asSubclass(Activity.class));
            // The message includes the type code and the screen that was shown, so a failure names
            // the row.
            assertEquals(home[0] + " " + Harness.screen(shown), home[1], shown.getClass());
        }
    }

    @Test
    public void newUserChoosesLanguageAndGuestGetsBuyerHome() throws Exception {
        // With no stored preferences, the first stop is SplashApp with the language chooser
        // visible.
        Activity first = launch(launcher(), a -> a.findViewById(R.id.language_select_container) != null
                && a.findViewById(R.id.language_select_container).getVisibility() == View.VISIBLE);
        assertEquals(SplashApp.class, first.getClass());
        assertEquals(View.VISIBLE, first.findViewById(R.id.language_select_container).getVisibility());

        // Setting both first-run flags skips the language and tutorial screens, so a launch with
        // no login reaches UserHomeApp as a guest with the sign-in layout visible.
        LocalPreferences.setBoolean(app, "language_selected", true);
        LocalPreferences.setBoolean(app, "tutorial_screen", true);
        Activity guest = launch(launcher(), UserHomeApp.class);
        assertEquals(UserHomeApp.class, guest.getClass());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.sign_in_lay).getVisibility());
    }

    /** A link tapped in another app: ACTION_VIEW with the URL, as the system delivers it. */
    private Intent link(String query) {
        // The query carries shop= or product=. %20 in a value decodes to a space, which gives the
        // title "Gadget Corner".
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.store.example/app?" + query))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void linkOpensTheShopOrTheProduct() throws Exception {
        Activity shop = launch(link("shop=2&name=Gadget%20Corner"), ShopDetailApp.class);
        assertEquals(ShopDetailApp.class, shop.getClass());
        assertEquals("2", shop.getIntent().getStringExtra("shop_id"));
        assertEquals("Gadget Corner", shop.getTitle().toString());

        Activity product = launch(link("product=3"), ProductDetailApp.class);
        assertEquals(ProductDetailApp.class, product.getClass());
        assertEquals("3", product.getIntent().getStringExtra("product_id"));
    }

    @Test
    public void sharedRouteOpensParcelHomeWithIt() throws Exception {
        Harness.storeLogin(app, server.login("4", "55500014"));
        // The second line reads "From Souq Waqif to Katara via Corniche". The expected source is
        // the text after From, and the expected destination stops before via. The assertions trim
        // surrounding spaces.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Directions\nFrom Souq Waqif to Katara via Corniche\nhttps://maps.example/r");
        Activity shown = launch(share, HomeApp.class);

        assertEquals(HomeApp.class, shown.getClass());
        assertEquals("Souq Waqif", ((HomeApp) shown).getShareMapSource().trim());
        assertEquals("Katara", ((HomeApp) shown).getShareMapDestination().trim());
        // The map's copy icons put them in the source and destination fields.
        shown.findViewById(R.id.src_location_copy).performClick();
        shown.findViewById(R.id.dst_location_copy).performClick();
        assertEquals("Souq Waqif", ((TextView) shown.findViewById(R.id.source_address)).getText().toString());
        assertEquals("Katara", ((TextView) shown.findViewById(R.id.destination_address)).getText().toString());
    }

    @Test
    public void aShareWithoutTextStillOpensTheParcelHome() throws Exception {
        Harness.storeLogin(app, server.login("4", "55500015"));
        // An ACTION_SEND with no EXTRA_TEXT must still reach HomeApp.
        Activity shown = launch(new Intent(Intent.ACTION_SEND).setType("text/plain"), HomeApp.class);
        assertEquals(HomeApp.class, shown.getClass());
    }
}
