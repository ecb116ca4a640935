/*
 * Tests the seller's dashboard figures and the shop form by driving the real activities against an
 * ApiServer shared by the whole class. One test seeds a shop, a product, an order and a review,
 * then checks the dashboard counters and the SHOP_ID and IS_SHOP_CREATED preferences. The other
 * test fills the create form, picks a category, a place and two images, submits, and checks the
 * stored record and images on the server. It then reopens the form in edit mode, removes an
 * unsaved local image without any request and a stored image with a server delete, renames the
 * shop and checks the saved record.
 */
package com.dradato.ui.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.utils.LocalPreferences;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seller's dashboard, and the shop form: create the shop, then edit it and remove its images. */
@RunWith(RobolectricTestRunner.class)
public class SellerShopTest {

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
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsShopFiguresAndReviews() throws Exception {
        JsonObject u = Seller.login(server, "55577101");
        String shopId = Seller.shop(server, u, "1");
        String bread = Seller.product(server, u, shopId, "Bread", "4.50", "1");
        // One order of 2 units at 4.50 gives today's revenue of 9.00 and a count of 1 for both
        // today's orders and total orders.
        server.placeOrder("55577901", bread, 2);
        server.review("Mona", bread, "4", "Fresh and warm");

        SellerHomeApp home = Seller.home(server);

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(shopId, LocalPreferences.getString(app, "SHOP_ID"));
        assertTrue(LocalPreferences.getBoolean(app, "IS_SHOP_CREATED"));
        // Once a shop exists, the status line that asks the seller to create a shop is gone, and
        // the shop button reads edit shop.
        assertEquals(View.GONE, home.findViewById(R.id.dash_shop_status).getVisibility());
        assertEquals(home.getString(R.string.edit_shop), text(home, R.id.dash_shop_btn));
        assertEquals("1", text(home, R.id.dash_today_orders));
        assertEquals("1", text(home, R.id.dash_total_orders));
        assertEquals("9.00", text(home, R.id.dash_today_revenue));
        assertEquals("1", text(home, R.id.dash_total_feedbacks));
        assertEquals("Mona", text(home, R.id.dash_review_name));
        assertEquals("Fresh and warm", text(home, R.id.dash_review_msg));
    }

