/*
 * Opens a product page the way a buyer does, by tapping its tile on the home feed and building the
 * ProductDetailApp the tap starts. One test checks the page's title, price, shop, related products
 * and comment preview, then follows share and read-more to their Intents. The other opens a
 * product with a size spinner and checks that the request count stops growing. It then picks
 * another size and expects the page to switch to that product. English is stored before each test,
 * since every check matches displayed text.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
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

/** A product's page from the home feed: price, related products, comments, share, and switching variants. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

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
        // Set in @Before so it applies before openFromHome builds any activity.
        LocalPreferences.setString(RuntimeEnvironment.getApplication(), "language", "en");
    }

    /** Taps the product's tile on the home feed and opens the detail page it starts. */
    private static ProductDetailApp openFromHome(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        View feed = home.getSupportFragmentManager().findFragmentByTag(HomeScreen.TAG).getView();
        // Feed rows carry two product tiles; the found title's id tells the side, title1 pairing
        // with image1 and any other title with image2, and the image is what gets clicked.
        TextView title = Rows.find(feed, name);
        ((View) title.getParent()).findViewById(title.getId() == R.id.title1 ? R.id.image1 : R.id.image2).performClick();
        // Reads the Intent the image click started and builds the detail activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ProductDetailApp detail = Robolectric.buildActivity(ProductDetailApp.class, intent).setup().get();
        Harness.settle(server);
        return detail;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsPriceRelatedCommentsAndShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProductDetailApp detail = openFromHome("Apples 1 kg");
        View root = detail.findViewById(R.id.screen_prod_det);

        assertEquals("Apples 1 kg", text(root, R.id.prod_title));
        assertEquals("12.50 QAR", text(root, R.id.prod_price));
        assertEquals("Fresh Market", text(root, R.id.shop_name));
        assertNotNull(Rows.find(root.findViewById(R.id.relative_products), "Fresh Milk 1 L"));
        RecyclerView comments = root.findViewById(R.id.comment_list);
        // The page shows three comments, while the full list opened through read-more shows four.
        assertEquals(3, comments.getAdapter().getItemCount());
        assertNotNull(Rows.find(comments, "Mona"));
        assertNotNull(Rows.find(comments, "Very fresh and crisp"));

        root.findViewById(R.id.share).performClick();
        // The shared text is the product title, a colon, then a link that carries the product's
        // id.
        assertEquals("Apples 1 kg: https://www.store.example/app?product=1",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        root.findViewById(R.id.read_more).performClick();
        Intent all = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), all.getComponent().getClassName());
        CommentActivity list = Robolectric.buildActivity(CommentActivity.class, all).setup().get();
        Harness.settle(server);
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.comment_list)).getAdapter().getItemCount());
        assertNotNull(Rows.find(list.findViewById(R.id.comment_list), "A few were bruised"));
    }

    @Test
    public void pickingAVariantShowsThatProduct() throws Exception {
        ProductDetailApp detail = openFromHome("Frying Pan 24 cm");
        View root = detail.findViewById(R.id.screen_prod_det);
        // Counts the requests made during one more settle; five or more would mean the page kept
        // asking after it showed the product.
        int asked = server.requestCount();
        Harness.settle(server);
        assertTrue("the page stops asking once it shows the product", server.requestCount() - asked < 5);
        assertEquals(2, ((ViewPager) root.findViewById(R.id.prod_det_slider)).getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.variants_lay).getVisibility());
        assertNotNull(Rows.find(root.findViewById(R.id.variants_lay), "Size"));
        Spinner sizes = root.findViewById(R.id._v_spinner);
        // The spinner holds three sizes with index 1 selected on arrival; picking index 2 below
        // switches to the 28 cm pan.
        assertEquals(3, sizes.getAdapter().getCount());
        assertEquals(1, sizes.getSelectedItemPosition());

        sizes.setSelection(2);
        // Idling the main looper lets the spinner deliver its selection callback before the
        // resulting requests are settled.
        shadowOf(Looper.getMainLooper()).idle();
        Harness.settle(server);
        assertEquals("Frying Pan 28 cm", text(root, R.id.prod_title));
        assertEquals("65.00 QAR", text(root, R.id.prod_price));
        // After the switch, the previously shown 24 cm pan appears among the related products.
        assertTrue(Rows.find(root.findViewById(R.id.relative_products), "Frying Pan 24 cm") != null);
    }
}
