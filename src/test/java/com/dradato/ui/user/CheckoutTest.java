/*
 * Runs checkout from the cart with Robolectric against a local API server. A buyer logged in with
 * items goes through the address step, the stock check and the payment step, and then the order,
 * the stock and the cart are checked on the server through CartView. A gateway is chosen with its
 * radio button. Card and bank pages are completed by telling the checkout WebView's client that a
 * result address has loaded. Each result comes back when the finished screen's result is handed to
 * the cart. The static helpers cartOf, toPayment, pay and back chain into a full purchase and are
 * shared with CardsTest, while server() keeps this class, CartTest and held pointed at one server.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.AddAddressResponse;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** Checkout from the cart: the delivery address (with the map picker), the stock check, payment and the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private static ApiServer server;
    /**
     * Reads addresses, carts, orders and stock back from the same server the app talks to.
     */
    private static CartView held;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
        held = new CartView(server);
        // So CartTest.addToCart and openCart, used throughout, reach this class's server.
        CartTest.server(server);
    }

    /** For the other test classes that use the helpers below with their own server. */
    static void server(ApiServer other) {
        server = other;
        // A new CartView, so held reads from the same server as the helpers.
        held = new CartView(other);
        CartTest.server(other);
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
        // Consumes the next started intent; the assert reports the class name when the app started
        // something else.
        Intent next = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lays the list out and returns its first child holding a view with this id, or null. */
    static View child(RecyclerView list, int id) {
        // Robolectric does not lay views out by itself; a fixed 1080 by 4000 box turns the list's
        // bound rows into children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches on whether the view is present, not on its text.
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void addDeliveryAddressWithMapPicker() throws Exception {
        String mobile = "55512001";
        Application app = RuntimeEnvironment.getApplication();
        // The map picker needs the fine location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.storeLogin(app, server.login("4", mobile));
        // Two of product 2 from shop 1, for a buyer who has no address yet.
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
        // Peeked rather than taken: started() below consumes the same intent, and this reference
        // is kept to route the picker's result back to the form.
        Intent pickIntent = Harness.await(() -> shadowOf(app).peekNextStartedActivity());
        PickAddress pick = started(PickAddress.class);
        Harness.settle(server);
        ((EditText) pick.findViewById(R.id.building_no)).setText("12");
        ((EditText) pick.findViewById(R.id.street)).setText("830");
        ((EditText) pick.findViewById(R.id.zone)).setText("63");
        pick.findViewById(R.id.locate).performClick();
        // Other services may be started as well; only the one whose lat extra equals the expected
        // latitude is taken.
        Intent geocode = Harness.await(() -> {
            Intent i = shadowOf(app).getNextStartedService();
            return i != null && i.getDoubleExtra("lat", 0) == 25.2854 ? i : null;
        });
        // Robolectric does not run started services, so the geocoding IntentService is run
        // synchronously on this intent.
        Robolectric.buildIntentService(GeoCodingService.class, geocode).create().handleIntent();
        TextView picked = pick.findViewById(R.id.location_address);
        Harness.await(() -> picked.getText().toString().contains("Corniche Tower"));
        shadowOf(pick).clickMenuItem(R.id.action_select);
        // Selecting the spot finishes the picker with its result.
        Harness.await(pick::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent location = shadowOf(pick).getResultIntent();
        // The longitude is a double and is compared within a tolerance; the server later stores it
        // as the string "51.531".
        assertEquals(51.5310, location.getDoubleExtra("longitude", 0), 1e-9);
        // Delivered to the form as if the picker had returned to it.
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, location);

        form.findViewById(R.id.add_update_btn).performClick();
        Harness.await(form::isFinishing);
        JsonObject saved = held.addresses(mobile).get(0).getAsJsonObject();
        assertEquals("25.2854", saved.get("lat").getAsString());
        assertEquals("51.531", saved.get("lng").getAsString());
        assertEquals("12", saved.get("buildingNum").getAsString());
        // The buyer's first address is saved as the default.
        assertEquals("1", saved.get("isDefault").getAsString());

        // Back in the cart the new (default) address is listed and chosen for the delivery.
        shadowOf(cart).receiveResult(new Intent(cart, AddUpdateDAddressApp.class), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The cart received the form's result above and reloads its address list.
        RecyclerView addresses = cart.findViewById(R.id.address_list);
        View tile = Harness.await(() -> child(addresses, R.id.default_address));
        assertEquals("Mona Saleh", ((TextView) tile.findViewById(R.id.name)).getText().toString());
        // Once the reload settles, the delivery name shown in the cart is the new address's.
        Harness.settle(server);
        assertEquals("Mona Saleh", ((TextView) cart.findViewById(R.id.name)).getText().toString());
    }

    /** Saves a delivery address (default, at the Corniche Tower) with the app's own add-address call. */
    static void addAddress() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Goes through the same networking code as the address form; a failing call never sets
        // done.
        ServiceManager.INSTANCE.addDAddresses(RuntimeEnvironment.getApplication(), "25.2854", "51.531", "Corniche Tower", "12", "830", "63", "1",
                "55599999", "Home", "Ali", "Hassan", "ali@example.com", "00000", "Doha", new CallBack2<AddAddressResponse>() {
                    public void onLoadingStarted() {}
                    public void onLoadingEnd() {}
                    public void onSuccess(AddAddressResponse response, String message) { done.set(true); }
                    public void fallingInUnknownException() {}
                    public void networkConnectivityNotFound() {}
                    public void onError(int code, String message) {}
                });
        Harness.await(done::get);
    }

    /** Logs a buyer in with a saved address and these cart lines (productId, quantity, shopId ...); opens the cart. */
    static CartApp cartOf(String mobile, Object... lines) throws Exception {
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("4", mobile));
        addAddress();
        // Lines come in triples of product id, quantity and shop id. A length not divisible by 3
        // throws ArrayIndexOutOfBoundsException, and a wrong type fails the cast.
        for (int i = 0; i < lines.length; i += 3) CartTest.addToCart((String) lines[i], (Integer) lines[i + 1], (String) lines[i + 2]);
        // The address is already saved when the cart opens, so Continue does not open the address
        // form.
        return CartTest.openCart();
    }

    /** Continue twice: the address step (its default address is taken and the cart checked), then the payment step. */
    static void toPayment(CartApp cart) throws Exception {
        cart.findViewById(R.id.place_order_btn).performClick();
        // Waits until the Continue button carries a tag, set once the address step and the cart
        // check are done; the second click then moves to payment.
        Harness.await(() -> cart.findViewById(R.id.place_order_btn).getTag());
        Harness.settle(server);
        cart.findViewById(R.id.place_order_btn).performClick();
        Harness.settle(server);
    }

    /** Chooses the way to pay, then Continue; returns the checkout screen the app starts (after its 1 s delay). */
    static WebCheckOutApp pay(CartApp cart, String gateway) throws Exception {
        // Payment types are added to the group after the screen loads them, so this waits for at
        // least one child.
        RadioGroup types = Harness.await(() -> {
            RadioGroup group = cart.findViewById(R.id.payment_type_group);
            return group.getChildCount() > 0 ? group : null;
        });
        ((RadioButton) types.findViewWithTag(gateway)).performClick();
        Harness.settle(server);
        cart.findViewById(R.id.place_order_btn).performClick();
        // One second of looper time covers the app's delay before it starts the checkout screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return started(WebCheckOutApp.class);
    }

    static int stock(String productId) {
        // Reads the current stock from the server, not from the app.
        return held.product(productId).get("productQuantity").getAsInt();
    }

    /** Hands the checkout's result back to the cart, as the device does when it finishes. */
    static void back(CartApp cart, WebCheckOutApp web) throws Exception {
        // Robolectric does not deliver activity results by itself, and the cart only learns the
        // outcome through its result.
        Harness.await(web::isFinishing);
        // The web screen's own intent serves as the request; the result code and data are whatever
        // it finished with.
        shadowOf(cart).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        Harness.settle(server);
    }

    @Test
    public void payCashAndSeeTheOrderInMyOrders() throws Exception {
        String mobile = "55512002";
        // Product 2 twice from shop 1 and product 5 once from shop 2.
        CartApp cart = cartOf(mobile, "2", 2, "1", "5", 1, "2");
        toPayment(cart);
        // 2 x 5.50 + 40.00, with both shops' delivery (10 + 15).
        assertEquals("76.00 QAR", ((TextView) cart.findViewById(R.id.checkout_total)).getText().toString());
        // Stock before paying, so the decrement can be checked afterwards.
        int milk = stock("2"), shirts = stock("5");

        // Cash needs no page event; back() waits for the checkout screen to finish.
        back(cart, pay(cart, "Cash"));

        MyOrderApp orders = started(MyOrderApp.class);
        Harness.settle(server);
        // One order per shop, so two shops give two orders.
        assertEquals(2, held.orders(mobile).size());
        assertEquals(milk - 2, stock("2"));
        assertEquals(shirts - 1, stock("5"));
        // The cart is emptied once the orders are placed.
        assertEquals(0, held.cart(mobile).size());
        RecyclerView list = orders.findViewById(R.id.my_order_list);
        // Waits until the order rows are bound, then reads the adapter's count.
        assertEquals(2, Harness.await(() -> child(list, R.id.order_no) != null ? list.getAdapter().getItemCount() : null).intValue());
        assertTrue(((TextView) child(list, R.id.product_title).findViewById(R.id.product_title)).getText().toString().length() > 0);
        // The confirmation dialog shows its text in a custom message view.
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(R.id._msg);
        assertEquals("Your order has been placed", message.getText().toString());
    }

    @Test
    public void moreThanTheStockIsRefused() throws Exception {
        // A buyer puts 9 phone cases (15 in stock) in the cart, then another buyer orders 9.
        String mobile = "55512003";
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("4", mobile));
        addAddress();
        CartTest.addToCart("4", 9, "2");
        // cartOf logs the other buyer in, so the app now acts for the second mobile.
        CartApp other = cartOf("55512013", "4", 9, "2");
        toPayment(other);
        back(other, pay(other, "Cash"));
        // 15 - 9 = 6 left.
        assertEquals("6", held.product("4").get("productQuantity").getAsString());

        // Switches the app back to the first buyer before opening their cart.
        Harness.storeLogin(RuntimeEnvironment.getApplication(), server.login("4", mobile));
        CartApp cart = CartTest.openCart();
        // Continue runs the stock check with 9 asked for and 6 left.
        cart.findViewById(R.id.place_order_btn).performClick();
        Harness.settle(server);

        // Polls until an alert is showing, then reads its standard message view.
        TextView alert = Harness.await(() -> ShadowAlertDialog.getLatestDialog() == null ? null
                : (TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message));
        assertEquals("Product not stock : Phone Case", alert.getText().toString());
        // Only the other buyer's order exists.
        assertEquals(1, held.orders("55512013").size());
        assertEquals(0, held.orders(mobile).size());
    }

    @Test
    public void cardPageAnswersUnpaid() throws Exception {
        String mobile = "55512004";
        CartApp cart = cartOf(mobile, "1", 1, "1");
        toPayment(cart);
        // The same wait as in pay(), but without Continue, because the card form has to be filled
        // first.
        RadioGroup types = Harness.await(() -> {
            RadioGroup group = cart.findViewById(R.id.payment_type_group);
            return group.getChildCount() > 0 ? group : null;
        });
        ((RadioButton) types.findViewWithTag("cybersource")).performClick();
        Harness.settle(server);
        // No saved card: Continue opens the card form.
        cart.findViewById(R.id.place_order_btn).performClick();
        Harness.settle(server);
        ((EditText) cart.findViewById(R.id.credit_card_num)).setText("4111111111111111");
        ((EditText) cart.findViewById(R.id.card_exp_on_month)).setText("12");
        ((EditText) cart.findViewById(R.id.card_exp_on_year)).setText("30");
        ((EditText) cart.findViewById(R.id.card_cvv)).setText("123");
        // Saves the card typed into the form before continuing.
        cart.findViewById(R.id.save_card_det).performClick();
        Harness.settle(server);
        cart.findViewById(R.id.place_order_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebCheckOutApp web = started(WebCheckOutApp.class);
        // The checkout screen gets the full number typed into the form.
        assertEquals("4111111111111111", ((CardDetails) web.getIntent().getSerializableExtra("card_det")).cardNumber);

        // The card page (the server replacement's stand-in) answers unpaid: the gateway ends on its cancel address.
        WebView page = web.findViewById(R.id._web_portal);
        // Feeds the cancel address to the page's WebViewClient as if it had loaded, which ends the
        // checkout unpaid.
        shadowOf(page).getWebViewClient().onLoadResource(page, System.getProperty("dradato.storefront.url") + "cybersourceCancel");
        back(cart, web);

        assertEquals(cart.getString(R.string.payment_failed_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, held.orders(mobile).size());
        // The failed payment leaves the cart line and the stock of 40 untouched.
        assertEquals(1, held.cart(mobile).get("1").getAsInt());
        assertEquals("40", held.product("1").get("productQuantity").getAsString());
    }

    @Test
    public void bankPagePaidPlacesTheOrder() throws Exception {
        String mobile = "55512005";
        CartApp cart = cartOf(mobile, "3", 2, "2");
        toPayment(cart);
        // Makes the card gateway report paid. The finally block resets it, so later tests see
        // unpaid even if this one fails.
        held.setCardGatewayPaid(true);
        try {
            WebCheckOutApp web = pay(cart, "qnb");
            Harness.settle(server);
            // The bank's page (the stand-in, set paid by this test) ends on the storefront's qnb response address.
            WebView page = web.findViewById(R.id._web_portal);
            // Loading the qnb response address ends the bank checkout.
            shadowOf(page).getWebViewClient().onLoadResource(page, System.getProperty("dradato.storefront.url") + "qnb_response");
            back(cart, web);
        } finally {
            held.setCardGatewayPaid(false);
        }

        started(MyOrderApp.class);
        assertEquals(1, held.orders(mobile).size());
        assertEquals("qnb", held.orders(mobile).get(0).getAsJsonObject().get("gatewayType").getAsString());
        // Stock is 58 after the 2 ordered.
        assertEquals("58", held.product("3").get("productQuantity").getAsString());
    }

    @Test
    public void checkoutRefusedWhenTheStockRanOut() throws Exception {
        // A buyer reaches the payment step with 10 T-shirts; meanwhile another buyer orders 25 of them.
        String mobile = "55512006";
        Application app = RuntimeEnvironment.getApplication();
        // Ten T-shirts from shop 2.
        CartApp cart = cartOf(mobile, "5", 10, "2");
        toPayment(cart);
        // cartOf switches the app's login to the other buyer, who orders 25 and pays in cash.
        CartApp other = cartOf("55512016", "5", 25, "2");
        toPayment(other);
        back(other, pay(other, "Cash"));
        // Stock left after the other order, which is expected in the refusal message.
        String left = held.product("5").get("productQuantity").getAsString();
        // Back to the first buyer, whose cart screen is still at the payment step.
        Harness.storeLogin(app, server.login("4", mobile));

        back(cart, pay(cart, "Cash"));

        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(R.id._msg);
        // The refusal names the stock left now, not the stock the first buyer saw earlier.
        assertEquals("Only " + left + " of Cotton T-Shirt left in stock", message.getText().toString());
        assertEquals(0, held.orders(mobile).size());
        // The 10 T-shirts stay in the first buyer's cart.
        assertEquals(10, held.cart(mobile).get("5").getAsInt());
    }

    @Test
    public void mapPickerRefusesPlacesOutsideTheDeliveryArea() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.storeLogin(app, server.login("4", "55512007"));
        // As the address form opens the picker for an address it holds (Wakra, south of the area).
        Intent intent = new Intent(app, PickAddress.class);
        // These extras match what the address form passes when it opens the picker for an address
        // it holds.
        intent.putExtra("latitude", 25.15);
        intent.putExtra("longitude", 51.60);
        intent.putExtra("address", "Wakra Plaza");
        PickAddress pick = Robolectric.buildActivity(PickAddress.class, intent).setup().get();
        Harness.settle(server);

        // Selecting a spot outside the area shows a refusal instead of returning a result.
        shadowOf(pick).clickMenuItem(R.id.action_select);
        Harness.settle(server);

        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry, we do not deliver to this location yet", message.getText().toString());
        // The picker stays open after the refusal.
        assertEquals(false, pick.isFinishing());
    }
}
