/*
 * Covers a buyer's orders from the app side and checks the results against what the server
 * recorded. placeOrders signs a buyer in under a mobile number, saves an address and calls the
 * app's own checkout. Each test uses a different number, so the two sets of orders on the shared
 * server stay apart. The first test opens My Orders from the drawer, sorts and searches it, then
 * opens one order. The second test marks an order delivered through CartView, then leaves a review
 * and asks for a return. Each step is checked against the server's stored reviews and orders.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.server.ApiServer;
import com.dradato.server.CartView;
import com.dradato.ui.seller.OrderSortDialog;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** My orders from the drawer (search, sort), an order's details and state, a review and a return after delivery. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    private static ApiServer server;
    /**
     * Reads the server's side of things (addresses, orders, reviews) by mobile number, and can
     * mark an order delivered.
     */
    private static CartView held;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
        held = new CartView(server);
        // Hands this server to CheckoutTest, whose static helpers addAddress and child are used
        // below.
        CheckoutTest.server(server);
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
     * A signed-in buyer with an address pays cash for apples (shop 1) and a cable (shop 2), with the
     * app's own checkout call: two orders.
     */
    static void placeOrders(String mobile) throws Exception {
        // The mobile number keys everything read back through held, so it must differ between
        // tests that share this server.
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("4", mobile));
        CheckoutTest.addAddress();
        // Takes the first address, which is the one addAddress just saved for this buyer.
        String addressId = held.addresses(mobile).get(0).getAsJsonObject().get("addressId").getAsString();
        AtomicBoolean done = new AtomicBoolean();
        // The cart holds product 1 from shop 1 and product 3 from shop 2, one of each; paying in
        // cash for two shops gives the two orders later tests expect.
        ServiceManager.INSTANCE.checkout(RuntimeEnvironment.getApplication(),
                "[{\"productId\":\"1\",\"quantity\":\"1\",\"shopId\":\"1\"},{\"productId\":\"3\",\"quantity\":\"1\",\"shopId\":\"2\"}]",
                addressId, "Cash", new CallBack2<BaseResponse>() {
                    public void onLoadingStarted() {}
                    public void onLoadingEnd() {}
                    // Only onSuccess sets the flag, so the await below returns only after a
                    // successful checkout.
                    public void onSuccess(BaseResponse response, String message) { done.set(true); }
                    public void fallingInUnknownException() {}
                    public void networkConnectivityNotFound() {}
                    public void onError(int code, String message) {}
                });
        Harness.await(done::get);
    }

    /** The product titles the order list shows, top to bottom. */
    static List<String> titles(RecyclerView list) {
        CheckoutTest.child(list, R.id.product_title);
        List<String> out = new ArrayList<>();
        // Walks the laid-out child views rather than the adapter, so the list reflects the rows
        // currently on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.product_title)).getText().toString());
        }
        return out;
    }

    static MyOrderApp myOrders() throws Exception {
        Intent intent = CardsTest.fromDrawer(server, R.id.nav_my_order);
        MyOrderApp orders = Robolectric.buildActivity(MyOrderApp.class, intent).setup().get();
        Harness.settle(server);
        return orders;
    }

    @Test
    public void searchSortAndOpenAnOrder() throws Exception {
        String mobile = "55516001";
        placeOrders(mobile);
        MyOrderApp orders = myOrders();
        RecyclerView list = orders.findViewById(R.id.my_order_list);
        // Polls until two rows are shown, then expects the cable's order above the apples'.
        assertEquals(List.of("USB-C Cable", "Apples 1 kg"), Harness.await(() -> titles(list).size() == 2 ? titles(list) : null));

        // Sort by price, lowest first.
        MyOrderScreen screen = (MyOrderScreen) orders.getSupportFragmentManager().findFragmentByTag(MyOrderScreen.TAG);
        // The same options menu supplies both the filter item and, later, the search view.
        Menu menu = shadowOf(orders).getOptionsMenu();
        // Calling the fragment's handler directly opens OrderSortDialog in the fragment's child
        // manager, where it is looked up by tag.
        screen.onOptionsItemSelected(menu.findItem(R.id.action_filter));
        Harness.settle(server);
        DialogFragment sort = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(OrderSortDialog.TAG);
        sort.getDialog().findViewById(R.id.sort_by_price_asc).performClick();
        // The dialog is cancelled after choosing; once settled, the price sort has put the apples
        // first.
        sort.getDialog().cancel();
        Harness.settle(server);
        assertEquals(List.of("Apples 1 kg", "USB-C Cable"), titles(list));

        // Search.
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("cable", true);
        // Submitting the lowercase query still matches "USB-C Cable" and leaves it as the only
        // row.
        Harness.settle(server);
        assertEquals(List.of("USB-C Cable"), titles(list));

        // The order's details and state.
        list.getChildAt(0).findViewById(R.id.order_tile).performClick();
        // Polls, because the started Intent is only seen through the application's shadow once the
        // click has been handled.
        Intent detailIntent = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        OrderDetailApp detail = Robolectric.buildActivity(OrderDetailApp.class, detailIntent).setup().get();
        Harness.settle(server);
        // Index 1 in the server's list is the cable's order, the only row left after the search
        // and the one tapped.
        JsonObject order = held.orders(mobile).get(1).getAsJsonObject();
        assertEquals(detail.getString(R.string.order_id_txt_dual) + " : " + order.get("displayOrderId").getAsString(),
                ((TextView) detail.findViewById(R.id.order_d)).getText().toString());
        assertEquals("40.00 QAR", ((TextView) detail.findViewById(R.id.total)).getText().toString());
        // For an order that is not yet delivered, the state panel shows and the cancel layout
        // stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_state_lay).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_lay_1).getVisibility());
    }

    @Test
    public void reviewAndReturnADeliveredOrder() throws Exception {
        String mobile = "55516002";
        placeOrders(mobile);
        // Index 0 is the apples order, matching the productId "1" checked on the saved review
        // below.
        String orderId = held.orders(mobile).get(0).getAsJsonObject().get("orderId").getAsString();
        // Marked delivered before the detail page is built, so the page loads in the delivered
        // state with review and return controls.
        held.delivered(orderId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailApp.class);
        intent.putExtra("orderId", orderId);
        OrderDetailApp detail = Robolectric.buildActivity(OrderDetailApp.class, intent).setup().get();
        Harness.settle(server);

        // Review the apples.
        RecyclerView products = detail.findViewById(R.id.p_order_list);
        View row = Harness.await(() -> CheckoutTest.child(products, R.id.add_review_lay));
        assertEquals(View.VISIBLE, row.findViewById(R.id.add_review_lay).getVisibility());
        row.findViewById(R.id.add_review_lay).performClick();
        Harness.settle(server);
        // The order detail screen is taken as the manager's first fragment; the review dialog
        // lives in its child manager.
        UOrderDetScreen screen = (UOrderDetScreen) detail.getSupportFragmentManager().getFragments().get(0);
        DialogFragment review = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag(ProductReviewDialog.TAG);
        ((RatingBar) review.getDialog().findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) review.getDialog().findViewById(R.id.comment)).setText("Crisp and fresh");
        review.getDialog().findViewById(R.id.submit_review).performClick();
        // Waiting for the stored review first means the toast and the saved fields are read only
        // after the submission has reached the server.
        Harness.await(() -> held.reviews(mobile).size() == 1);
        Harness.settle(server);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        JsonObject saved = held.reviews(mobile).get(0).getAsJsonObject();
        // A rating of 4 is stored as the string "4.00".
        assertEquals("4.00", saved.get("rating").getAsString());
        assertEquals("Crisp and fresh", saved.get("comment").getAsString());
        assertEquals("1", saved.get("productId").getAsString());

        // Ask for a return (the cancel button after delivery): the tracking ends on "refund".
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_lay_1).getVisibility());
        detail.findViewById(R.id.cancel_order_btn).performClick();
        // Waits until the server has recorded returnedAt, then settles so the page can hide the
        // layout; the server's status is checked as "5".
        Harness.await(() -> held.orders(mobile).get(0).getAsJsonObject().has("returnedAt"));
        Harness.settle(server);
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_lay_1).getVisibility());
        assertTrue(held.orders(mobile).get(0).getAsJsonObject().get("status").getAsString().equals("5"));
    }
}