    @Test
    public void createShopThenEditItAndRemoveImages() throws Exception {
        Seller.login(server, "55577102");
        SellerHomeApp home = Seller.home(server);
        assertEquals("Create your shop to start selling", text(home, R.id.dash_shop_status));
        home.findViewById(R.id.dash_shop_btn).performClick();
        SellerCreateShopApp form = Seller.open(SellerCreateShopApp.class, Seller.next());
        Harness.settle(server);

        ((EditText) form.findViewById(R.id.shop_name)).setText("Sweet Corner");
        ((EditText) form.findViewById(R.id.shop_desc)).setText("Cakes and sweets");
        ((EditText) form.findViewById(R.id.licence_no)).setText("LIC-77");
        List<CheckBox> categories = Seller.all(form.findViewById(R.id.cat_list), R.id.cat_name);
        // Four categories are expected. Clicking the first one is what later appears as ["1"] in
        // the stored record.
        assertEquals(4, categories.size());
        categories.get(0).performClick();
        form.findViewById(R.id.pick_loc_lay_1).performClick();
        // The place picked here is what the stored record returns as lat "25.3".
        Seller.pickPlace(form, 25.3, 51.5, "West Bay, Doha");
        Seller.pickImage(form, form.findViewById(R.id.add_images));
        Seller.pickImage(form, form.findViewById(R.id.add_images));
        // Each pick adds one page to the slider, so two picks must give 2 pages before anything is
        // uploaded.
        assertEquals(2, ((ViewPager) form.findViewById(R.id.image_slider)).getAdapter().getCount());

        form.findViewById(R.id.create_shop_btn).performClick();
        Seller.runUpload();
        assertEquals("Your shop has been created", Harness.await(Seller::alert));
        Seller.ok();
        // Confirming the success alert closes the create form, and the dashboard underneath then
        // offers edit shop.
        assertTrue(form.isFinishing());
        Harness.settle(server);

        // The new shop's id is known only from the SHOP_ID preference the app wrote, and that id
        // is the key for the server lookup.
        String shopId = LocalPreferences.getString(RuntimeEnvironment.getApplication(), "SHOP_ID");
        JsonObject shop = server.record("shops", "shopId", shopId);
        assertEquals("Sweet Corner", shop.get("shopName").getAsString());
        assertEquals("[\"1\"]", shop.get("categories").toString());
        assertEquals("25.3", shop.get("lat").getAsString());
        assertEquals(2, shop.getAsJsonArray("images").size());
        String first = shop.getAsJsonArray("images").get(0).getAsString();
        String second = shop.getAsJsonArray("images").get(1).getAsString();
        assertTrue(server.hasImage(first));
        assertTrue(server.hasImage(second));
        assertEquals(home.getString(R.string.edit_shop), text(home, R.id.dash_shop_btn));

        // Edit: the form opens filled in; a new local image is removed again without the server,
        // the tapped stored one is deleted from the store.
        home.findViewById(R.id.dash_shop_btn).performClick();
        Intent edit = Seller.next();
        // The edit intent must carry isEditing=true, because the same SellerCreateShopApp class
        // serves both creating and editing.
        assertTrue(edit.getBooleanExtra("isEditing", false));
        SellerCreateShopApp editForm = Seller.open(SellerCreateShopApp.class, edit);
        Harness.settle(server);
        assertEquals("Sweet Corner", ((EditText) editForm.findViewById(R.id.shop_name)).getText().toString());
        ViewPager slider = editForm.findViewById(R.id.image_slider);
        assertEquals(2, slider.getAdapter().getCount());
        Seller.pickImage(editForm, editForm.findViewById(R.id.add_images));
        // There are now 3 pages: 0 and 1 hold the stored images and 2 holds the new local file,
        // which the two removals below depend on.
        assertEquals(3, slider.getAdapter().getCount());
        Harness.settle(server);

        // Snapshot of the request count. Removing the unsaved local image on page 2 must not reach
        // the server, so the count must be the same afterwards.
        int requests = server.requestCount();
        slider.setCurrentItem(2, false);
        // "/" appears in any path, and the http check in tapRemove narrows it to a page whose path
        // is a local file.
        tapRemove(editForm, "/");
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(requests, server.requestCount());

        slider.setCurrentItem(1, false);
        // Page 1 holds the second stored image, whose web URL contains images/<name>. Removing it
        // deletes it from the server's image store, which the alert confirms, and the first image
        // stays.
        tapRemove(editForm, "images/" + second);
        assertEquals("Image deleted", Harness.await(Seller::alert));
        Seller.ok();
        assertEquals(1, slider.getAdapter().getCount());
        assertFalse(server.hasImage(second));
        assertTrue(server.hasImage(first));

        ((EditText) editForm.findViewById(R.id.shop_name)).setText("Sweet Corner Cafe");
        editForm.findViewById(R.id.create_shop_btn).performClick();
        assertEquals("Your shop has been updated", Harness.await(Seller::alert));
        Seller.ok();
        shop = server.record("shops", "shopId", shopId);
        assertEquals("Sweet Corner Cafe", shop.get("shopName").getAsString());
        // After the update, the saved record keeps only the first stored image.
        assertEquals("[\"" + first + "\"]", shop.getAsJsonArray("images").toString());
    }

    /** Taps the remove control of the shown image page whose path (web URL or local file) has this text. */
    private static void tapRemove(SellerCreateShopApp form, String path) {
        // Runs pending main-thread work so that pages added or changed by the last slider move
        // have their views before the search.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The image pages are child fragments of the screen fragment found by
        // CreateShopScreen.TAG, not fragments of the activity.
        android.support.v4.app.Fragment screen = form.getSupportFragmentManager().findFragmentByTag(CreateShopScreen.TAG);
        for (android.support.v4.app.Fragment page : screen.getChildFragmentManager().getFragments()) {
            // A page matches when its path argument contains the text, and when it is a web URL
            // exactly if the text starts with images/. For example, "images/x" can only match http
            // pages, and "/" can only match local ones. Pages with no view are skipped.
            if (page instanceof ImageFragment && page.getView() != null
                    && page.getArguments().getString("path").contains(path)
                    && page.getArguments().getString("path").startsWith("http") == path.startsWith("images/")) {
                page.getView().findViewById(R.id.remove_image).performClick();
                // Lets the removal's main-thread work finish before the caller reads the slider
                // count.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // A path or page index that matches nothing fails here, not later in a count assertion
        // that would be harder to read.
        throw new AssertionError("No such image page");
    }
}
