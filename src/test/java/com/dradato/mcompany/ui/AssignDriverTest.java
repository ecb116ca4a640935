/*
 * Seeds the local server with two drivers on duty and eleven accepted parcels, then walks the
 * company manager's screens. The drawer opens the upcoming-order list, and scrolling past the
 * first page brings in the oldest order. That order's assign button opens the driver picker, and
 * tapping the nearest driver hands the picker's result back to the list. The final check is on the
 * server: the oldest order's driverId must be the nearer driver's userId.
 */
package com.dradato.mcompany.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
import com.dradato.R;
import com.dradato.server.ApiServer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The company manager pages through the upcoming orders and gives one to a driver picked by arrival estimate. */
@RunWith(RobolectricTestRunner.class)
public class AssignDriverTest {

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
    public void managerAssignsNearestDriverToUpcomingOrder() throws Exception {
        JsonObject sender = server.login("4", "55537001"), receiver = server.login("4", "55537002");
        // This driver stands on the parcels' pickup point, so its estimate is 0.0 km. The next
        // driver is 0.1 degree of latitude further north, about 11.1 km.
        JsonObject near = ParcelFlow.driverOnDuty(server, server.login("3", "55537003"), 25.30, 51.50);
        ParcelFlow.driverOnDuty(server, server.login("3", "55537004"), 25.40, 51.50);
        String oldest = ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);
        // Ten newer parcels fill the first page of ten, which pushes the oldest parcel to position
        // 10.
        for (int i = 0; i < 10; i++) ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);

        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("7", "55537005"));
        MCompanyApp home = Robolectric.buildActivity(MCompanyApp.class, new Intent(app, MCompanyApp.class)).setup().get();
        ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_order_listing, 0);
        // The drawer item starts the listing, and await polls until the started intent shows up.
        Intent listing = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        UpcomingDeliveryApp orders = Robolectric.buildActivity(UpcomingDeliveryApp.class, listing).setup().get();
        RecyclerView list = orders.findViewById(R.id.del_listing);
        Harness.await(() -> list.getAdapter().getItemCount() == 10);
        // Laying out row 9, the last row of the first page, is expected to ask for the next page.
        // The await below checks that an eleventh row arrived.
        ParcelFlow.row(list, 9);
        Harness.await(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(ParcelFlow.row(list, 10).contains(oldest));

        // Lays row 10 out again so its view holder exists for the assign-button click.
        ParcelFlow.row(list, 10);
        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.assign_driver).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(orders).getNextStartedActivityForResult();
        MDriverListApp drivers = Robolectric.buildActivity(MDriverListApp.class, picker.intent).setup().get();
        RecyclerView driverList = drivers.findViewById(R.id.m_list);
        Harness.await(() -> driverList.getAdapter().getItemCount() == 2);
        // The row's own text is the failure message, so a failure shows the distance the row did
        // hold.
        assertTrue(ParcelFlow.row(driverList, 0), ParcelFlow.row(driverList, 0).contains("0.0 km"));
        assertTrue(ParcelFlow.row(driverList, 1).contains("11.1 km"));

        ParcelFlow.tap(driverList, 0);
        assertTrue(drivers.isFinishing());
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to the listing by hand.
        shadowOf(orders).receiveResult(picker.intent, shadowOf(drivers).getResultCode(), shadowOf(drivers).getResultIntent());
        // The toast is taken as the sign that the assign request has answered.
        Harness.await(() -> ShadowToast.getTextOfLatestToast() != null);
        JsonObject order = ParcelFlow.post(server, sender, "user_order_details", "orderId", oldest).getAsJsonObject("result");
        assertEquals(near.get("userId").getAsString(), order.get("driverId").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(drivers).getResultCode());
    }
}
