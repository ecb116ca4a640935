package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.utils.LocalPreferences;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search: tag suggestions from the home's box, results with the price filter and list/grid; a shop's search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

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
        LocalPreferences.setString(RuntimeEnvironment.getApplication(), "language", "en");
    }

    /** Types into the search box, presses the keyboard's search key; returns the SearchApp it starts. */
    private static SearchApp search(AutoCompleteTextView box, String text) throws Exception {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchApp.class.getName(), intent.getComponent().getClassName());
        SearchApp app = Robolectric.buildActivity(SearchApp.class, intent).setup().get();
        Harness.settle(server);
        return app;
    }

    @Test
    public void suggestsTagsAndSearchesWithPriceFilter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class, new Intent(app, UserHomeApp.class)).setup().get();
        Harness.settle(server);
        AutoCompleteTextView box = home.findViewById(R.id.search_view);
        box.setText("fr");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Harness.await(() -> box.getAdapter().getCount() == 2);
        assertEquals("fresh", box.getAdapter().getItem(0));
        assertEquals("fruit", box.getAdapter().getItem(1));

        SearchApp results = search(box, "fresh");
        View screen = results.findViewById(R.id.search_frame);
        assertNotNull(Rows.find(screen, "Apples 1 kg"));
        assertNotNull(Rows.find(screen, "Fresh Milk 1 L"));

        results.findViewById(R.id.filter_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment filter = (DialogFragment) results.getSupportFragmentManager().findFragmentByTag(FilterScreenDialog.TAG);
        ((EditText) filter.getDialog().findViewById(R.id.min_value)).setText("5");
        ((EditText) filter.getDialog().findViewById(R.id.max_value)).setText("10");
        filter.getDialog().findViewById(R.id.apply).performClick();
        Harness.settle(server);
        assertNull(Rows.find(screen, "Apples 1 kg"));
        assertNotNull(Rows.find(screen, "Fresh Milk 1 L"));

        RecyclerView list = screen.findViewById(R.id.search_list);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(results).clickMenuItem(R.id.toggle_view);
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFromAShopKeepsToThatShop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent listing = new Intent(app, ProductApp.class).putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.SHOP)
                .putExtra(ProductApp.SHOP_ID, "2").putExtra(ProductApp.SHOP_NAME, "Gadget Corner");
        ProductApp shop = Robolectric.buildActivity(ProductApp.class, listing).setup().get();
        Harness.settle(server);

        SearchApp results = search(shop.findViewById(R.id.search_view), "1");
        View screen = results.findViewById(R.id.search_frame);
        assertNotNull(Rows.find(screen, "USB-C Cable"));
        assertNull(Rows.find(screen, "Apples 1 kg"));
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.search_list)).getAdapter().getItemCount());
    }

    @Test
    public void resultsPageOnByTheRowsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchApp results = Robolectric.buildActivity(SearchApp.class, new Intent(app, SearchApp.class).putExtra("ss", "pan")).setup().get();
        Harness.settle(server);
        // A second word, typed in the results' own box, is the one the next pages ask for.
        EditText box = results.findViewById(R.id.search_view);
        box.setText("a");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.settle(server);
        View screen = results.findViewById(R.id.search_frame);
        RecyclerView list = screen.findViewById(R.id.search_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.settle(server);

        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Rows.find(screen, "Tea Towels"));

        // The first word's last page came back empty; a new word still pages on to its 11th row.
        box.setText("s");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Harness.settle(server);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.settle(server);
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
