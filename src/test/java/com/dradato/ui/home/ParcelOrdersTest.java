/*
 * Covers both sides of a parcel in the user app. Server state is built with ParcelFlow: bookings,
 * plus a parcel accepted and delivered by an on-duty driver. HomeApp's orders tab then loads the
 * received or sent list, and a row tap records an OrderActivity intent. The test builds
 * OrderActivity from that intent, or from a hand-made one carrying order_id and a user_receive or
 * user_sent flag. The receiver accepts one parcel, choosing the delivery address through
 * PickAddress, and rejects another. The sender rates the driver of a delivered parcel and cancels
 * a booked one. Each action is checked by waiting for its button to hide and then reading the
 * order back from the server.
 */
package com.dradato.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.address.PickAddress;
import com.dradato.ui.order.OrderActivity;
import com.google.gson.JsonObject;

import org.junit.After;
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

/** Sent and received parcels in HomeApp's orders tab, and one parcel in OrderActivity as its receiver or sender. */
@RunWith(RobolectricTestRunner.class)
public class ParcelOrdersTest {

    /**
     * Shared by the class, so each test uses its own mobile numbers.
     */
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

    /** Lets the app's last requests finish and closes what dialogs they left up, for the next test. */
    @After
    public void settle() throws Exception {
        Harness.settle(server);
    }

    /** The user's HomeApp on its orders tab; returns the list (sent or received) once it shows the rows. */
    private RecyclerView ordersList(ActivityController<HomeApp> controller, int listId, int rows) throws Exception {
        HomeApp home = controller.get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.app_order);
        RecyclerView list = home.findViewById(listId);
        Harness.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Stores the login before setup() runs the activity's create, start and resume.
     */
    private ActivityController<HomeApp> home(JsonObject user) {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, user);
        return Robolectric.buildActivity(HomeApp.class, new Intent(app, HomeApp.class)).setup();
    }

    /**
     * Reads the order's status through user_order_details as the given user; after reject it is
     * "2", after cancel "7".
     */
    private static String status(JsonObject user, String orderId) throws Exception {
        return ParcelFlow.post(server, user, "user_order_details", "orderId", orderId).getAsJsonObject("result").get("status").getAsString();
    }

    /**
     * Clicks only once the view is visible; the tests then take the same view becoming hidden as
     * the sign that the action finished.
     */
    private static void clickWhenShown(View view) throws InterruptedException {
        Harness.await(view::isShown);
        view.performClick();
    }

    @Test
    public void receiverSeesAcceptsAndRejectsParcels() throws Exception {
        JsonObject sender = server.login("4", "55536001"), receiver = server.login("4", "55536002");
        // Two bookings to the receiver's number, the second made after the first.
        String first = ParcelFlow.book(server, sender, "55536002", 25.30, 51.50);
        String second = ParcelFlow.book(server, sender, "55536002", 25.30, 51.50);
        ActivityController<HomeApp> controller = home(receiver);
        RecyclerView list = ordersList(controller, R.id.receive_order_list, 2);

        ParcelFlow.tap(list, 0);
        Intent intent = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Row 0 is the later booking, so the received list puts the newest first.
        assertEquals(second, intent.getStringExtra("order_id"));
        assertTrue(intent.getBooleanExtra("user_receive", false));
        Harness.settle(server);
        // With two parcels received and one opened, the receive listing reports one unseen.
        assertEquals(1, ParcelFlow.post(server, receiver, "user_order_receive_listing", "orderType", "receive", "limit", "10",
                "offset", "0", "mobileNumber", "55536002").get("unseen").getAsInt());

        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        clickWhenShown(screen.findViewById(R.id.order_accept));
        // Accepting asks PickAddress for the delivery address; the test answers with the latitude,
        // longitude and address extras a picker would return.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PickAddress.class.getName(), picker.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("latitude", 25.28)
                .putExtra("longitude", 51.53).putExtra("address", "Zone 25, Doha"));
        // Once the accept button hides, the sender sees status "1" and the chosen address as
        // receiverAddress.
        Harness.await(() -> !screen.findViewById(R.id.order_accept).isShown());
        JsonObject accepted = ParcelFlow.post(server, sender, "user_order_details", "orderId", second).getAsJsonObject("result");
        assertEquals("1", accepted.get("status").getAsString());
        assertEquals("Zone 25, Doha", accepted.get("receiverAddress").getAsString());

        // Opens the first booking directly with user_receive set, as a row tap would.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("order_id", first).putExtra("user_receive", true);
        OrderActivity rejecting = Robolectric.buildActivity(OrderActivity.class, other).setup().get();
        clickWhenShown(rejecting.findViewById(R.id.order_reject));
        // Confirms the rejection with the dialog's positive button.
        ParcelFlow.answer(android.R.id.button1);
        Harness.await(() -> !rejecting.findViewById(R.id.order_reject).isShown());
        assertEquals("2", status(sender, first));
        controller.pause().stop().destroy();
    }

    @Test
    public void senderCancelsOneParcelAndRatesTheDriverOfAnother() throws Exception {
        JsonObject sender = server.login("4", "55536011"), receiver = server.login("4", "55536012");
        // Only booked, never accepted; this is the parcel cancelled at the end.
        String placed = ParcelFlow.book(server, sender, "55536012", 25.30, 51.50);
        JsonObject driver = ParcelFlow.driverOnDuty(server, server.login("3", "55536013"), 25.30, 51.50);
        String delivered = ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);
        // Accept, out for delivery, delivered, so the order can be rated.
        for (String route : new String[]{"driver_accept_delivery", "driver_out_for_delivery", "order_delivered"}) {
            ParcelFlow.post(server, driver, route, "orderId", delivered, "multipleReferenceId", delivered);
        }
        ActivityController<HomeApp> controller = home(server.user("55536011"));
        // Two sent rows, the booked one and the delivered one; row 0 must be the delivered one,
        // which was created later.
        RecyclerView list = ordersList(controller, R.id.sent_order_list, 2);

        ParcelFlow.tap(list, 0);
        Intent intent = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(delivered, intent.getStringExtra("order_id"));
        OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        clickWhenShown(screen.findViewById(R.id.order_rate));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar)).setRating(5);
        ShadowDialog.getLatestDialog().findViewById(R.id._submit).performClick();
        Harness.await(() -> !screen.findViewById(R.id.order_rate).isShown());
        assertEquals(5, ParcelFlow.post(server, sender, "user_order_details", "orderId", delivered)
                .getAsJsonObject("result").get("sender_to_driver_rate").getAsInt());

        // user_sent marks the screen as the sender's view of the order, which offers cancel.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("order_id", placed).putExtra("user_sent", true);
        OrderActivity cancelling = Robolectric.buildActivity(OrderActivity.class, other).setup().get();
        clickWhenShown(cancelling.findViewById(R.id.order_cancel));
        // Confirms the cancellation with the dialog's positive button.
        ParcelFlow.answer(android.R.id.button1);
        Harness.await(() -> !cancelling.findViewById(R.id.order_cancel).isShown());
        assertEquals("7", status(sender, placed));
        controller.pause().stop().destroy();
    }
}
