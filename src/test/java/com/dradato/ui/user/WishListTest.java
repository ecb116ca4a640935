package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.user.home.home.HomeScreen;
import com.dradato.utils.LocalPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wish list: hearts on a category's tiles and on a product's page, the wish-list screen, and guests. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {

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
        LocalPreferences.setString(RuntimeEnvironment.getApplication(), "language", "en");
    }

    private static UserHomeApp home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        return home;
    }

    private static String wished(String mobile) {
        return server.wishList(mobile).toString();
    }

    @Test
    public void buyerWishesFromTilesAndDetailAndRemovesOnTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("4", "55530001"));
        UserHomeApp home = home();
        Rows.tap(home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView(), "Groceries");
        ProductApp category = Robolectric.buildActivity(ProductApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        View listing = category.findViewById(R.id.product_screen_frame);

        Rows.row(listing, "Apples 1 kg").findViewById(R.id.prod_fav).performClick();
        Harness.settle(server);
        assertEquals("[1]", wished("55530001"));

        Rows.row(listing, "Fresh Milk 1 L").performClick();
        ProductDetailApp detail = Robolectric.buildActivity(ProductDetailApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        detail.findViewById(R.id.add_to_wishlist_btn).performClick();
        Harness.settle(server);
        assertEquals("[1, 2]", wished("55530001"));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wish_list, 0);
        WishListApp list = Robolectric.buildActivity(WishListApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        View root = list.findViewById(android.R.id.content);
        assertNotNull(Rows.find(root, "Fresh Milk 1 L"));
        Rows.row(root, "Apples 1 kg").findViewById(R.id.remove).performClick();
        Harness.settle(server);
        assertEquals("[2]", wished("55530001"));
        assertNull(Rows.find(root, "Apples 1 kg"));
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.wish_list)).getAdapter().getItemCount());
    }

    @Test
    public void guestIsAskedToLogInFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserHomeApp home = home();
        View feed = home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView();
        ((View) Rows.find(feed, "Apples 1 kg").getParent()).findViewById(R.id.image1).performClick();
        ProductDetailApp detail = Robolectric.buildActivity(ProductDetailApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        int requests = server.requestCount();

        detail.findViewById(R.id.add_to_wishlist_btn).performClick();
        Harness.settle(server);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_alert_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(requests, server.requestCount());

        // A category tile's heart has no login check of its own: the server's answer asks, without a forced logout.
        Rows.tap(feed, "Groceries");
        ProductApp category = Robolectric.buildActivity(ProductApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        Rows.row(category.findViewById(R.id.product_screen_frame), "Apples 1 kg").findViewById(R.id.prod_fav).performClick();
        Harness.settle(server);
        assertEquals("Please log in to use your wish list", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
