/*
 * Tests the seller's products screen against a local ApiServer that the class shares through a
 * static field, with providers recreated before each test. The first test seeds eleven priced
 * "Tea" products and a Cake through the server's routes, then exercises paging, search, sorting,
 * deleting and disabling rows, checking every change against the server's records. The second test
 * fills the add-product form, picks a photo through the gallery and crop screens, runs the upload
 * service and checks the stored product. It then edits that product and checks that its disabled
 * status and Arabic fields survive the edit.
 */
package com.dradato.ui.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The seller's products: list (search, sort, paging), enable/disable and delete rows, add and edit a product. */
@RunWith(RobolectricTestRunner.class)
public class SellerProductsTest {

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
     * Returns the products fragment; the sort helper needs it because the sort dialog sits in the
     * fragment's child fragment manager.
     */
    private static SellerProductsScreen screen(SellerHomeApp home) {
        return (SellerProductsScreen) home.getSupportFragmentManager().findFragmentByTag(SellerProductsScreen.TAG);
    }

    @Test
    public void listSearchPagesSortThenToggleAndDeleteRows() throws Exception {
        JsonObject u = Seller.login(server, "55577201");
        String shopId = Seller.shop(server, u, "1");
        // Tea i is priced i.00, so the products range from 1.00 to 11.00; Cake is added last,
        // which is why it tops the default list below.
        for (int i = 1; i <= 11; i++) Seller.product(server, u, shopId, "Tea " + i, i + ".00", "1");
        String cake = Seller.product(server, u, shopId, "Cake", "50.00", "1");

        SellerHomeApp home = Seller.home(server);
        Seller.nav(home, R.id.nav_seller_products);
        Harness.settle(server);
        RecyclerView list = home.findViewById(R.id.seller_prod_list);
        // Twelve products exist, and the first page shows ten of them.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Cake", Seller.text(Seller.rows(list).get(0), R.id.title_prod));

        // A search's next page keeps the search.
        Seller.search(home, "Tea");
        Harness.settle(server);
        assertEquals(10, list.getAdapter().getItemCount());
        Seller.scrollToEnd(list);
        Harness.settle(server);
        // Eleven is exactly the number of Tea products: ten on the first page plus one from the
        // next. Without the search the next page would also bring in Cake, making twelve.
        assertEquals(11, list.getAdapter().getItemCount());

        // Sorted by price, highest first (after the search is closed).
        Seller.menu(home).findItem(R.id.action_search).collapseActionView();
        Harness.settle(server);
        // The ascending price option puts Tea 1 (1.00) on top and Tea 2 (2.00) second; Cake
        // (50.00) sorts last.
        Seller.sort(home, screen(home), R.id.sort_by_price_asc);
        Harness.settle(server);
        List<View> rows = Seller.rows(list);
        assertEquals("Tea 1", Seller.text(rows.get(0), R.id.title_prod));
        assertEquals("Tea 2", Seller.text(rows.get(1), R.id.title_prod));
        assertEquals("2.00 QAR", Seller.text(rows.get(1), R.id.prod_price));

        // Delete the top row, then disable the row below it: each hits the tapped product.
        String tea1 = server.record("products", "productName", "Tea 1").get("productId").getAsString();
        rows.get(0).findViewById(R.id.delete_prod).performClick();
        // The first OK confirms the delete prompt; the second dismisses the success alert.
        Seller.ok();
        assertEquals("Product deleted successfully", Harness.await(Seller::alert));
        Seller.ok();
        assertEquals(null, server.record("products", "productId", tea1));
        rows = Seller.rows(list);
        assertEquals("Tea 2", Seller.text(rows.get(0), R.id.title_prod));
        assertEquals("Tea 3", Seller.text(rows.get(1), R.id.title_prod));
        ((ToggleButton) rows.get(1).findViewById(R.id.enable_switch)).performClick();
        assertEquals("Product disabled", Harness.await(Seller::alert));
        Seller.ok();
        assertEquals("0", server.record("products", "productName", "Tea 3").get("status").getAsString());
        assertEquals("1", server.record("products", "productName", "Tea 2").get("status").getAsString());
        assertFalse(((ToggleButton) Seller.rows(list).get(1).findViewById(R.id.enable_switch)).isChecked());
        assertEquals("Tea 2", Seller.text(Seller.rows(list).get(0), R.id.title_prod));
        // Row 2 is Tea 4, so disabling a product leaves the list's order unchanged.
        assertEquals("Tea 4", Seller.text(Seller.rows(list).get(2), R.id.title_prod));
        // Cake is off the visible page after the sort but still exists on the server.
        assertTrue(server.record("products", "productId", cake) != null);
    }

