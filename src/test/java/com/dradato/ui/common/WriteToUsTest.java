/*
 * Drives the feedback screen end to end against an in-process ApiServer. A buyer account is logged
 * in and UserHomeApp is opened. Its drawer item's recorded intent is used to build WTUApp, where
 * the test checks first that a blank message is refused and then that a typed message is stored
 * under the buyer's userId. Harness.settle follows each click so the app's request and the dialog
 * it raises have finished before the test reads server.feedback() or the screen text.
 */
package com.dradato.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.user.UserHomeApp;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Write to us: from the buyer's drawer, an empty message is refused, a message is sent and the reply shown. */
@RunWith(RobolectricTestRunner.class)
public class WriteToUsTest {

    /**
     * Shared by every test in the class: started before the first and shut down after the last, so
     * records it keeps pile up across tests.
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

    @Test
    public void emptyIsRefusedThenMessageIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Keeps the returned JSON so its userId can later be compared with the userId stored on
        // the feedback record.
        JsonObject buyer = server.login("4", "55590001");
        Harness.storeLogin(app, buyer);
        // setup() takes the activity through create, start and resume, so the drawer exists before
        // its menu action is performed.
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class).setup().get();
        Harness.settle(server);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wtu, 0);
        // The drawer action only records the start of WTUApp in Robolectric, so the test builds
        // WTUApp itself from that intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        WTUApp wtu = Robolectric.buildActivity(WTUApp.class, open).setup().get();

        // Sends with the message field still empty: the prompt must appear and the feedback count
        // must stay at zero.
        wtu.findViewById(R.id.send_feedback).performClick();
        Harness.settle(server);
        assertTrue(Harness.screen(wtu), Harness.screen(wtu).contains(app.getString(R.string.enter_the_message_wtu)));
        assertEquals(0, server.feedback().size());
        // Closes the empty-message prompt before the real message is typed.
        clickOk();

        ((EditText) wtu.findViewById(R.id.msg)).setText("The driver was very kind.");
        wtu.findViewById(R.id.send_feedback).performClick();
        Harness.settle(server);

        // Exactly one record, because the earlier empty click stored nothing.
        assertEquals(1, server.feedback().size());
        assertEquals("The driver was very kind.", server.feedback().get(0).get("message").getAsString());
        assertEquals(buyer.get("userId").getAsString(), server.feedback().get(0).get("userId").getAsString());
        assertTrue(Harness.screen(wtu), Harness.screen(wtu).contains("Thank you for writing to us."));
        // OK on the reply closes the screen.
        clickOk();
        // isFinishing is true once finish() has been called, so the reply's OK button must end
        // WTUApp.
        assertTrue(wtu.isFinishing());
    }

    /**
     * Presses the positive button of the most recently shown support-library AlertDialog, then
     * idles the main looper so the click's handler and whatever it posts have run before the
     * caller asserts; the cast fails if the latest dialog is of another type.
     */
    private static void clickOk() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
