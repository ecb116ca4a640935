/*
 * Exercises the buyer's cart screen with Robolectric against a local API server. Lines are added
 * through the app's own networking call, the cart is opened from the home's cart icon, and row
 * buttons change a quantity, remove a line or move it to the wish list. Each action is checked
 * first on the server through CartView, then on screen, on the home badge and in the local cart
 * preferences. The static helpers addToCart, openCart and row are shared with CheckoutTest and
 * CardsTest, which redirect server through server(); openCart also leaves the home it used in the
 * static home field.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.server.ApiServer;
import com.dradato.server.CartView;
import com.dradato.ui.user.home.home.HomeScreen;
import com.dradato.utils.LocalPreferences;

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

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** The buyer's cart from the home's cart icon: quantities, remove, move to the wish list, the badge. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Set by startServer, or replaced by server() when another test class runs the helpers.
     */
    private static ApiServer server;
    private static CartView held;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Harness.startServer();
        held = new CartView(server);
    }

    /** For the other checkout tests, which use the helpers below with their own server. */
    static void server(ApiServer other) {
        // Only the server changes; held keeps whatever this class set, and none of the shared
        // helpers read held.
        server = other;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Before
    public void createProviders() throws Exception {
        Harness.createProviders();
    }

    /** Puts a product in the server's cart with the app's own add-to-cart call, as the product screens do. */
    static void addToCart(String productId, int quantity, String shopId) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The quantity is sent as a string. Every callback except onSuccess is empty, so a failing
        // call never sets done.
        ServiceManager.INSTANCE.userAddToCart(RuntimeEnvironment.getApplication(), productId, "" + quantity, shopId, new CallBack2<BaseResponse>() {
            public void onLoadingStarted() {}
            public void onLoadingEnd() {}
            public void onSuccess(BaseResponse response, String message) { done.set(true); }
            public void fallingInUnknownException() {}
            public void networkConnectivityNotFound() {}
            public void onError(int code, String message) {}
        });
        Harness.await(done::get);
    }

    /** The home the last openCart started from. */
    static UserHomeApp home;

    /** Opens the buyer's home and taps its cart icon; returns the cart screen it starts. */
    static CartApp openCart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Rebuilt on each call, so a badge read later belongs to the home that opened this cart.
        home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        home.findViewById(R.id._cart_lay).performClick();
        // Polls for the started intent, because the tap may start the cart only after posted work
        // runs.
        Intent next = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CartApp.class.getName(), next.getComponent().getClassName());
        CartApp cart = Robolectric.buildActivity(CartApp.class, next).setup().get();
        // The second settle lets the cart's own load answer before any row is looked up.
        Harness.settle(server);
        return cart;
    }

    /** The cart row showing this product, laid out. */
    static View row(Activity activity, String productName) throws Exception {
        // Each attempt lays the list out again, because newly bound rows only become children
        // after a layout.
        return Harness.await(() -> {
            RecyclerView list = activity.findViewById(R.id._list_cart);
            // Robolectric does not lay views out by itself; a fixed 1080 by 4000 pixel box gives
            // the list room for every row these tests use.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.prod_title);
                // Matches on the title text, so a row's position in the list does not matter.
                if (title != null && productName.equals(title.getText().toString())) return list.getChildAt(i);
            }
            // No row with this title yet.
            return null;
        });
    }

    @Test
    public void changeRemoveAndMoveToWishList() throws Exception {
        String mobile = "55511001";
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("4", mobile));
        // Three distinct lines: product 1 twice from shop 1, and products 3 and 4 once each from
        // shop 2.
        addToCart("1", 2, "1");
        addToCart("3", 1, "2");
        addToCart("4", 1, "2");

        CartApp cart = openCart();
        // The badge counts lines, not units: three lines holding 2 + 1 + 1 = 4 units show 3.
        assertEquals("3", ((TextView) home.findViewById(R.id.__cart_badge)).getText().toString());

        row(cart, "Apples 1 kg").findViewById(R.id.increase_qty).performClick();
        // Waits for the server first, then settles so the row is rebound from the reply before its
        // quantity is read: 2 + 1 = 3.
        Harness.await(() -> held.cart(mobile).get("1").getAsInt() == 3);
        Harness.settle(server);
        assertEquals("3", ((TextView) row(cart, "Apples 1 kg").findViewById(R.id.prod_qty)).getText().toString());

        row(cart, "USB-C Cable").findViewById(R.id.remove_from_cart).performClick();
        // The removal is confirmed on the server when the product key is gone from the cart.
        Harness.await(() -> !held.cart(mobile).has("3"));
        Harness.settle(server);

        row(cart, "Phone Case").findViewById(R.id.add_to_wishlist).performClick();
        // Moving the line to the wish list also drops it from the cart, so it is checked the same
        // way.
        Harness.await(() -> !held.cart(mobile).has("4"));
        Harness.settle(server);

        assertTrue(held.inWishList(mobile, "4"));
        // Only product 1 is left, at quantity 3.
        assertEquals(1, held.cart(mobile).size());
        // 3 x 12.50 and the shop's delivery charge of 10.
        assertEquals("47.5 QAR", ((TextView) cart.findViewById(R.id.total_cost)).getText().toString());
        // The badge drops from 3 lines to 1.
        assertEquals("1", ((TextView) home.findViewById(R.id.__cart_badge)).getText().toString());
        // The moved product is no longer recorded locally as part of the cart; item() builds the
        // CartItem used for this lookup.
        assertFalse(LocalPreferences.isPartOfCart(app, item("4")));
    }

    @Test
    public void removeAndMoveAnsweredAfterTheCartIsClosed() throws Exception {
        String mobile = "55511003";
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("4", mobile));
        addToCart("3", 1, "2");
        addToCart("4", 1, "2");
        // Built directly rather than through openCart, and kept as a controller so the test can
        // drive its lifecycle by hand.
        ActivityController<CartApp> cart = Robolectric.buildActivity(CartApp.class, new Intent(app, CartApp.class)).setup();
        Harness.settle(server);
        View cable = row(cart.get(), "USB-C Cable"), phoneCase = row(cart.get(), "Phone Case");

        cable.findViewById(R.id.remove_from_cart).performClick();
        phoneCase.findViewById(R.id.add_to_wishlist).performClick();
        // Both requests have been sent. The cart is paused, stopped and destroyed before their
        // answers are settled, so the replies arrive for a closed screen.
        cart.pause().stop().destroy();
        Harness.settle(server);

        // The server applied both changes even though the screen was gone before they answered.
        assertEquals(0, held.cart(mobile).size());
        assertTrue(held.inWishList(mobile, "4"));
        // The local cart record also dropped the removed product.
        assertFalse(LocalPreferences.isPartOfCart(app, item("3")));
    }

    @Test
    public void detailPickerAndListingBuyNowKeepTheChosenQuantity() throws Exception {
        String mobile = "55511002";
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("4", mobile));
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        // The home feed fragment, found by its tag, holds the product tiles.
        View feed = home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView();
        // Tiles sit in pairs, and the test taps the image on the same side as the matching title.
        TextView tile = Rows.find(feed, "Apples 1 kg");
        ((View) tile.getParent()).findViewById(tile.getId() == R.id.title1 ? R.id.image1 : R.id.image2).performClick();
        // The tap starts the product page at once, so the intent is read without waiting.
        ProductDetailApp detail = Robolectric.buildActivity(ProductDetailApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        detail.findViewById(R.id.add_to_cart_btn).performClick();
        Harness.await(() -> held.cart(mobile).has("1"));
        Harness.settle(server);

        // The page's quantity picker, stepped up twice with the keypad's down key. Its wheel turns
        // the value when drawn after the step's scroll; Robolectric doesn't draw, so the test does.
        detail.findViewById(R.id.qty_lay).performClick();
        // Lets the picker dialog show before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
        // The picker is taken as the first child of the dialog's custom frame.
        NumberPicker picker = (NumberPicker) custom.getChildAt(0);
        // Starts at 2 because add to cart above put 1 in the cart. Each pass steps the picker up
        // by one and waits until the server holds that quantity.
        for (int quantity = 2; quantity <= 3; quantity++) {
            // A full press of the keypad's down key, down then up, advances the value by one.
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            // 400 ms of main-looper time lets the step's scroll run before the draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            custom.draw(new Canvas(Bitmap.createBitmap(custom.getWidth(), custom.getHeight(), Bitmap.Config.ARGB_8888)));
            // Copied into an effectively final local so the lambda can capture it.
            int expected = quantity;
            Harness.await(() -> held.cart(mobile).get("1").getAsInt() == expected);
            Harness.settle(server);
        }
        assertEquals("3", ((TextView) detail.findViewById(R.id.prod_qty)).getText().toString());
        // The local cart record matches the server's 3.
        assertEquals(3, (int) LocalPreferences.getCartItemByProductId(app, "1").quantity);

        // Buy now on the category listing's list rows sends the stored quantity; the cart still holds 3.
        Rows.tap(feed, "Groceries");
        ProductApp listing = Robolectric.buildActivity(ProductApp.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        View products = listing.findViewById(R.id.product_screen_frame);
        // Switches the listing to its list rows, which carry the buy-now button.
        products.findViewById(R.id.toggle_view_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Rows.row(products, "Apples 1 kg").findViewById(R.id.buy_now).performClick();
        // Buy now ends by starting the cart screen.
        Intent cart = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(CartApp.class.getName(), cart.getComponent().getClassName());
        // The server line and the local record both stay at 3 after buy now.
        assertEquals(3, held.cart(mobile).get("1").getAsInt());
        assertEquals(3, (int) LocalPreferences.getCartItemByProductId(app, "1").quantity);
    }

    /**
     * Only the product id is set, which is all the isPartOfCart lookups above need.
     */
    static CartItem item(String productId) {
        CartItem item = new CartItem();
        item.productId = productId;
        return item;
    }
}
