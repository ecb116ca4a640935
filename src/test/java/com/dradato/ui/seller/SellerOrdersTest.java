/*
 * Drives the seller's orders screen end to end against a local ApiServer that the class starts
 * once, shares through a static field and shuts down after its tests, with providers recreated
 * before each test. The test seeds a shop, two products and twelve orders through the server's
 * routes. It then opens SellerHomeApp and walks the list's paging, price sort, the detail screen's
 * ready-with-a-car step, the reload on resume, and a search followed by a cancel, checking each
 * step against the server's stored records.
 */
package com.dradato.ui.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The orders buyers placed with the seller's shop: list (search, sort, paging), detail, ready with a vehicle, cancel. */
@RunWith(RobolectricTestRunner.class)
public class SellerOrdersTest {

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

    @Test
    public void listOrdersThenMarkOneReadyAndCancelAnother() throws Exception {
        JsonObject u = Seller.login(server, "55577301");
        String shopId = Seller.shop(server, u, "1");
        String bread = Seller.product(server, u, shopId, "Bread", "4.50", "1");
        String jam = Seller.product(server, u, shopId, "Jam", "12.00", "1");
        // The third argument runs from 1 to 11; the top price checked after the sort, 49.50, is 11
        // × 4.50, the last of these bread orders.
        for (int i = 1; i <= 11; i++) server.placeOrder("55577901", bread, i);
        String jamOrder = server.placeOrder("55577902", jam, 1);

        Application app = RuntimeEnvironment.getApplication();
        // The controller is kept, not just the activity, so the home can be paused and resumed
        // later to make the list reload.
        ActivityController<SellerHomeApp> controller = Robolectric.buildActivity(SellerHomeApp.class, new Intent(app, SellerHomeApp.class)).setup();
        SellerHomeApp home = controller.get();
        Harness.settle(server);
        Seller.nav(home, R.id.nav_seller_orders);
        Harness.settle(server);
        RecyclerView list = home.findViewById(R.id.m_order_list);
        // Twelve orders exist, but the first page holds ten; scrolling to the end fetches the
        // other two, giving 12.
        assertEquals(10, list.getAdapter().getItemCount());
        Seller.scrollToEnd(list);
        Harness.settle(server);
        assertEquals(12, list.getAdapter().getItemCount());

        // Sorted by price, highest first: 11 breads.
        ManagerOrderScreen screen = (ManagerOrderScreen) home.getSupportFragmentManager().findFragmentByTag(ManagerOrderScreen.TAG);
        // The sort dialog lives in the screen's child fragment manager, which is why the fragment
        // is looked up by tag first.
        Seller.sort(home, screen, R.id.sort_by_price_desc);
        Harness.settle(server);
        View top = Seller.rows(list).get(0);
        assertEquals("49.50 QAR", Seller.text(top, R.id.order_price));
        assertEquals("Bread", Seller.text(top, R.id.product_title));
        // Before the detail step, the most expensive order still shows the new status.
        assertEquals(home.getString(R.string.new_string), Seller.text(top, R.id.order_status));

        // The detail of the top order: tick its product, then ready with a car.
        Seller.tap(list, top);
        // Robolectric only records the started detail activity, so the test builds it from that
        // intent and reads the order from its "DAO" extra.
        Intent detailIntent = Seller.next();
        SellerOrderDetailApp detail = Seller.open(SellerOrderDetailApp.class, detailIntent);
        Harness.settle(server);
        String orderId = ((SellerOrder) detailIntent.getSerializableExtra("DAO")).orderId;
        assertEquals("ORD-" + orderId, ((TextView) detail.findViewById(R.id.order_d)).getText().toString());
        assertEquals(home.getString(R.string.total_price) + " 49.50 QAR", ((TextView) detail.findViewById(R.id.order_total_price)).getText().toString());
        // The ready button starts disabled and is enabled once the order's single product check
        // box is ticked.
        assertFalse(detail.findViewById(R.id.ready_to_pick).isEnabled());
        List<CheckBox> ticks = Seller.all(detail.findViewById(R.id.product_list), R.id.check_box);
        assertEquals(1, ticks.size());
        ticks.get(0).performClick();
        assertTrue(detail.findViewById(R.id.ready_to_pick).isEnabled());
        detail.findViewById(R.id.ready_to_pick).performClick();
        // Choosing the car in the vehicle dialog is what later appears on the server as
        // vehicleType "car".
        ShadowDialog.getLatestDialog().findViewById(R.id._car).performClick();
        assertEquals("The order is ready for pickup", Harness.await(Seller::alert));
        Seller.ok();
        // Tapping OK on the success alert finishes the detail screen.
        assertTrue(detail.isFinishing());
        JsonObject order = server.record("orders", "orderId", orderId);
        assertEquals("car", order.get("vehicleType").getAsString());
        assertEquals("true", order.get("isReadyToPick").getAsString());

        // Back on the list: each order once, the one made ready now processing.
        controller.pause().resume();
        Harness.settle(server);
        // After the reload the list is back to one page of ten rows, so earlier pages were not
        // appended again; the top row is now the order made ready.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.processing), Seller.text(Seller.rows(list).get(0), R.id.order_status));

        // Search the jam order and cancel it.
        Seller.search(home, "Jam");
        Harness.settle(server);
        // Only the one jam order matches the search.
        assertEquals(1, list.getAdapter().getItemCount());
        Seller.tap(list, Seller.rows(list).get(0));
        SellerOrderDetailApp jamDetail = Seller.open(SellerOrderDetailApp.class, Seller.next());
        Harness.settle(server);
        // The jam order's product is ticked before the cancel button is tapped.
        Seller.<CheckBox>all(jamDetail.findViewById(R.id.product_list), R.id.check_box).get(0).performClick();
        jamDetail.findViewById(R.id.cancel_order).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle(server);
        assertTrue(jamDetail.isFinishing());
        // The cancel is confirmed by the status the server now stores for the jam order.
        assertEquals("7", server.record("orders", "orderId", jamOrder).get("status").getAsString());
    }
}
