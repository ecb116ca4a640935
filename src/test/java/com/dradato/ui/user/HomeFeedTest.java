/*
 * Drives the buyer's home activity against one local API server that both tests share. The server
 * starts once per class, providers are recreated before each test, and each test stores English as
 * the language before building UserHomeApp. Each test then reads the HomeScreen fragment's view
 * only after Harness.settle has run. One test checks each feed section and follows every tap to
 * the Intent it starts. The other scrolls to the bottom and expects one more row. Rows finds views
 * by their visible text, so the expected strings depend on the server's data and the English
 * setting.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

/** The buyer's home feed: banners, categories, featured shops, offers, products, and where each tap leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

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
     * Robolectric records each Intent started from the application, and getNextStartedActivity
     * hands back and removes the oldest. Each tap must be followed by exactly one call, or a later
     * check would read an earlier tap's Intent; the assertion fails when nothing was started.
     */
    private static Intent next(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void guestFeedShowsSectionsAndOpensWhatIsTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, because every label matched below is in English.
        LocalPreferences.setString(app, "language", "en");
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        // The fragment is found by its tag, and every lookup below searches only inside its root
        // view.
        View feed = home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView();

        assertEquals(2, ((ViewPager) feed.findViewById(R.id.slider_pager)).getAdapter().getCount());
        for (String text : new String[]{"Groceries", "Home", "Shops", "Fresh Market", "Offers", "Weekly deals", "Apples 1 kg", "Dish Soap 500 ml"}) {
            assertNotNull(text, Rows.find(feed, text));
        }
        // The milk tile's price2 view holds both prices in one string, 6.00 then 5.50 QAR; the
        // title's parent is used to reach that sibling view.
        assertEquals("6.00 QAR 5.50 QAR", ((android.widget.TextView) ((View) Rows.find(feed, "Fresh Milk 1 L").getParent())
                .findViewById(R.id.price2)).getText().toString());

        // A category tap leads to different screens: Groceries opens ProductApp with category id
        // "1", while Home, whose Category carries two subcategories, opens SubCategoryApp with the
        // whole object under "parent".
        Rows.tap(feed, "Groceries");
        Intent category = next(app);
        assertEquals(ProductApp.class.getName(), category.getComponent().getClassName());
        assertEquals("1", category.getStringExtra(ProductApp.CATEGORY_ID));
        Rows.tap(feed, "Home");
        Intent parent = next(app);
        assertEquals(SubCategoryApp.class.getName(), parent.getComponent().getClassName());
        assertEquals(2, ((Category) parent.getSerializableExtra("parent")).subCategoryList.size());
        Rows.tap(feed, "Gadget Corner");
        Intent shop = next(app);
        assertEquals(ShopDetailApp.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("shop_id"));
        Rows.tap(feed, "Weekly deals");
        Intent offer = next(app);
        assertEquals(OfferDetailsApp.class.getName(), offer.getComponent().getClassName());
        assertEquals("1", offer.getStringExtra("offerId"));
        ((View) Rows.find(feed, "USB-C Cable").getParent()).findViewById(R.id.image1).performClick();
        // Product tiles are opened through the image beside the title, image1 for the cable,
        // giving ProductDetailApp with product id "3".
        Intent product = next(app);
        assertEquals(ProductDetailApp.class.getName(), product.getComponent().getClassName());
        assertEquals("3", product.getStringExtra("product_id"));
        // The view-more control opens ShopApp; only the target class is checked.
        feed.findViewById(R.id.vm_cat).performClick();
        assertEquals(ShopApp.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPreferences.setString(app, "language", "en");
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        View feed = home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView();
        RecyclerView rows = feed.findViewById(R.id.recycler_view);
        // Before scrolling, the list holds six rows and the next page's "Tea Towels" is absent.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertNull(Rows.find(feed, "Tea Towels"));

        NestedScrollView scroll = feed.findViewById(R.id.home_screen_lay);
        // The largest scroll offset is the content height minus the viewport height; for example,
        // content of 3000 px in a 1000 px view scrolls to y = 2000, which brings the bottom edge
        // into view.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        Harness.settle(server);
        // After the scroll and another settle, the count rises from 6 to 7, and both next-page
        // names are found.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertNotNull(Rows.find(feed, "Tea Towels"));
        assertNotNull(Rows.find(feed, "Salad Bowl"));
    }
}
