/*
 * Checks the sender's map screen and parcel booking in HomeApp. openHomeAt logs a user in, places
 * the device and opens HomeApp. It then runs the GeoCodingService start that the app recorded,
 * which is what fills the pickup address. The map fragment is found by its pager tag, and its
 * markers are read by reflection on GoogleMap's markers list. The first test expects different
 * icons for a free driver and a busy one, then has PickAddress's result replace the pickup point.
 * The second walks RideDialogApp's sales form through its price and mobile-number checks, then
 * reads the booked parcel back from the server as its receiver.
 */
package com.dradato.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.service.GeoCodingService;
import com.dradato.ui.home.fragments.HomeScreen;
import com.dradato.ui.ride.RideDialogApp;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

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

/** The parcel sender's map (nearby drivers, pickup point) and booking a parcel delivery from HomeApp. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Shared by the class; drivers put on duty in one test stay on the server for the next.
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

    /** HomeApp of a logged-in user at the device's location, after GeoCodingService has named the pickup point. */
    private ActivityController<HomeApp> openHomeAt(String mobile, double lat, double lng) throws Exception {
        // Login and device location are set before the activity is built, so both are in place
        // when setup() runs create and resume.
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("4", mobile));
        ParcelFlow.deviceAt(lat, lng);
        ActivityController<HomeApp> controller = Robolectric.buildActivity(HomeApp.class, new Intent(app, HomeApp.class)).setup();
        runGeoCoding();
        return controller;
    }

    /** Runs the geocoding the app asked for (the device runs a started service; Robolectric only records it). */
    private static void runGeoCoding() throws Exception {
        Intent geo = ParcelFlow.startedService(GeoCodingService.class);
        // startCommand(0, 1) passes no flags and a start id of 1.
        Robolectric.buildService(GeoCodingService.class, geo).create().startCommand(0, 1);
    }

    private static HomeScreen map(HomeApp home) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // fetches the page at position 1 of home_pager.
        return (HomeScreen) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":1");
    }

    @SuppressWarnings("unchecked")
    private static int iconAt(GoogleMap map, double lat) {
        try {
            return icon(map, lat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static int icon(GoogleMap map, double lat) throws ReflectiveOperationException {
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        Field resource = BitmapDescriptor.class.getDeclaredField("resourceId");
        resource.setAccessible(true);
        for (Marker m : (List<Marker>) markers.get(map)) {
            if (m.getPosition().latitude == lat) return (int) resource.get(m.getIcon());
        }
        return 0;
    }

    @Test
    public void mapShowsNearbyDriversAndSetsPickupPoint() throws Exception {
        JsonObject sender = server.login("4", "55535001"), receiver = server.login("4", "55535002");
        // A free driver at 25.301 and, below, a driver at 25.302 who accepts a job; their markers
        // are told apart by latitude.
        ParcelFlow.driverOnDuty(server, server.login("3", "55535003"), 25.301, 51.501);
        JsonObject busy = ParcelFlow.driverOnDuty(server, server.login("3", "55535004"), 25.302, 51.502);
        String job = ParcelFlow.acceptedParcel(server, sender, receiver, 25.302, 51.502);
        ParcelFlow.post(server, busy, "driver_accept_delivery", "orderId", job, "multipleReferenceId", job);

        ActivityController<HomeApp> controller = openHomeAt("55535005", 25.30, 51.50);
        HomeApp home = controller.get();
        HomeScreen screen = map(home);
        TextView pickup = home.findViewById(R.id.source_address);
        // Geocoding fills the pickup text with the coordinates at five decimals, 25.30 becoming
        // "25.30000".
        Harness.await(() -> pickup.getText().toString().equals("25.30000, 51.50000"));
        // Advances the main looper's clock by 10 seconds, so work the screen has posted with a
        // delay up to that long gets run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Harness.await(() -> iconAt(screen.mMap, 25.302) != 0);
        // The driver holding a job shows yellow_car, the free one green_car.
        assertEquals(R.drawable.yellow_car, iconAt(screen.mMap, 25.302));
        assertEquals(R.drawable.green_car, iconAt(screen.mMap, 25.301));

        home.findViewById(R.id.edit_location).performClick();
        // The picker's result replaces the pickup text with the returned address and stores the
        // latitude as USER_LAT "25.31".
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("latitude", 25.31)
                .putExtra("longitude", 51.52).putExtra("address", "Al Sadd, Doha"));
        assertEquals("Al Sadd, Doha", pickup.getText().toString());
        assertEquals("25.31", com.dradato.utils.LocalPreferences.getString(home, "USER_LAT"));
        controller.pause().stop().destroy();
    }

    @Test
    public void booksSalesParcelForReceiver() throws Exception {
        ParcelFlow.driverOnDuty(server, server.login("3", "55535013"), 25.301, 51.501);
        ActivityController<HomeApp> controller = openHomeAt("55535011", 25.30, 51.50);
        HomeApp home = controller.get();
        // Waits for any pickup text, meaning geocoding has run.
        Harness.await(() -> ((TextView) home.findViewById(R.id.source_address)).getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Harness.settle(server);

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.ride_menu);
        // Choosing the ride item records the start of RideDialogApp, which is built from that
        // intent.
        Intent ride = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RideDialogApp dialog = Robolectric.buildActivity(RideDialogApp.class, ride).setup().get();
        // Chooses a sales parcel with a description but no price, which the form must refuse with
        // an alert.
        dialog.findViewById(R.id.sales_btn).performClick();
        ((EditText) dialog.findViewById(R.id.sales_desc)).setText("Phone");
        dialog.findViewById(R.id.next_button).performClick();
        assertEquals("Please fill the price of package to continue", ParcelFlow.alert());
        ParcelFlow.answer(android.R.id.button1);
        ((EditText) dialog.findViewById(R.id.sales_price)).setText("50");
        dialog.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText receiver = dialog.findViewById(R.id.receiver_no_text);
        // A seven-digit number is refused with incorrect_mobile_no; the eight-digit one is then
        // accepted and the dialog finishes.
        receiver.setText("5553501");
        dialog.findViewById(R.id.submit_ride).performClick();
        assertEquals(dialog.getString(R.string.incorrect_mobile_no), ParcelFlow.alert());
        ParcelFlow.answer(android.R.id.button1);
        receiver.setText("55535012");
        dialog.findViewById(R.id.submit_ride).performClick();
        Harness.await(dialog::isFinishing);

        JsonObject parcel = ParcelFlow.post(server, server.login("4", "55535012"), "user_order_receive_listing", "orderType", "receive",
                "limit", "10", "offset", "0", "mobileNumber", "55535012").getAsJsonArray("result").get(0).getAsJsonObject();
        // Read as the receiver: a Sales delivery priced "50.00", sender latitude "25.3", and the
        // pickup address still in coordinate form.
        assertEquals("Sales", parcel.get("deliveryType").getAsString());
        assertEquals("50.00", parcel.get("price").getAsString());
        assertEquals("25.3", parcel.get("senderLat").getAsString());
        assertEquals("25.30000, 51.50000", parcel.get("senderAddress").getAsString());
        // After the booking, HomeApp's pager goes back to page 0.
        Harness.await(() -> ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem() == 0);
        controller.pause().stop().destroy();
    }
}
