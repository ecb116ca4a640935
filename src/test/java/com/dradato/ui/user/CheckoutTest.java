package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.server.CartView;
import com.dradato.service.GeoCodingService;
import com.dradato.ui.address.PickAddress;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Checkout from the cart: the delivery address (with the map picker), the stock check, payment and the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private static ApiServer server;
    private static CartView held;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
        held = new CartView(server);
        CartTest.server(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void createProviders() throws Exception {
        Harness.createProviders();
    }

    /** Builds the activity the app started last (with its intent). */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        Intent next = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lays the list out and returns its first child holding a view with this id, or null. */
    static View child(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void addDeliveryAddressWithMapPicker() throws Exception {
        String mobile = "55512001";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.storeLogin(app, server.login("4", mobile));
        CartTest.addToCart("2", 2, "1");
        CartApp cart = CartTest.openCart();

        // Continue: no address yet, so the address form opens.
        cart.findViewById(R.id.place_order_btn).performClick();
        Harness.settle(server);
        AddUpdateDAddressApp form = started(AddUpdateDAddressApp.class);
        ((EditText) form.findViewById(R.id.first_name)).setText("Mona");
        ((EditText) form.findViewById(R.id.last_name)).setText("Saleh");
        ((EditText) form.findViewById(R.id.email_id)).setText("mona@example.com");
        ((EditText) form.findViewById(R.id.city)).setText("Doha");

        // The map picker: find the building by number, street and zone, then select the spot.
        form.findViewById(R.id.pick_loc_lay).performClick();
        Intent pickIntent = Harness.await(() -> shadowOf(app).peekNextStartedActivity());
        PickAddress pick = started(PickAddress.class);
        Harness.settle(server);
        ((EditText) pick.findViewById(R.id.building_no)).setText("12");
        ((EditText) pick.findViewById(R.id.street)).setText("830");
        ((EditText) pick.findViewById(R.id.zone)).setText("63");
        pick.findViewById(R.id.locate).performClick();
        Intent geocode = Harness.await(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            return i != null && i.getDoubleExtra("lat", 0) == 25.2854 ? i : null;
        });
        Robolectric.buildIntentService(GeoCodingService.class, geocode).create().handleIntent();
        TextView picked = pick.findViewById(R.id.location_address);
        Harness.await(() -> picked.getText().toString().contains("Corniche Tower"));
        shadowOf(pick).clickMenuItem(R.id.action_select);
        Harness.await(pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent location = shadowOf(pick).getResultIntent();
        assertEquals(51.5310, location.getDoubleExtra("longitude", 0), 1e-9);
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, location);

        form.findViewById(R.id.add_update_btn).performClick();
        Harness.await(form::isFinishing);
        JsonObject saved = held.addresses(mobile).get(0).getAsJsonObject();
        assertEquals("25.2854", saved.get("lat").getAsString());
        assertEquals("51.531", saved.get("lng").getAsString());
        assertEquals("12", saved.get("buildingNum").getAsString());
        assertEquals("1", saved.get("isDefault").getAsString());

        // Back in the cart the new (default) address is listed and chosen for the delivery.
        shadowOf(cart).receiveResult(new Intent(cart, AddUpdateDAddressApp.class), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        RecyclerView addresses = cart.findViewById(R.id.address_list);
        View tile = Harness.await(() -> child(addresses, R.id.default_address));
        assertEquals("Mona Saleh", ((TextView) tile.findViewById(R.id.name)).getText().toString());
        Harness.settle(server);
        assertEquals("Mona Saleh", ((TextView) cart.findViewById(R.id.name)).getText().toString());
    }
}
