/*
 * Exercises the drawer's address manager against a shared ApiServer. Addresses are created through
 * the app's own ServiceManager call as the logged-in user, and then ManageAddressApp is opened
 * from the intent the drawer produces. Edits go through AddUpdateDAddressApp, whose result intent
 * is handed back to the manager by hand. Server-side state is read through the CartView held.
 * addAddress and row are package-visible for use by other tests.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.AddAddressResponse;
import com.dradato.server.ApiServer;
import com.dradato.server.CartView;
import com.dradato.ui.seller.ManageAddressApp;
import com.google.gson.JsonArray;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** The drawer's "manage addresses": the list, edit, set default and delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private static ApiServer server;
    /**
     * Reads the addresses stored for a mobile on the class's server.
     */
    private static CartView held;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
        held = new CartView(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void createProviders() throws Exception {
        Harness.createProviders();
    }

    /** Saves an address with the app's own add-address call. */
    static void addAddress(String firstName, String address, String isDefault) throws Exception {
        // Only onSuccess sets the flag, so only a successful response ends the wait below.
        AtomicBoolean done = new AtomicBoolean();
        // The building, street and zone passed here are 5, 220 and 25. The edit test later checks
        // that they survive a change of first name.
        ServiceManager.INSTANCE.addDAddresses(RuntimeEnvironment.getApplication(), "25.3180", "51.48", address, "5", "220", "25", isDefault,
                "55598888", "Home", firstName, "Nasser", "home@example.com", "00000", "Doha", new CallBack2<AddAddressResponse>() {
                    public void onLoadingStarted() {}
                    public void onLoadingEnd() {}
                    public void onSuccess(AddAddressResponse response, String message) { done.set(true); }
                    public void fallingInUnknownException() {}
                    public void networkConnectivityNotFound() {}
                    public void onError(int code, String message) {}
                });
        Harness.await(done::get);
    }

    /** The row of the list showing this name. */
    static View row(RecyclerView list, String name) throws Exception {
        // Repeats the whole search through Harness.await and returns null until a row with this
        // name is present.
        return Harness.await(() -> {
            CheckoutTest.child(list, R.id.add_edit);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Compares the full displayed name, e.g. "Omar Nasser": the first name plus the
                // last name Nasser that addAddress always sends.
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) return list.getChildAt(i);
            }
            return null;
        });
    }

    @Test
    public void editSetDefaultAndDelete() throws Exception {
        String mobile = "55515001";
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("4", mobile));
        // Huda is added first as the default and Omar second as not default. The tests rely on
        // that order: index 1 of held.addresses is Omar's address.
        addAddress("Huda", "Garden Villas", "1");
        addAddress("Omar", "Office", "0");

        Intent intent = CardsTest.fromDrawer(server, R.id.nav_address);
        assertEquals(ManageAddressApp.class.getName(), intent.getComponent().getClassName());
        ManageAddressApp manage = Robolectric.buildActivity(ManageAddressApp.class, intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.del_address_list);

        // Edit the second address: a new first name; its building, street and zone stay.
        row(list, "Omar Nasser").findViewById(R.id.add_edit).performClick();
        // The started intent is awaited until one is recorded, and the same intent is reused below
        // to deliver the result.
        Intent editIntent = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AddUpdateDAddressApp edit = Robolectric.buildActivity(AddUpdateDAddressApp.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.first_name)).setText("Omran");
        edit.findViewById(R.id.add_update_btn).performClick();
        Harness.await(edit::isFinishing);
        // The two activities are built separately, so the edit's result intent is handed to the
        // manage screen with receiveResult.
        shadowOf(manage).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Omran", held.addresses(mobile).get(1).getAsJsonObject().get("firstName").getAsString());
        assertEquals("5", held.addresses(mobile).get(1).getAsJsonObject().get("buildingNum").getAsString());
        assertEquals("220", held.addresses(mobile).get(1).getAsJsonObject().get("street").getAsString());
        assertEquals("25", held.addresses(mobile).get(1).getAsJsonObject().get("zone").getAsString());

        // Make it the default.
        row(list, "Omran Nasser").findViewById(R.id.add_set_def).performClick();
        // Waits until the server has isDefault "1" on Omran's address before checking the row.
        Harness.await(() -> "1".equals(held.addresses(mobile).get(1).getAsJsonObject().get("isDefault").getAsString()));
        Harness.settle(server);
        // The set-default control is hidden on the row that is now the default.
        assertEquals(View.INVISIBLE, row(list, "Omran Nasser").findViewById(R.id.add_set_def).getVisibility());

        // Delete the former default.
        View huda = row(list, "Huda Nasser");
        // Huda is no longer the default, and her row offers delete.
        assertEquals(View.VISIBLE, huda.findViewById(R.id.add_del).getVisibility());
        huda.findViewById(R.id.add_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.await(() -> held.addresses(mobile).size() == 1);
        Harness.settle(server);

        JsonArray left = held.addresses(mobile);
        assertEquals("Omran", left.get(0).getAsJsonObject().get("firstName").getAsString());
        // One address is left, and it is Omran's, still the default.
        assertEquals("1", left.get(0).getAsJsonObject().get("isDefault").getAsString());
        Harness.await(() -> list.getAdapter().getItemCount() == 1);
        row(list, "Omran Nasser");
    }
}
