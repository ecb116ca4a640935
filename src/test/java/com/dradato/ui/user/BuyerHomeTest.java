/*
 * Opens UserHomeApp directly and checks the drawer header, the cart badge, the guest login prompt,
 * and the activity each drawer item starts. The guest test has no stored login and expects the
 * sign-in layout, a hidden wish list, and a login prompt that leads to LoginApp. The buyer test
 * stores a named login with two cart lines, taps every drawer item and checks the started intent,
 * then checks rate, the language switch and logout. Both tests share one ApiServer, and providers
 * are recreated before each test.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.ui.common.WTUApp;
import com.dradato.ui.login.LoginApp;
import com.dradato.ui.notification.NotificationApp;
import com.dradato.ui.profile.MyProfileActivity;
import com.dradato.ui.seller.ManageAddressApp;
import com.dradato.ui.splash.Splash;
import com.dradato.ui.webview.WebViewApp;
import com.dradato.server.ApiServer;
import com.dradato.utils.LocalPreferences;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The buyer's home shell: drawer header, guest sign-in and login prompt, cart badge, drawer items. */
@RunWith(RobolectricTestRunner.class)
public class BuyerHomeTest {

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

    private static UserHomeApp openHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The home is built with an explicit intent, and the server is settled before the activity
        // is returned.
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        return home;
    }

    @Test
    public void guestSeesSignInAndIsAskedToLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPreferences.setString(app, "language", "en");
        UserHomeApp home = openHome();
        NavigationView nav = home.findViewById(R.id.nav_view);

        assertEquals(View.VISIBLE, nav.getHeaderView(0).findViewById(R.id.sign_in_lay).getVisibility());
        // For a guest, the wish list item is hidden.
        assertTrue(!nav.getMenu().findItem(R.id.nav_wish_list).isVisible());
        home.findViewById(R.id._cart_lay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_alert_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting the login prompt starts LoginApp and finishes the home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LoginApp.class.getName(), login.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void buyerSeesNameBadgeAndDrawerItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject buyer = server.login("4", "55510001");
        // The user name is added to the login before it is stored, and the drawer header must show
        // it.
        buyer.addProperty("userName", "Sara Ali");
        Harness.storeLogin(app, buyer);
        // Two cart lines with quantities 2 and 1. The badge is expected to read "2", the number of
        // lines, not the quantity total of 3.
        server.putInCart("55510001", "1", 2);
        server.putInCart("55510001", "3", 1);
        UserHomeApp home = openHome();
        NavigationView nav = home.findViewById(R.id.nav_view);

        assertEquals("Sara Ali", ((TextView) nav.getHeaderView(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, nav.getHeaderView(0).findViewById(R.id.sign_in_lay).getVisibility());
        TextView badge = home.findViewById(R.id.__cart_badge);
        // The supplier returns null until the badge reads "2", so the await keeps polling until
        // then.
        assertEquals("2", Harness.await(() -> "2".equals(badge.getText().toString()) ? "2" : null));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Maps each drawer item to the activity it must start, in the order of the taps. FAQ,
        // privacy and about all start WebViewApp.
        Map<Integer, Class<?>> items = new LinkedHashMap<>();
        items.put(R.id.nav_camera, MyProfileActivity.class);
        items.put(R.id.nav_my_order, MyOrderApp.class);
        items.put(R.id.nav_my_cart, CartApp.class);
        items.put(R.id.nav_manage_cart, ManageCartActivity.class);
        items.put(R.id.nav_wish_list, WishListApp.class);
        items.put(R.id.nav_address, ManageAddressApp.class);
        items.put(R.id.nav_my_notification, NotificationApp.class);
        items.put(R.id.nav_faq, WebViewApp.class);
        items.put(R.id.nav_wtu, WTUApp.class);
        items.put(R.id.nav_privacy, WebViewApp.class);
        items.put(R.id.nav_about, WebViewApp.class);
        for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
            assertTrue(nav.getMenu().findItem(item.getKey()).isVisible());
            nav.getMenu().performIdentifierAction(item.getKey(), 0);
            // The intent is read right after each tap, so it belongs to that item. The item's
            // title is the failure message.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(nav.getMenu().findItem(item.getKey()).getTitle().toString(), item.getValue().getName(), started.getComponent().getClassName());
        }
        home.findViewById(R.id._cart_lay).performClick();
        assertEquals(CartApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        // Rate opens the store listing built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getData().toString());
        ((SwitchCompat) nav.getMenu().findItem(R.id.change_lang).getActionView().findViewById(R.id.drawer_switch)).setChecked(true);
        // Turning the language switch on stores "ar" and restarts UserHomeApp.
        assertEquals("ar", LocalPreferences.getString(app, "language"));
        assertEquals(UserHomeApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // Logout starts Splash, clears the user's access token on the server to "", and sets
        // app_user_login to false.
        Intent splash = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        assertEquals("", server.user("55510001").get("accessToken").getAsString());
        assertTrue(!LocalPreferences.getBoolean(app, "app_user_login"));
    }
}