    @Test
    public void addProductThenEditIt() throws Exception {
        JsonObject u = Seller.login(server, "55577202");
        // The shop has two categories, and the form's spinner holds three entries; selecting
        // position 2 stores categoryId "2", as checked below.
        String shopId = Seller.shop(server, u, "1,2");
        SellerHomeApp home = Seller.home(server);
        Seller.nav(home, R.id.nav_seller_products);
        Harness.settle(server);

        Seller.menu(home).performIdentifierAction(R.id.s_add_product, 0);
        // The intent is kept so the form's result can later be delivered back to the home, which
        // brings the new product into the list.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SellerAddProductApp form = Seller.open(SellerAddProductApp.class, started.intent);
        Harness.settle(server);
        ((EditText) form.findViewById(R.id.prod_title)).setText("Chocolate Cake");
        ((EditText) form.findViewById(R.id.prod_title_ar)).setText("كعكة الشوكولاتة");
        ((EditText) form.findViewById(R.id.prod_desc)).setText("Dark chocolate");
        ((EditText) form.findViewById(R.id.prod_desc_ar)).setText("شوكولاتة داكنة");
        ((EditText) form.findViewById(R.id.prod_quantity)).setText("5");
        ((EditText) form.findViewById(R.id.prod_price)).setText("42");
        Spinner categories = form.findViewById(R.id.cat_spinner);
        assertEquals(3, categories.getCount());
        categories.setSelection(2);
        Seller.pickImage(form, form.findViewById(R.id.add_image));
        form.findViewById(R.id.add_prod_btn).performClick();
        // Submitting started the upload service; running it and then settling lets the form finish
        // its save.
        Seller.runUpload();
        Harness.settle(server);
        assertTrue(form.isFinishing());
        JsonObject p = server.record("products", "productName", "Chocolate Cake");
        assertEquals("2", p.get("categoryId").getAsString());
        // The price entered as "42" is stored as "42.00".
        assertEquals("42.00", p.get("productPrice").getAsString());
        // The stored image key exists on the server and begins with the shop's id.
        assertTrue(server.hasImage(p.getAsJsonArray("images").get(0).getAsString()));
        assertTrue(p.getAsJsonArray("images").get(0).getAsString().startsWith(shopId + "/"));
        // The buyer's home feed has it.
        assertTrue(Seller.post(server, u, "shop_home_new", "offset", "0", "limit", "100").toString().contains("Chocolate Cake"));

        // Delivers the form's result to the home, as happens when the form closes, so the products
        // list shows the new product.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        Harness.settle(server);
        RecyclerView list = home.findViewById(R.id.seller_prod_list);
        View row = Seller.rows(list).get(0);
        assertEquals("Chocolate Cake", Seller.text(row, R.id.title_prod));

        // Disabled from the list, then edited: it stays disabled and keeps its Arabic fields.
        ((ToggleButton) row.findViewById(R.id.enable_switch)).performClick();
        Harness.await(Seller::alert);
        Seller.ok();
        Seller.rows(list).get(0).performClick();
        // Tapping a row opens the same form for result, with the isEditing extra set to true.
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra("isEditing", false));
        SellerAddProductApp editForm = Seller.open(SellerAddProductApp.class, edit);
        Harness.settle(server);
        assertEquals("كعكة الشوكولاتة", ((EditText) editForm.findViewById(R.id.prod_title_ar)).getText().toString());
        assertFalse(((ToggleButton) editForm.findViewById(R.id.enable_switch)).isChecked());
        // Its stored image and a newly picked one: remove the stored one (the server deletes it),
        // then the picked one, which has moved up a place.
        RecyclerView images = editForm.findViewById(R.id.images_list);
        Seller.pickImage(editForm, editForm.findViewById(R.id.add_image));
        // One stored image plus the newly picked one gives two entries.
        assertEquals(2, images.getAdapter().getItemCount());
        String stored = p.getAsJsonArray("images").get(0).getAsString();
        // Removing the stored image asks the server to delete it and shows an alert; removing the
        // picked one afterwards shows no alert.
        Seller.rows(images).get(0).findViewById(R.id.remove_image).performClick();
        assertEquals("Image deleted", Harness.await(Seller::alert));
        Seller.ok();
        assertFalse(server.hasImage(stored));
        Seller.rows(images).get(0).findViewById(R.id.remove_image).performClick();
        assertEquals(0, images.getAdapter().getItemCount());
        editForm.findViewById(R.id.prod_edit).performClick();
        ((EditText) editForm.findViewById(R.id.prod_price)).setText("45");
        editForm.findViewById(R.id.add_prod_btn).performClick();
        Harness.settle(server);
        assertTrue(editForm.isFinishing());
        p = server.record("products", "productName", "Chocolate Cake");
        // The edit changes the price to 45.00 while keeping the disabled status, the Arabic name
        // and description, and the now empty image list.
        assertEquals("45.00", p.get("productPrice").getAsString());
        assertEquals("0", p.get("status").getAsString());
        assertEquals("كعكة الشوكولاتة", p.get("productNameAr").getAsString());
        assertEquals("شوكولاتة داكنة", p.get("descriptionAr").getAsString());
        assertEquals(0, p.getAsJsonArray("images").size());
    }
}
