/*
 * Tests the driver home screen DriverApp against the in-process ApiServer. Each test first builds
 * the server state it needs through ParcelFlow calls (logins, vehicle type, duty status, an
 * accepted parcel and its delivery steps), then stores the driver's login and opens DriverApp. The
 * dashboard test reads counts and amounts after one finished delivery. Another test expects an
 * unfinished delivery to reopen in OrderActivity. The two duty tests follow the toggle through the
 * server's serviceStatus, LocateService's location reports and its notification. Every test uses
 * its own mobile numbers because the static server keeps users between tests, and every test
 * destroys its controller before the @After settle runs.
 */
package com.dradato.ui.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
import com.dradato.R;
import com.dradato.locations.LocateService;
import com.dradato.server.ApiServer;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The driver's dashboard (counts, collected amounts, vehicle, a delivery under way) and going on and off duty. */
@RunWith(RobolectricTestRunner.class)
public class DriverDutyTest {

    /**
     * Started once for the class and shut down after the last test, so users and orders from
     * earlier tests stay on it.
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

    /**
     * Stores the login first and only then builds DriverApp, because setup() runs create, start
     * and resume at once; returns the controller so the test can end the lifecycle itself.
     */
    private ActivityController<DriverApp> openHome(JsonObject driver) {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, driver);
        return Robolectric.buildActivity(DriverApp.class, new Intent(app, DriverApp.class)).setup();
    }

    /**
     * Current text of the TextView with that id; a cast failure means the id is not a TextView.
     */
    private static String text(DriverApp home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsDeliveriesAndChangesVehicle() throws Exception {
        // User type "4" is used for the parcel's sender and receiver, and "3" for the driver,
        // which is the userType the registration test expects for a driver.
        JsonObject sender = server.login("4", "55532001"), receiver = server.login("4", "55532002");
        JsonObject driver = server.login("3", "55532003");
        ParcelFlow.post(server, driver, "update_vehicle_type", "vehicleType", "bike");
        // On duty at the same coordinates the parcel is accepted at on the next line.
        ParcelFlow.driverOnDuty(server, driver, 25.30, 51.50);
        String orderId = ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);
        // Walks the order through accept, out for delivery and delivered, in that order.
        for (String route : new String[]{"driver_accept_delivery", "driver_out_for_delivery", "order_delivered"}) {
            ParcelFlow.post(server, driver, route, "orderId", orderId, "multipleReferenceId", "");
        }
        // Back off duty after the delivery, so DriverApp opens with duty off.
        ParcelFlow.post(server, driver, "driver_status_change", "serviceStatus", "0");

        // Uses the server's current record of the driver rather than the login response, which was
        // taken before the vehicle and duty changes.
        ActivityController<DriverApp> controller = openHome(server.user("55532003"));
        DriverApp home = controller.get();
        // Waits for the one delivered order to be counted; the amounts for that single parcel are
        // then 10.00 earned and collected, and 0.00 in sales.
        Harness.await(() -> text(home, R.id.total_deliveries).equals("1"));
        assertEquals("10.00", text(home, R.id.total_earning));
        assertEquals("10.00", text(home, R.id.collected_amount));
        assertEquals("0.00", text(home, R.id.sales_collected_amount));

        // Opens the vehicle dialog and picks car; the wait passes once the server's vehicleType
        // has changed from "bike" to "car".
        home.findViewById(R.id.change_vehicle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id._car).performClick();
        Harness.await(() -> server.user("55532003").get("vehicleType").getAsString().equals("car"));
        // Runs the remaining lifecycle steps so this DriverApp is destroyed before the next test
        // opens its own.
        controller.pause().stop().destroy();
    }

    @Test
    public void deliveryUnderWayReopensInOrderActivity() throws Exception {
        JsonObject sender = server.login("4", "55532011"), receiver = server.login("4", "55532012");
        // driverOnDuty returns the driver JSON, which the following post uses.
        JsonObject driver = ParcelFlow.driverOnDuty(server, server.login("3", "55532013"), 25.30, 51.50);
        String orderId = ParcelFlow.acceptedParcel(server, sender, receiver, 25.30, 51.50);
        ParcelFlow.post(server, driver, "driver_accept_delivery", "orderId", orderId, "multipleReferenceId", "");
        // The device is placed at the parcel's coordinates before DriverApp is opened.
        ParcelFlow.deviceAt(25.30, 51.50);

        ActivityController<DriverApp> controller = openHome(server.user("55532013"));
        // The accepted but undelivered order makes DriverApp start OrderActivity with no click;
        // the test waits for that recorded intent and checks the order id under "order_id".
        Intent opened = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(OrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(orderId, opened.getStringExtra("order_id"));
        controller.pause().stop().destroy();
    }

    @Test
    public void onDutySendsLocationsUntilOffDuty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the driver on the server; the stored login is then taken from server.user.
        server.login("3", "55532021");
        // The starting position; the device is moved to 25.32, 51.53 further down to check that a
        // new fix reaches the server.
        ParcelFlow.deviceAt(25.30, 51.50);
        ActivityController<DriverApp> controller = openHome(server.user("55532021"));
        DriverApp home = controller.get();
        Harness.settle(server);

        // First toggle: duty on, confirmed once the server's serviceStatus reads "1".
        home.findViewById(R.id.service_btn).performClick();
        Harness.await(() -> server.user("55532021").get("serviceStatus").getAsString().equals("1"));
        // Robolectric only records startService, so the recorded intent is used to create and
        // start LocateService here, which is what makes location reports happen in the test.
        Intent started = ParcelFlow.startedService(LocateService.class);
        ServiceController<LocateService> service = Robolectric.buildService(LocateService.class, started).create().startCommand(0, 1);
        Harness.settle(server);
        ParcelFlow.deviceAt(25.32, 51.53);
        // Moving the device must end with the server holding "25.32" and "51.53" as the driver's
        // lat and lng.
        Harness.await(() -> server.user("55532021").get("lat").getAsString().equals("25.32"));
        assertEquals("51.53", server.user("55532021").get("lng").getAsString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 112 is the id this test reads the duty notification under; it must carry the on-duty
        // text and name a channel that exists.
        Notification duty = shadowOf(notifications).getNotification(112);
        assertEquals(app.getString(R.string.on_duty), duty.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notifications.getNotificationChannel(duty.getChannelId()));

        // Second toggle: duty off, which sets serviceStatus back to "0" and records a stopService
        // for LocateService.
        home.findViewById(R.id.service_btn).performClick();
        Harness.await(() -> server.user("55532021").get("serviceStatus").getAsString().equals("0"));
        assertEquals(LocateService.class.getName(), Harness.await(() -> shadowOf(app).getNextStoppedService()).getComponent().getClassName());
        // The recorded stop is not acted on, so the service is destroyed by hand; notification 112
        // must then be gone.
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(112));
        controller.pause().stop().destroy();
    }

    @Test
    public void dutyRefusedWithoutLocationPermissionIsNotSaved() throws Exception {
        server.login("3", "55532031");
        ActivityController<DriverApp> controller = openHome(server.user("55532031"));
        Harness.settle(server);
        ToggleButton duty = controller.get().findViewById(R.id.service_btn);

        duty.performClick();
        Harness.settle(server);
        assertFalse(duty.isChecked());
        assertFalse(LocalPreferences.getBoolean(RuntimeEnvironment.getApplication(), "IS_DRIVER_SERVICE"));
        // server.hits counts requests to a route; zero means the app refused the change before
        // making any request.
        assertEquals(0, server.hits("driver_status_change"));
        controller.pause().stop().destroy();
    }
}
