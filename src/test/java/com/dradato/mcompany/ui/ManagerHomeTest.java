/*
 * Logs a manager in against a local server, seeds three drivers and three delivered orders, and
 * opens the home screen. The dashboard's delivery and driver counts are checked, and tapping the
 * drivers panel must start the driver list. Recreating the activity must leave exactly one
 * MCompanyDashboard fragment.
 */
package com.dradato.mcompany.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.company.ui.CompanyAdminTest;
import com.dradato.server.ApiServer;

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

/** The company manager's home: the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ManagerHomeTest {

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

    private static String text(MCompanyApp home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheDriversAndTodaysDeliveries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("7", "55570001"));
        String driverId = server.login("3", "55530001").get("userId").getAsString();
        server.login("3", "55530002");
        server.login("3", "55530003");
        long now = System.currentTimeMillis() / 1000;
        // Two orders are stamped now and one is stamped 2 * 86400 seconds, two days, earlier, so
        // the dashboard's count of today's deliveries should be 2.
        server.addOrder(CompanyAdminTest.delivered("9001", driverId, "15", now));
        server.addOrder(CompanyAdminTest.delivered("9002", driverId, "15", now));
        server.addOrder(CompanyAdminTest.delivered("9003", driverId, "15", now - 2 * 86400));

        ActivityController<MCompanyApp> controller = Robolectric.buildActivity(MCompanyApp.class, new Intent(app, MCompanyApp.class)).setup();
        // A second of main-looper time lets the dashboard's delayed load start before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.await(() -> text(controller.get(), R.id.del_count).equals("2"));
        // None of the three drivers logged in here was put on duty, which gives "0 / 3".
        assertEquals("0 / 3", text(controller.get(), R.id.online_driver_count));

        controller.get().findViewById(R.id.drivers_lay).performClick();
        assertEquals(MDriverListApp.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Recreation restores fragments from saved state. Counting dashboards afterwards catches a
        // second copy added on top of the restored one.
        controller.recreate();
        Harness.settle(server);
        int dashboards = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MCompanyDashboard) dashboards++;
        }
        assertEquals(1, dashboards);
    }
}
