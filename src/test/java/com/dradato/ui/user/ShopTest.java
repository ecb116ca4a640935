package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.user.home.home.HomeScreen;
import com.dradato.ui.user.offer.OfferDetailsApp;
import com.dradato.utils.LocalPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shops from the home: a shop's page, the list of all shops and an offer's page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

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

    private static View homeFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        return home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView();
    }

    /** Starts the activity the app asked for last, as the device would, and waits for its data. */
    private static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Harness.settle(server);
        return activity;
    }

    @Test
    public void shopPageShowsDetailsCategoriesAndProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Rows.tap(homeFeed(), "Gadget Corner");
        ShopDetailApp shop = open(ShopDetailApp.class);
        View root = shop.findViewById(android.R.id.content);

        assertEquals("Shop: 2", ((TextView) root.findViewById(R.id.shop_id)).getText().toString());
        assertNotNull(Rows.find(root, "Phones and accessories"));
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.product_list)).getAdapter().getItemCount());
        assertNotNull(Rows.find(root, "Phone Case"));
        assertNull(Rows.find(root, "Apples 1 kg"));

        Rows.tap(root, "Clothing");
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductApp.class.getName(), category.getComponent().getClassName());
        assertEquals("3", category.getStringExtra(ProductApp.CATEGORY_ID));
        assertEquals("2", category.getStringExtra(ProductApp.SHOP_ID));
        root.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("&shop=2"));
    }

    @Test
    public void allShopsOpenTheTappedShop() throws Exception {
        homeFeed().findViewById(R.id.vm_cat).performClick();
        ShopApp shops = open(ShopApp.class);
        View root = shops.findViewById(android.R.id.content);

        assertEquals(3, ((RecyclerView) root.findViewById(R.id.search_list)).getAdapter().getItemCount());
        Rows.tap(root, "Home Store");
        ShopDetailApp shop = open(ShopDetailApp.class);
        assertEquals("Shop: 3", ((TextView) shop.findViewById(R.id.shop_id)).getText().toString());
    }

    @Test
    public void offerPageListsItsProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Rows.tap(homeFeed(), "Weekly deals");
        OfferDetailsApp offer = open(OfferDetailsApp.class);
        View root = offer.findViewById(android.R.id.content);

        assertEquals(2, ((RecyclerView) root.findViewById(R.id.offer_product_list)).getAdapter().getItemCount());
        assertNotNull(Rows.find(root, "Fresh Milk 1 L"));
        assertNotNull(Rows.find(root, "Phone Case"));
        assertNull(Rows.find(root, "Apples 1 kg"));
        ((View) Rows.find(root, "Phone Case").getParent()).performClick();
        Intent product = shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailApp.class.getName(), product.getComponent().getClassName());
        assertEquals("4", product.getStringExtra("product_id"));
    }
}
