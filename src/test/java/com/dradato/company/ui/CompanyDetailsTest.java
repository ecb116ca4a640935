/*
 * Checks the company admin's details screen against the stub API server started once per class by
 * Harness. openDetails logs the admin in, opens the admin home, taps the drawer item and builds
 * the details activity from the intent the home started. Each test then reads the form fields and
 * switches, edits through the screen's buttons, and checks both the server's company record and
 * the UI. Harness.settle is called after every step that talks to the server and before anything
 * is asserted.
 */
package com.dradato.company.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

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
import org.robolectric.shadows.ShadowToast;

/** The company admin's company details: view and edit. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailsTest {

    /**
     * Shared by all tests in the class: started before the first test and shut down after the
     * last.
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
        // Runs before every test, so each test starts from what Harness.createProviders sets up
        // rather than from the previous test's edits.
        Harness.createProviders();
    }

    /** Company details as the admin with this number reaches them: the home's drawer item. */
    private AboutCompanyApp openDetails(String adminMobile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The login record the server returns is stored in the application, so the home activity
        // starts as this admin.
        Harness.storeLogin(app, server.login("6", adminMobile));
        CompanyApp home = Robolectric.buildActivity(CompanyApp.class, new Intent(app, CompanyApp.class)).setup().get();
        // The main looper is paused under Robolectric; idling it for one second runs the tasks the
        // home posted during setup before the server is settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle(server);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_company_det, 0);
        // getNextStartedActivity removes and returns the intent from the shadow's queue; checking
        // its class makes sure the drawer item led to the details screen before that screen is
        // built.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutCompanyApp.class.getName(), intent.getComponent().getClassName());
        // The details activity is built from the captured intent because Robolectric does not
        // start it by itself.
        AboutCompanyApp details = Robolectric.buildActivity(AboutCompanyApp.class, intent).setup().get();
        Harness.settle(server);
        // A short extra idle lets the main-thread work that fills the form from the server's reply
        // run before the fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return details;
    }

    /**
     * Reads an EditText's current text; the cast fails if the id refers to a view of another kind.
     */
    private static String text(AboutCompanyApp a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void adminViewsAndEditsTheCompany() throws Exception {
        AboutCompanyApp details = openDetails("55500006");
        assertEquals("Swift Couriers", text(details, R.id.c_name));
        assertEquals("Parcel deliveries across the city", text(details, R.id.c_desc));
        assertEquals("28463400001", text(details, R.id._q_id));
        assertEquals("Swift Couriers LLC", text(details, R.id.name_as_acc));
        assertEquals("Commercial Bank", ((Spinner) details.findViewById(R.id.bank_name_spinner)).getSelectedItem());
        assertEquals("4001002003", text(details, R.id.bank_acc_no));
        assertTrue(((ToggleButton) details.findViewById(R.id.enable_switch)).isChecked());
        // The form opens read-only: a field counts as editable only after the edit button is
        // pressed.
        assertFalse(details.findViewById(R.id.c_name).isEnabled());

        details.findViewById(R.id.edit_btn).performClick();
        assertTrue(details.findViewById(R.id.c_name).isEnabled());
        // Edit mode unlocks the name but not the bank account number, which stays disabled.
        assertFalse(details.findViewById(R.id.bank_acc_no).isEnabled());
        ((EditText) details.findViewById(R.id.c_name)).setText("Swift Couriers Qatar");
        ((EditText) details.findViewById(R.id.c_desc)).setText("Same-day parcels");
        // The switch starts checked, so this click turns it off; the server's status is expected
        // to become "0".
        details.findViewById(R.id.enable_switch).performClick();
        details.findViewById(R.id.update_btn).performClick();
        Harness.settle(server);

        // Company "1" is the company of admin 55500006, whose fields were read above.
        JsonObject company = server.company("1");
        assertEquals("Swift Couriers Qatar", company.get("companyName").getAsString());
        assertEquals("Same-day parcels", company.get("description").getAsString());
        assertEquals("0", company.get("status").getAsString());
        // The fields that were not edited (qId, bank name) must come back unchanged in the saved
        // record.
        assertEquals("28463400001", company.get("qId").getAsString());
        assertEquals("Commercial Bank", company.get("bankName").getAsString());
        assertEquals("Company details updated successfully", ShadowToast.getTextOfLatestToast());
        // After a successful save the form locks again, the edit button shows again and the switch
        // keeps the value that was saved.
        assertFalse(details.findViewById(R.id.c_name).isEnabled());
        assertEquals(View.VISIBLE, details.findViewById(R.id.edit_btn).getVisibility());
        assertFalse(((ToggleButton) details.findViewById(R.id.enable_switch)).isChecked());
    }

    @Test
    public void aCompanyWithoutBankDetailsIsNotSaved() throws Exception {
        AboutCompanyApp details = openDetails("55560001");
        // The company's id is taken from the user record on the server because this admin's
        // company was not created by the test.
        String companyId = server.user("55560001").get("companyId").getAsString();
        // An empty name on the account is the missing bank detail that makes the save below fail.
        assertEquals("", text(details, R.id.name_as_acc));

        details.findViewById(R.id.edit_btn).performClick();
        ((EditText) details.findViewById(R.id.c_name)).setText("New Couriers");
        ((EditText) details.findViewById(R.id.c_desc)).setText("Vans");
        details.findViewById(R.id.update_btn).performClick();
        Harness.settle(server);

        // The refusal appears as a toast whose text is the name_on_account string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.name_on_account), ShadowToast.getTextOfLatestToast());
        // The stored name is still the one the server gave the company, so the edited name "New
        // Couriers" was never sent or never stored.
        assertEquals("Company 55560001", server.company(companyId).get("companyName").getAsString());
    }
}
