/*
 * Drives the saved-card screen through Robolectric against a local API server that is started once
 * per class. Cards are saved on the server, the buyer's home drawer starts the card list, and a
 * delete is confirmed in its dialog. A second test checks that checkout through a card gateway
 * carries the first saved card. startServer hands its server to CheckoutTest, which passes it on
 * to CartTest, so the static helpers borrowed from both talk to this class's server.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.server.CartView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saved cards from the drawer's "manage cards": the list and deleting a card. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * Shared by every test in the class: set before the first test runs and shut down after the
     * last.
     */
    private static ApiServer server;
    /**
     * Used here to save cards on the server and to read them back for the assertions.
     */
    private static CartView held;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
        held = new CartView(server);
        // Without this, the CheckoutTest and CartTest helpers used below would reach whichever
        // server they were last given, or none.
        CheckoutTest.server(server);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void createProviders() throws Exception {
        Harness.createProviders();
    }

    /** Opens the buyer's home and picks the drawer item; returns the intent it starts. */
    static Intent fromDrawer(ApiServer server, int item) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume so the drawer exists; settle
        // then lets the home's own server calls answer.
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(item));
        // Polls for the started intent, because the drawer may start the next screen only after
        // posted work runs.
        return Harness.await(() -> shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listAndDeleteSavedCards() throws Exception {
        String mobile = "55514001";
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("4", mobile));
        // Two cards for this buyer; the list shows them in this order, masked down to their last
        // four digits.
        held.saveCard(mobile, "4111111111111111", "12", "30");
        held.saveCard(mobile, "4000000000000002", "01", "29");

        Intent intent = fromDrawer(server, R.id.nav_manage_cart);
        assertEquals(ManageCartActivity.class.getName(), intent.getComponent().getClassName());
        ManageCartActivity cards = Robolectric.buildActivity(ManageCartActivity.class, intent).setup().get();
        RecyclerView list = cards.findViewById(R.id.item_list);
        // Waits for a bound title view as well as the count of two, so rows that exist but are not
        // yet filled are not read.
        Harness.await(() -> CheckoutTest.child(list, R.id.prod_title) != null && list.getChildCount() == 2);
        assertEquals("XXXX XXXX XXXX 1111", ((TextView) list.getChildAt(0).findViewById(R.id.prod_title)).getText().toString());
        // The second card's expiry month and year, saved as "01" and "29", come back formatted in
        // the price slot.
        assertEquals("Exp month: 01, Exp year: 29", ((TextView) list.getChildAt(1).findViewById(R.id.prod_price)).getText().toString());

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete was confirmed with the dialog's positive button above. The test waits until
        // the server holds one card, then lets the screen's reload finish.
        Harness.await(() -> held.cards(mobile).size() == 1);
        Harness.settle(server);

        assertEquals("Card deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("XXXX XXXX XXXX 0002", held.cards(mobile).get(0).getAsJsonObject().get("cardNumber").getAsString());
        // With the first card gone, the remaining card is reported as the default.
        assertEquals("1", held.cards(mobile).get(0).getAsJsonObject().get("isDefault").getAsString());
        Harness.await(() -> CheckoutTest.child(list, R.id.prod_title) != null && list.getChildCount() == 1);
        assertEquals("XXXX XXXX XXXX 0002", ((TextView) list.getChildAt(0).findViewById(R.id.prod_title)).getText().toString());
    }

    @Test
    public void defaultSavedCardPaysAtCheckout() throws Exception {
        String mobile = "55514002";
        // Logs in on the server before the cards are saved; cartOf below stores the app's login
        // for the same mobile.
        server.login("4", mobile);
        held.saveCard(mobile, "4111111111111111", "12", "30");
        held.saveCard(mobile, "4000000000000002", "01", "29");
        CartApp cart = CheckoutTest.cartOf(mobile, "1", 1, "1");
        CheckoutTest.toPayment(cart);

        WebCheckOutApp web = CheckoutTest.pay(cart, "cybersource");

        CardDetails card = (CardDetails) web.getIntent().getSerializableExtra("card_det");
        // The checkout screen receives the card saved first, matched by its server id and its
        // masked number.
        assertEquals(held.cards(mobile).get(0).getAsJsonObject().get("cardId").getAsString(), card.cardId);
        assertEquals("XXXX XXXX XXXX 1111", card.cardNumber);
    }
}
