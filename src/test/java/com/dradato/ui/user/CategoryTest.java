/*
 * Checks category browsing with Robolectric against a local API server. The home feed's category
 * tiles lead either to a sub-category screen or straight to a product listing, depending on the
 * category. The listing's sort sheet, price filter and tag cloud are driven through their dialogs.
 * Paging is triggered by scrolling, and item counts and adapter positions show that no product is
 * listed twice. tapCategory logs a buyer in and returns the started intent, and
 * sortByPriceHighToLow is shared by both sort tests.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.seller.OrderSortDialog;
import com.dradato.ui.seller.Seller;
import com.dradato.ui.user.cartscreen.TagsListFragment;
import com.dradato.ui.user.home.home.HomeScreen;
import com.dradato.utils.LocalPreferences;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Category browsing: a category's sub-categories and products, then a category listing with filter and tag cloud. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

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

    /** Opens the home as a signed-in buyer, taps the category; returns the intent the app builds. */
    private static Intent tapCategory(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each call logs the same buyer in again, so every test starts from a stored login.
        Harness.storeLogin(app, server.login("4", "55520001"));
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        Rows.tap(home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView(), name);
        // Read at once, because the tap starts the next screen without a delay.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Picks "Price high to low" in the listing's sort sheet and waits for the reload. */
    private static void sortByPriceHighToLow(ProductApp listing) throws Exception {
        // Fires the sort menu item as if it were tapped; idle lets the sheet fragment be added
        // before it is looked up.
        shadowOf(listing).clickMenuItem(R.id.sort);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is a child fragment of the listing screen's fragment, so it is found through
        // that fragment's child manager rather than the activity's.
        DialogFragment sort = (DialogFragment) listing.getSupportFragmentManager().findFragmentByTag(ProductListingScreen.TAG)
                .getChildFragmentManager().findFragmentByTag(OrderSortDialog.TAG);
        ((RadioGroup) sort.getDialog().findViewById(R.id.sort_grp)).check(R.id.sort_by_price_desc);
        // The choice is made on the radio group and the sheet is then cancelled; settle waits for
        // the listing's reload that follows.
        sort.getDialog().cancel();
        Harness.settle(server);
    }

    @Test
    public void subCategoriesAndTheirProductsPageWithoutRepeats() throws Exception {
        Intent intent = tapCategory("Home");
        SubCategoryApp screen = Robolectric.buildActivity(SubCategoryApp.class, intent).setup().get();
        Harness.settle(server);
        View root = screen.findViewById(android.R.id.content);

        assertNotNull(Rows.find(root, "Cookware"));
        assertNotNull(Rows.find(root, "Cleaning"));
        RecyclerView products = screen.findViewById(R.id.sub_category_product_list);
        // Six products for the Home category before any paging.
        assertEquals(6, products.getAdapter().getItemCount());
        assertNotNull(Rows.find(root, "Dish Soap 500 ml"));
        // The login stored by tapCategory is visible in the screen's preferences.
        assertTrue(LocalPreferences.getBoolean(screen, "app_user_login"));

        // Scrolled to the end, the next page starts after the products already shown.
        NestedScrollView scroll = screen.findViewById(R.id.nested_scrollview);
        // The scroll position at the bottom edge is the content's bottom minus the visible height.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // The request count before the scroll, used to prove that the scroll asked for another
        // page.
        int before = server.requestCount();
        // The window redraws after a scroll and tells its scroll listeners; Robolectric doesn't draw.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(scroll.getViewTreeObserver());
        Harness.settle(server);
        assertTrue(server.requestCount() > before);
        // More requests went out, yet the count stays at 6: the next page added no product a
        // second time.
        assertEquals(6, products.getAdapter().getItemCount());
    }

    @Test
    public void listingFiltersByPriceAndSearchesATag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent parent = tapCategory("Home");
        SubCategoryApp sub = Robolectric.buildActivity(SubCategoryApp.class, parent).setup().get();
        Harness.settle(server);
        ((View) Rows.find(sub.findViewById(android.R.id.content), "Cookware").getParent()).performClick();
        // Tapping the Cookware row started the listing for category id 5.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("5", intent.getStringExtra(ProductApp.CATEGORY_ID));
        ProductApp listing = Robolectric.buildActivity(ProductApp.class, intent).setup().get();
        Harness.settle(server);
        View root = listing.findViewById(R.id.product_screen_frame);

        assertNotNull(Rows.find(root, "Frying Pan 24 cm"));
        assertNotNull(Rows.find(root, "Frying Pan 28 cm"));
        // Products from another sub-category are not in this listing.
        assertNull(Rows.find(root, "Dish Soap 500 ml"));

        // Price high to low, picked in the sort sheet, reorders the listing.
        sortByPriceHighToLow(listing);
        RecyclerView products = root.findViewById(R.id.user_prod_list);
        // The dearer pan comes first: the 28 cm pan at position 0 and the 24 cm pan at 1.
        assertEquals(0, products.getChildAdapterPosition(Rows.row(root, "Frying Pan 28 cm")));
        assertEquals(1, products.getChildAdapterPosition(Rows.row(root, "Frying Pan 24 cm")));

        root.findViewById(R.id.filter_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Found the same way as the sort sheet, as a child of the listing fragment.
        DialogFragment filter = (DialogFragment) listing.getSupportFragmentManager().findFragmentByTag(ProductListingScreen.TAG)
                .getChildFragmentManager().findFragmentByTag(FilterScreenDialog.TAG);
        ((EditText) filter.getDialog().findViewById(R.id.min_value)).setText("60");
        filter.getDialog().findViewById(R.id.apply).performClick();
        Harness.settle(server);
        // With a minimum of 60, the 24 cm pan drops out and the 28 cm pan stays.
        assertNull(Rows.find(root, "Frying Pan 24 cm"));
        assertNotNull(Rows.find(root, "Frying Pan 28 cm"));

        Rows.find(root.findViewById(R.id.tags_cloud), "kitchen").performClick();
        // 200 ms of looper time lets the delayed start of the search screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchApp.class.getName(), search.getComponent().getClassName());
        // The search gets the tag under the extra key "ss" and category id 5 under the key "1".
        assertEquals("kitchen", search.getStringExtra("ss"));
        assertEquals("5", search.getStringExtra("1"));
    }

    @Test
    public void sortAfterTheSecondPageShowsEachProductOnce() throws Exception {
        // A seller stocks Clothing (one seeded shirt at 40.00) with eleven more, 11.00 to 21.00: two pages.
        JsonObject seller = Seller.login(server, "55530021");
        // The shop and each product below go in category "3".
        String shopId = Seller.shop(server, seller, "3");
        // Eleven scarves, priced at their own number: Scarf 11 at 11.00 up to Scarf 21 at 21.00.
        // With the seeded shirt that makes 12 products.
        for (int i = 11; i <= 21; i++) Seller.product(server, seller, shopId, "Scarf " + i, i + ".00", "3");
        ProductApp listing = Robolectric.buildActivity(ProductApp.class, tapCategory("Clothing")).setup().get();
        Harness.settle(server);
        View root = listing.findViewById(R.id.product_screen_frame);
        RecyclerView products = root.findViewById(R.id.user_prod_list);
        NestedScrollView scroll = root.findViewById(R.id.nested_scrollview_list);
        // Scrolling to the end loads the second page, after which all 12 products are listed.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        Harness.settle(server);
        assertEquals(12, products.getAdapter().getItemCount());

        // Sorted from the second page, the list starts over with the dearest and pages on to the cheapest.
        sortByPriceHighToLow(listing);
        // Scrolling again after the sort loads the sorted second page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        Harness.settle(server);
        assertEquals(12, products.getAdapter().getItemCount());
        // At 40.00 the shirt is the dearest, so it comes first.
        assertEquals(0, products.getChildAdapterPosition(Rows.row(root, "Cotton T-Shirt")));
        // Each scarf sits at position 22 minus its price, so Scarf 21 is at 1 and Scarf 11 at 11,
        // and all 12 appear exactly once in price order.
        for (int i = 21; i >= 11; i--) assertEquals(22 - i, products.getChildAdapterPosition(Rows.row(root, "Scarf " + i)));
    }

    @Test
    public void tagPickerSearchesEveryChosenTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProductApp listing = Robolectric.buildActivity(ProductApp.class, tapCategory("Groceries")).setup().get();
        Harness.settle(server);
        View cloud = listing.findViewById(R.id.tags_cloud);
        // "fresh" shows in the cloud itself; the other tags sit behind the more chip.
        assertNotNull(Rows.find(cloud, "fresh"));
        Rows.find(cloud, app.getString(R.string.plus_10_more)).performClick();
        Harness.settle(server);
        // The picker is a top-level fragment of the activity, unlike the sort and filter dialogs.
        DialogFragment picker = (DialogFragment) listing.getSupportFragmentManager().findFragmentByTag(TagsListFragment.TAG);
        View chips = picker.getDialog().findViewById(R.id.tags_cloud_list);
        Rows.find(chips, "fruit").performClick();
        Rows.find(chips, "dairy").performClick();
        picker.getDialog().findViewById(R.id.search_tags).performClick();
        // The search screen starts after a delay, as it does for a cloud tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchApp.class.getName(), intent.getComponent().getClassName());
        SearchApp results = Robolectric.buildActivity(SearchApp.class, intent).setup().get();
        Harness.settle(server);
        View screen = results.findViewById(R.id.search_frame);
        assertNotNull(Rows.find(screen, "Apples 1 kg"));
        assertNotNull(Rows.find(screen, "Fresh Milk 1 L"));
        // Exactly the two products, one for each chosen tag.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.search_list)).getAdapter().getItemCount());
    }
}
