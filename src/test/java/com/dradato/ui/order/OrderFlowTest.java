/*
 * Robolectric tests that take one parcel order through OrderActivity as the driver, against a
 * shared ApiServer. ParcelFlow first seeds users, puts the driver on duty and creates the accepted
 * parcel. driverHome then builds DriverApp for that driver so its lists are live, and open builds
 * OrderActivity with the extras a list row would pass. After each click the tests check the
 * server's copy of the order through the sender's user_order_details, and the driver list's rows.
 * Each test destroys the driver home at the end, and the @After hook lets late requests settle
 * before the next test.
 */
package com.dradato.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.utils.LocalPreferences;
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
import org.robolectric.shadows.ShadowToast;

/** One order in OrderActivity as the driver: accept, out for delivery, delivered, rate, report, cancel. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    /**
     * Shared by the class's tests, started once in startServer and shut down in stopServer.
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

    /** The driver's home on duty (its lists listen for the order screen's broadcasts). */
    private ActivityController<DriverApp> driverHome(String mobile) {
        Application app = RuntimeEnvironment.getApplication();
        // The device is placed at the same coordinates the tests pass to driverOnDuty and
        // acceptedParcel.
        ParcelFlow.deviceAt(25.30, 51.50);
        Harness.storeLogin(app, server.user(mobile));
        // Marks the driver service as running. The sign-out test relies on this to get the prompt
        // to turn the services off.
        LocalPreferences.setBoolean(app, "IS_DRIVER_SERVICE", true);
        return Robolectric.buildActivity(DriverApp.class, new Intent(app, DriverApp.class)).setup();
    }

    /** OrderActivity with the extras a driver's list row passes. */
    private OrderActivity open(String orderId, String status, String flag) {
        // For a single order, the reference id is the order id itself. The flag names the list the
        // row came from, such as "driver_upcoming" or "driver_order", and is set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("order_id", orderId)
                .putExtra("multipleReferenceId", orderId).putExtra("status", status).putExtra(flag, true);
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    private static JsonObject order(String orderId, JsonObject sender) throws Exception {
        // The order is read as its sender sees it, from the "result" object of the reply.
        return ParcelFlow.post(server, sender, "user_order_details", "orderId", orderId).getAsJsonObject("result");
    }

    private static void clickWhenShown(View view) throws InterruptedException {
        // Buttons appear only after the screen's own requests finish, so a click before then would
        // hit a hidden view.
        Harness.await(view::isShown);
        view.performClick();
    }

    @Test
    public void driverTakesParcelToDeliveredAndRatesAndReports() throws Exception {
        JsonObject sender = server.login("4", "55534001"), receiver = server.login("4", "55534002");
        // "3" is the user type the tests use for drivers.
        ParcelFlow.driverOnDuty(server, server.login("3", "55534003"), 25.30, 51.50);
        String orderId = ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);
        ActivityController<DriverApp> home = driverHome("55534003");
        // The list is taken from the home before the order screen opens, so later waits see it
        // reload after each step.
        RecyclerView ownList = home.get().findViewById(R.id.order_driver_list);
        Harness.settle(server);
        OrderActivity screen = open(orderId, "1", "driver_upcoming");

        clickWhenShown(screen.findViewById(R.id.order_accept));
        Harness.await(() -> screen.findViewById(R.id.order_out_for_delivery).isShown());
        // Accepting moves the server's status from the "1" the screen opened with to "3", and
        // records this driver on the order.
        assertEquals("3", order(orderId, sender).get("status").getAsString());
        assertEquals(server.user("55534003").get("userId").getAsString(), order(orderId, sender).get("driverId").getAsString());
        // The accepted order must now show up in the driver's own list as its only row.
        Harness.await(() -> ownList.getAdapter().getItemCount() == 1);

        screen.findViewById(R.id.order_out_for_delivery).performClick();
        // The own list's reload after this step ends before the delivery, as a driver's next tap would.
        Harness.settle(server);
        clickWhenShown(screen.findViewById(R.id.order_delivered));
        // The rate view may not exist in the layout yet, so it is checked for null before asking
        // whether it is shown.
        Harness.await(() -> screen.findViewById(R.id.item_rate_receiver) != null && screen.findViewById(R.id.item_rate_receiver).isShown());
        // Delivery moves the status to "5".
        assertEquals("5", order(orderId, sender).get("status").getAsString());
        String delivered = RuntimeEnvironment.getApplication().getString(R.string.delivered);
        assertEquals(delivered, ((TextView) screen.findViewById(R.id.order_status)).getText().toString());
        // The list row must show the same delivered label as the screen's status text.
        Harness.await(() -> ParcelFlow.row(ownList, 0).contains(delivered));

        screen.findViewById(R.id.item_rate_receiver).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar)).setRating(4);
        ShadowDialog.getLatestDialog().findViewById(R.id._submit).performClick();
        Harness.await(() -> !screen.findViewById(R.id.item_rate_receiver).isShown());
        // The rating of 4 is stored on the order in the field for the driver's rating of the
        // receiver.
        assertEquals(4, order(orderId, sender).get("driver_to_receiver_rate").getAsInt());

        screen.findViewById(R.id.item_report_sender).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.black_list_desc)).setText("Package was not ready");
        // button1 is the dialog's positive button, so the report is submitted with the description
        // typed above.
        ParcelFlow.answer(android.R.id.button1);
        Harness.await(() -> "Reported".equals(ShadowToast.getTextOfLatestToast()));
        // Taking the home through pause, stop and destroy ends its lifecycle so it does not stay
        // on into the next test.
        home.pause().stop().destroy();
    }

    @Test
    public void driverCancelsAndCannotSignOutOnDuty() throws Exception {
        JsonObject sender = server.login("4", "55534011"), receiver = server.login("4", "55534012");
        JsonObject driver = ParcelFlow.driverOnDuty(server, server.login("3", "55534013"), 25.30, 51.50);
        String orderId = ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);
        // The driver accepts through the API, so the screen opens straight at status "3" with the
        // "driver_order" flag.
        ParcelFlow.post(server, driver, "driver_accept_delivery", "orderId", orderId, "multipleReferenceId", orderId);
        ActivityController<DriverApp> home = driverHome("55534013");
        Harness.settle(server);
        OrderActivity screen = open(orderId, "3", "driver_order");

        clickWhenShown(screen.findViewById(R.id.order_cancel));
        ParcelFlow.answer(android.R.id.button1);
        Harness.await(() -> !screen.findViewById(R.id.order_cancel).isShown());
        // Cancelling sets the order's status to "9".
        assertEquals("9", order(orderId, sender).get("status").getAsString());

        // The token is read before the sign-out attempt so it can show afterwards whether the
        // session was ended.
        String token = server.user("55534013").get("accessToken").getAsString();
        ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.driver_sign_out, 0);
        // With the driver service marked on, sign-out first asks to turn the services off.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.turn_off_services), ParcelFlow.alert());
        ParcelFlow.answer(android.R.id.button1);
        Harness.settle(server);
        // An unchanged token and a home that is not finishing both show that the positive answer
        // did not sign the driver out.
        assertEquals(token, server.user("55534013").get("accessToken").getAsString());
        assertFalse(home.get().isFinishing());
        home.pause().stop().destroy();
    }
}
