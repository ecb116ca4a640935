/*
 * Checks the company admin's daily revenue list and its paging against the stub API server. The
 * test seeds delivered orders for one driver over 25 days, opens the revenue screen from the admin
 * home's drawer, and then scrolls the RecyclerView down so that more pages are fetched. list and
 * text lay the list out at a fixed 480x800 size because Robolectric does not lay out views by
 * itself. Each scroll is followed by Harness.settle so the page it requested is loaded before the
 * list is checked again.
 */
package com.dradato.company.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The company admin's revenue history, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class CompanyRevenueTest {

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

    /** Lays the list out as the screen shows it, scrolled by dy. */
    private static RecyclerView list(CRevenueApp screen, int dy) {
        // Idles the paused main looper first so the adapter updates that are already posted reach
        // the list before it is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = screen.findViewById(R.id.rev_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // dy of 0 only lays the list out; a large dy scrolls it far enough to reach the last row,
        // which is what asks for the next page.
        if (dy != 0) rv.scrollBy(0, dy);
        return rv;
    }

    private static String text(RecyclerView rv, int position, int id) {
        // Scrolling to the position and laying out again makes sure a view holder exists for it;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void adminPagesThroughDailyRevenue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("6", "55500006"));
        // The driver's userId links every seeded order to this driver.
        String driverId = server.login("3", "55530001").get("userId").getAsString();
        // Order times are in epoch seconds; day * 86400L moves each order back by whole days, so
        // day 0 is now and day 24 is 24 days ago.
        long now = System.currentTimeMillis() / 1000;
        for (int day = 0; day < 25; day++) {
            // Day d carries amount 10 + d: for example day 10 carries 20 and day 24 carries 34,
            // the values checked at rows 10 and 24.
            server.addOrder(CompanyAdminTest.delivered("80" + day, driverId, String.valueOf(10 + day), now - day * 86400L));
        }
        // A second delivered order today adds 5, so today's total is 10 + 5 = 15, shown as
        // "15.00".
        server.addOrder(CompanyAdminTest.delivered("8100", driverId, "5", now));
        JsonObject open = CompanyAdminTest.delivered("8101", driverId, "99", now);
        // The same helper's order, with status set to "3", is today's 99; the expected 15.00 shows
        // that it is left out of the total.
        open.addProperty("status", "3");
        server.addOrder(open);

        CompanyApp home = Robolectric.buildActivity(CompanyApp.class, new Intent(app, CompanyApp.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle(server);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_company_rev, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CRevenueApp.class.getName(), intent.getComponent().getClassName());
        CRevenueApp screen = Robolectric.buildActivity(CRevenueApp.class, intent).setup().get();
        Harness.settle(server);

        RecyclerView rv = list(screen, 0);
        // Row 0 is today in the device's time zone, so the list runs from the newest day to the
        // oldest.
        assertEquals(LocalDate.now(ZoneId.systemDefault()).toString(), text(rv, 0, R.id.date_rev));
        assertEquals("15.00", text(rv, 0, R.id.amt_rev));

        // Scrolling to the end fetches the next pages, 10 days each.
        for (int i = 0; i < 4; i++) {
            // Four scroll-and-settle rounds are enough for 25 days at 10 per page, which needs
            // three pages; the extra round checks that nothing is added past the last day.
            list(screen, 3000);
            Harness.settle(server);
        }
        rv = list(screen, 0);
        // 25 rows, one per seeded day: the two orders placed today are merged into a single row.
        assertEquals(25, rv.getAdapter().getItemCount());
        assertEquals(LocalDate.now(ZoneId.systemDefault()).minusDays(10).toString(), text(rv, 10, R.id.date_rev));
        assertEquals("20.00", text(rv, 10, R.id.amt_rev));
        assertEquals(LocalDate.now(ZoneId.systemDefault()).minusDays(24).toString(), text(rv, 24, R.id.date_rev));
        assertEquals("34.00", text(rv, 24, R.id.amt_rev));
    }
}
