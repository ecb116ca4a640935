/*
 * Builds one scene on the server and reads it back through three driver screens. A near driver and
 * a farther one are put on duty. The near driver delivers one parcel and goes off duty, and a
 * second parcel is then accepted close to him. DriverApp is opened as the near driver with the
 * local duty flag already set. The test expects the upcoming list to show only the new parcel and
 * his own list the delivered one, while the far driver's upcoming query comes back empty. Tapping
 * the upcoming row opens OrderActivity flagged as upcoming, and the history entry opens
 * DriverHistoryApp with one session showing 10.00.
 */
package com.dradato.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.driver.history.DriverHistoryApp;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.ui.order.OrderActivity;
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

/** The driver's upcoming orders (parcels accepted near him), his own orders and his duty history. */
@RunWith(RobolectricTestRunner.class)
public class DriverOrdersTest {

    /**
     * Shared by the class; started once and shut down after the last test.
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

    @Test
    public void upcomingOwnOrdersAndHistory() throws Exception {
        JsonObject sender = server.login("4", "55533001"), receiver = server.login("4", "55533002");
        JsonObject driver = ParcelFlow.driverOnDuty(server, server.login("3", "55533003"), 25.30, 51.50);
        // About a degree away (26.20, 51.00 against 25.30, 51.50), for the empty upcoming query
        // further down.
        JsonObject farDriver = ParcelFlow.driverOnDuty(server, server.login("3", "55533004"), 26.20, 51.00);
        String delivered = ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);
        for (String route : new String[]{"driver_accept_delivery", "driver_out_for_delivery", "order_delivered"}) {
            // Accept, out for delivery, delivered, in that order, with the order id also sent as
            // multipleReferenceId.
            ParcelFlow.post(server, driver, route, "orderId", delivered, "multipleReferenceId", delivered);
        }
        // Off duty after the delivery; that session is the one the history list must show.
        ParcelFlow.post(server, driver, "driver_status_change", "serviceStatus", "0");
        // Accepted at 25.31, 51.51, a hundredth of a degree from the near driver, so it is the
        // parcel his upcoming list must hold.
        String upcoming = ParcelFlow.acceptedParcel(server, sender, receiver, 25.31, 51.51);

        Application app = RuntimeEnvironment.getApplication();
        ParcelFlow.deviceAt(25.30, 51.50);
        Harness.storeLogin(app, server.user("55533003"));
        // Sets the same local duty flag that DriverDutyTest expects to stay false after a refused
        // toggle, here with no click and no request.
        LocalPreferences.setBoolean(app, "IS_DRIVER_SERVICE", true);
        ActivityController<DriverApp> controller = Robolectric.buildActivity(DriverApp.class, new Intent(app, DriverApp.class)).setup();
        DriverApp home = controller.get();
        // Opens the upcoming section, which holds upcoming_order_list.
        home.findViewById(R.id.upcoming_lay).performClick();

        RecyclerView upcomingList = home.findViewById(R.id.upcoming_order_list);
        // Exactly one row: the delivered parcel must not appear among upcoming orders.
        Harness.await(() -> upcomingList.getAdapter() != null && upcomingList.getAdapter().getItemCount() == 1);
        assertTrue(ParcelFlow.row(upcomingList, 0), ParcelFlow.row(upcomingList, 0).contains(app.getString(R.string.order_id_txt) + " : " + upcoming));
        RecyclerView ownList = home.findViewById(R.id.order_driver_list);
        Harness.await(() -> ownList.getAdapter() != null && ownList.getAdapter().getItemCount() == 1);
        assertTrue(ParcelFlow.row(ownList, 0).contains(app.getString(R.string.delivered)));
        // Queried straight on the server as the far driver with limit 10 and offset 0; an empty
        // result shows the nearby parcel is not offered that far away.
        assertEquals(0, ParcelFlow.post(server, farDriver, "driver_upcoming_order", "limit", "10", "offset", "0")
                .getAsJsonArray("result").size());

        // A tap on the row records an OrderActivity start carrying the order id and
        // driver_upcoming set to true.
        ParcelFlow.tap(upcomingList, 0);
        Intent order = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(upcoming, order.getStringExtra("order_id"));
        assertTrue(order.getBooleanExtra("driver_upcoming", false));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        // The drawer entry only records the intent, so DriverHistoryApp is built from it here.
        Intent history = shadowOf(app).getNextStartedActivity();
        DriverHistoryApp historyApp = Robolectric.buildActivity(DriverHistoryApp.class, history).setup().get();
        RecyclerView sessions = historyApp.findViewById(R.id.driver_history_list);
        Harness.await(() -> sessions.getAdapter() != null && sessions.getAdapter().getItemCount() == 1);
        // The single session row carries 10.00, the amount from the one delivered parcel.
        assertTrue(ParcelFlow.row(sessions, 0).contains("10.00"));
        controller.pause().stop().destroy();
    }
}
