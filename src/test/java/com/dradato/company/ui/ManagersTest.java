/*
 * Checks the company admin's manager screens end to end against the stub API server: the list, the
 * add and edit form, the enable toggle on each row and deletion through the row menu. Before each
 * test the admin is logged in; openManagers then reaches the list through the home's drawer and
 * returns its controller, so a test can pause and resume the list to make it reload. The helpers
 * lay out rows, pick popup menu items and press alert buttons by hand because Robolectric does not
 * do it. Server changes are awaited with Harness.await, and the UI is checked only after
 * Harness.settle.
 */
package com.dradato.company.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradato.Harness;
import com.dradato.ParcelFlow;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The company admin's managers: list, add, edit, enable/disable and delete. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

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
        // Every test acts as admin 55500006 of company "1"; the login is stored before any
        // activity is built.
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("6", "55500006"));
    }

    /** The manager list as the admin reaches it: the home's drawer item "Managers". */
    private ActivityController<ManagerListApp> openManagers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CompanyApp home = Robolectric.buildActivity(CompanyApp.class, new Intent(app, CompanyApp.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle(server);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manager_list, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ManagerListApp.class.getName(), intent.getComponent().getClassName());
        // The controller is returned and not the activity, so the first test can call pause and
        // resume to make the list fetch again after the form closes.
        ActivityController<ManagerListApp> list = Robolectric.buildActivity(ManagerListApp.class, intent).setup();
        Harness.settle(server);
        return list;
    }

    /** The row at this position, laid out. */
    private static View row(ManagerListApp list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = list.findViewById(R.id.m_list);
        // A 2000-pixel-tall layout lets many rows be laid out at once, so a row near the end still
        // gets a view holder without scrolling.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rowCount(ManagerListApp list) {
        return ((RecyclerView) list.findViewById(R.id.m_list)).getAdapter().getItemCount();
    }

    /** Taps the row's menu and the item in the popup that opens. */
    private static void rowMenu(View row, int item) {
        row.findViewById(R.id.option_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row's menu shows as a popup window whose content is a ListView; Robolectric keeps
        // the latest one on the application's shadow.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by menu item id, not by position, so the order of the menu does
            // not matter.
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == item) items.performItemClick(null, i, 0);
        }
        // Idling after the click runs what the chosen item posted, such as showing the delete
        // confirmation dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the alert on top. */
    private static void alertButton(int which) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertText() {
        // The alert's message is read from the standard android message view; this helper is used
        // only while an alert is showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the AddManagerApp the list started, types the form and saves. */
    private static AddManagerApp fillAndSave(ManagerListApp list, String name, String phone, String about) {
        // The list started AddManagerApp itself; that activity is built here from the captured
        // intent so the form can be filled.
        Intent intent = shadowOf(list).getNextStartedActivity();
        AddManagerApp add = Robolectric.buildActivity(AddManagerApp.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.m_name)).setText(name);
        // A null phone leaves the field as the form filled it, which is how the edit path is
        // exercised.
        if (phone != null) ((EditText) add.findViewById(R.id.m_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.m_about)).setText(about);
        add.findViewById(R.id.save).performClick();
        return add;
    }

    @Test
    public void adminAddsEditsDisablesAndDeletesAManager() throws Exception {
        ActivityController<ManagerListApp> controller = openManagers();
        ManagerListApp list = controller.get();
        // n is the row count before the add, so the new manager is expected at position n and the
        // count is back at n after the delete.
        int n = rowCount(list);

        list.findViewById(R.id.next_btn).performClick();
        AddManagerApp add = fillAndSave(list, "Mona Manager", "55571001", "Night shift");
        // The form closes itself once the server accepts the save; waiting on isFinishing avoids
        // reading the server before the request is done.
        Harness.await(add::isFinishing);
        // The new user is stored with type "7" and the admin's companyId "1", which is what ties
        // the manager to this company.
        assertEquals("7", server.user("55571001").get("userType").getAsString());
        assertEquals("1", server.user("55571001").get("companyId").getAsString());
        assertEquals("Mona Manager", server.user("55571001").get("userName").getAsString());
        // Pausing and resuming the list makes it fetch again, so the row added on the server shows
        // up.
        controller.pause().resume();
        View row = row(list, n);
        assertEquals("Mona Manager", ((TextView) row.findViewById(R.id.name_mgr)).getText().toString());
        assertEquals("55571001", ((TextView) row.findViewById(R.id.phone_mgr)).getText().toString());
        assertTrue(((ToggleButton) row.findViewById(R.id.enable_btn)).isChecked());

        // The menu item with the id edit_address opens the same AddManagerApp form, this time for
        // editing the row's manager.
        rowMenu(row, R.id.edit_address);
        add = fillAndSave(list, "Mona Day", null, "Day shift");
        // When editing, the phone field is disabled, so a manager's number cannot be changed.
        assertFalse(add.findViewById(R.id.m_phone).isEnabled());
        Harness.await(add::isFinishing);
        assertEquals("Mona Day", server.user("55571001").get("userName").getAsString());
        assertEquals("Day shift", server.user("55571001").get("userAbout").getAsString());
        controller.pause().resume();
        assertEquals("Mona Day", ((TextView) row(list, n).findViewById(R.id.name_mgr)).getText().toString());

        row(list, n).findViewById(R.id.enable_btn).performClick();
        // The row starts enabled, so one click sends status "0"; the test waits until the server
        // has stored it.
        Harness.await(() -> server.user("55571001").get("status").getAsString().equals("0"));
        Harness.settle(server);
        assertFalse(((ToggleButton) row(list, n).findViewById(R.id.enable_btn)).isChecked());

        rowMenu(row(list, n), R.id.del_address);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the alert deletes the user on the server; after that, server.user returns
        // null for the number.
        Harness.await(() -> server.user("55571001") == null);
        Harness.settle(server);
        // Back to n rows, so the list dropped the deleted row without a reload.
        assertEquals(n, rowCount(list));
    }

    @Test
    public void anEmptyNameABadPhoneAndATakenNumberAreRefused() throws Exception {
        ManagerListApp list = openManagers().get();
        list.findViewById(R.id.next_btn).performClick();
        AddManagerApp add = fillAndSave(list, "", "55572001", "");
        // The checks run in order: an empty name is refused first with the invalid_name alert,
        // before the phone is looked at.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_name), alertText());
        alertButton(DialogInterface.BUTTON_POSITIVE);

        ((EditText) add.findViewById(R.id.m_name)).setText("Sam");
        ((EditText) add.findViewById(R.id.m_phone)).setText("5557");
        add.findViewById(R.id.save).performClick();
        // A four-digit number is refused by the invalid_phone alert, and no user with that number
        // is created on the server.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_phone), alertText());
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(server.user("5557"));

        ((EditText) add.findViewById(R.id.m_phone)).setText("55500006");
        add.findViewById(R.id.save).performClick();
        Harness.settle(server);
        // A well-formed number that is already taken (the admin's own) is refused by the server: a
        // toast shows, the form stays open and the admin's user type stays "6".
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals("6", server.user("55500006").get("userType").getAsString());
    }

    @Test
    public void rowsStayRightAfterADelete() throws Exception {
        // Logging in three numbers as type "7" creates them as managers of the admin's company,
        // and the list shows exactly these three rows.
        server.login("7", "55573001");
        server.login("7", "55573002");
        server.login("7", "55573003");
        ManagerListApp list = openManagers().get();
        assertEquals(3, rowCount(list));

        rowMenu(row(list, 0), R.id.del_address);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        Harness.await(() -> server.user("55573001") == null);
        Harness.settle(server);

        // The second manager is now the first row: disabling it, then deleting it, acts on it.
        row(list, 0).findViewById(R.id.enable_btn).performClick();
        // The test waits only until a status field exists, then checks its value separately, so a
        // wrong value fails the assertion and not the wait.
        Harness.await(() -> server.user("55573002").has("status"));
        Harness.settle(server);
        assertEquals("0", server.user("55573002").get("status").getAsString());
        assertFalse(((ToggleButton) row(list, 0).findViewById(R.id.enable_btn)).isChecked());

        rowMenu(row(list, 0), R.id.del_address);
        alertButton(DialogInterface.BUTTON_POSITIVE);
        Harness.await(() -> server.user("55573002") == null);
        Harness.settle(server);
        assertEquals(1, rowCount(list));
        // After both deletes the one row left belongs to the third manager, so each action hit the
        // row that was shown and not a stale position.
        assertEquals("55573003", ((TextView) row(list, 0).findViewById(R.id.phone_mgr)).getText().toString());
    }

    @Test
    public void aRefusedStatusChangeIsSentOnceAndTheToggleShowsTheStoredState() throws Exception {
        server.login("7", "55574001");
        ManagerListApp list = openManagers().get();
        // The row's position is found by matching its phone text, because the list order is not
        // fixed by the test.
        int position = 0;
        while (!"55574001".equals(((TextView) row(list, position).findViewById(R.id.phone_mgr)).getText().toString())) position++;
        // The manager is deleted from another device, so the server refuses the change.
        JsonObject admin = server.login("6", "55500006");
        Harness.storeLogin(RuntimeEnvironment.getApplication(), admin);
        // The delete goes straight to the server through ParcelFlow, so the list still shows the
        // manager as enabled.
        ParcelFlow.post(server, admin, "delete_manager", "companyId", admin.get("companyId").getAsString(),
                "managerId", server.user("55574001").get("userId").getAsString());
        // The server's hit count is read before the tap, so the check below counts only the
        // requests this tap causes.
        int sent = server.hits("manager_change_status");

        row(list, position).findViewById(R.id.enable_btn).performClick();
        Harness.settle(server);
        // Exactly one more request: the refused change is not sent again.
        assertEquals(sent + 1, server.hits("manager_change_status"));
        // After the refusal the toggle shows checked again, the state the server last stored and
        // not the one the tap would have set.
        assertTrue(((ToggleButton) row(list, position).findViewById(R.id.enable_btn)).isChecked());
    }
}
