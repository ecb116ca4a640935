/*
 * Drives the seller's path from the dashboard to the full review list, against one ApiServer that
 * is started once for the class and shut down after it, with providers recreated before each test.
 * The single test seeds twelve reviews on the seller's own product and one review on a product of
 * another shop. It then checks the dashboard total, a first page of ten rows with Buyer 12 at the
 * top, and that scrolling to the end brings the list to twelve.
 */
package com.dradato.ui.seller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** All reviews of the seller's products, reached from the dashboard, paged. */
@RunWith(RobolectricTestRunner.class)
public class SellerReviewsTest {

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
    public void allReviewsFromTheDashboard() throws Exception {
        JsonObject u = Seller.login(server, "55577401");
        String shopId = Seller.shop(server, u, "1");
        String bread = Seller.product(server, u, shopId, "Bread", "4.50", "1");
        // Twelve reviews do not fit on one page: 10 are expected on the first page and 2 on the
        // next, so the count checks paging as well as loading.
        for (int i = 1; i <= 12; i++) server.review("Buyer " + i, bread, "5", "Comment " + i);
        // Another shop's review is not listed.
        server.review("Other", "1", "1", "Not this shop");

        SellerHomeApp home = Seller.home(server);
        assertEquals("12", ((android.widget.TextView) home.findViewById(R.id.dash_total_feedbacks)).getText().toString());
        home.findViewById(R.id.dash_view_all).performClick();
        Intent all = Seller.next();
        ViewAllReviewsApp reviews = Seller.open(ViewAllReviewsApp.class, all);
        Harness.settle(server);
        RecyclerView list = reviews.findViewById(R.id.review_list);
        // The first page holds 10 of the 12 reviews, and Buyer 12, the last review written, must
        // be at the top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Buyer 12", Seller.text(Seller.rows(list).get(0), R.id.name));
        assertEquals("Comment 12", Seller.text(Seller.rows(list).get(0), R.id.msg));
        Seller.scrollToEnd(list);
        Harness.settle(server);
        // The count grows from 10 to 12 after the scroll, so the second page of 2 is added to the
        // first page; if it replaced the first page the count would be 2.
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
