/*
 * Robolectric test of the company admin's dashboard against a shared ApiServer. It logs in the
 * seeded admin, a manager and two drivers, and adds one delivered order made now and one three
 * days old. It then opens CompanyApp and checks the tiles, adds an order and taps sync, and
 * finally recreates the activity to count dashboard fragments.
 */
package com.dradato.company.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The company admin's home: the dashboard with its tiles and refresh. */
@RunWith(RobolectricTestRunner.class)
public class CompanyAdminTest {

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

    /** A delivered order of the seeded company, made now. */
    public static JsonObject delivered(String orderId, String driverId, String deliveryCharge, long createdAt) {
        // Builds a delivered order (status "5") of company "1". createdAt is in seconds, like the
        // test's now.
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("userId", "1");
        o.addProperty("driverId", driverId);
        o.addProperty("companyId", "1");
        o.addProperty("status", "5");
        o.addProperty("deliveryType", "Normal");
        o.addProperty("deliveryCharge", deliveryCharge);
        o.addProperty("createdAt", createdAt);
        return o;
    }

    private static String text(CompanyApp home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheCompanyTodayAndRefreshes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("6", "55500006"));
        server.login("7", "55570001");
        String driverId = server.login("3", "55530001").get("userId").getAsString();
        server.login("3", "55530002");
        long now = System.currentTimeMillis() / 1000;
        server.addOrder(delivered("9001", driverId, "15", now));
        // Dated three days back, this order is left out of the tiles: one delivery and 15.00, not
        // 40 more.
        server.addOrder(delivered("9002", driverId, "40", now - 3 * 86400));

        ActivityController<CompanyApp> controller = Robolectric.buildActivity(CompanyApp.class, new Intent(app, CompanyApp.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tiles are filled after the server answers, so the test waits for del_count to read
        // "1" before checking the rest.
        Harness.await(() -> text(controller.get(), R.id.del_count).equals("1"));
        assertEquals("1", text(controller.get(), R.id.cust_text));
        assertEquals("15.00", text(controller.get(), R.id.company_rev));
        // No driver went on duty, so 0 of the two logged-in drivers are online.
        assertEquals("0 / 2", text(controller.get(), R.id.online_driver_count));

        server.addOrder(delivered("9003", driverId, "10", now));
        shadowOf(controller.get()).clickMenuItem(R.id.sync_menu);
        Harness.await(() -> text(controller.get(), R.id.del_count).equals("2"));
        // The sum is 15 + 10 = 25.00, and the older 40 is still left out.
        assertEquals("25.00", text(controller.get(), R.id.company_rev));

        // Recreating restores saved fragments; exactly one CompanyDashboard proves the activity
        // does not add a second one on top.
        controller.recreate();
        Harness.settle(server);
        int dashboards = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof CompanyDashboard) dashboards++;
        }
        assertEquals(1, dashboards);
    }
}
