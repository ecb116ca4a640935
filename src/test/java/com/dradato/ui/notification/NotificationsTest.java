/*
 * Robolectric tests for notification lists, run against a shared ApiServer. The server is seeded
 * with users, orders and notifications, the login is stored on the device, and the tests reach the
 * list either from UserHomeApp's notification button or from HomeApp's pager. tap sends a real
 * down/up touch pair, so the row's touch-based click handling runs, and title reads a row's text.
 * The tests check paging, newest-first order, refresh, and which activity and extras a tapped row
 * opens for a given order.
 */
package com.dradato.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.home.HomeApp;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.user.OrderDetailApp;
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

/** Notifications: the list pages and refreshes, and a tap opens the related order as the user's type calls for. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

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

    /**
     * Only rows that are currently laid out have a view holder, so callers scroll a row into view
     * before reading it.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.title_notification)).getText().toString();
    }

    /** A finger tap on the row, as RecyclerItemClickListener sees it. */
    private static void tap(RecyclerView list, int row) {
        View child = list.findViewHolderForAdapterPosition(row).itemView;
        // The centre of the row, in the list's own coordinates, because getLeft and getTop are
        // relative to the parent RecyclerView.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a short tap rather
        // than a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the touch posted to the main thread, so the click and any activity start
        // have happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyerListPagesRefreshesAndOpensOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject buyer = server.login("4", "55580001");
        String buyerId = buyer.get("userId").getAsString();
        String order = server.addOrder(buyerId, "");
        // Twelve notifications for one order, which needs two pages when a page is ten rows.
        for (int i = 1; i <= 12; i++) server.addNotification(buyerId, "Update " + i, order);
        // A notification for a different buyer. It must not show here, which keeps the count at
        // 12.
        server.addNotification(server.login("4", "55580002").get("userId").getAsString(), "Not mine", server.addOrder("x", ""));
        Harness.storeLogin(app, buyer);
        UserHomeApp home = Robolectric.buildActivity(UserHomeApp.class).setup().get();
        Harness.settle(server);
        home.findViewById(R.id._noti_lay).performClick();
        // NotificationApp is built from the very Intent the home started, with whatever extras the
        // home put on it.
        NotificationApp screen = Robolectric.buildActivity(NotificationApp.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Harness.settle(server);
        RecyclerView list = screen.findViewById(R.id.notification_list);

        // Newest first; scrolling to the end loads the next page (offset 10), the last two.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Harness.settle(server);
        // 12 = the first page of 10 plus the 2 loaded at offset 10. The other buyer's notification
        // is not counted.
        assertEquals(12, list.getAdapter().getItemCount());
        // Row 0 has no view holder until the list is scrolled back to it and laid out.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Update 12", title(list, 0));

        // Refresh: a new notification comes first.
        server.addNotification(buyerId, "Out for delivery", order);
        screen.findViewById(R.id.refresh_icon).performClick();
        Harness.settle(server);
        // The notification added after the screen opened must come back first after the refresh.
        assertEquals("Out for delivery", title(list, 0));

        // The tapped row refers to the same order as all the buyer's other notifications.
        tap(list, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailApp.class.getName(), open.getComponent().getClassName());
        // This screen opens OrderDetailApp and passes the order under "orderId"; the parcel home
        // below uses OrderActivity with "order_id".
        assertEquals(order, open.getStringExtra("orderId"));
    }

    /** The parcel home's notification tab: the buyer's own order opens as sent, another's as received. */
    @Test
    public void parcelHomeOpensOwnOrderAsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject buyer = server.login("4", "55580003");
        String buyerId = buyer.get("userId").getAsString();
        // The order's owner is another buyer, so for this buyer it counts as received.
        String received = server.addOrder(server.login("4", "55580004").get("userId").getAsString(), "");
        server.addNotification(buyerId, "A parcel for you", received);
        String sent = server.addOrder(buyerId, "");
        // Added last, so as the newest it is row 0, and the received order is row 1.
        server.addNotification(buyerId, "Your parcel is on its way", sent);
        Harness.storeLogin(app, buyer);
        HomeApp home = Robolectric.buildActivity(HomeApp.class).setup().get();
        Harness.settle(server);
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(2);
        Harness.settle(server);
        RecyclerView list = null;
        // The list is found in whichever attached fragment is a NotificationScreen. If there is
        // none, list stays null and the tap below throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationScreen) list = f.getView().findViewById(R.id.notification_list);
        }

        tap(list, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(sent, open.getStringExtra("order_id"));
        // The marker extra tells OrderActivity the order is one the user sent; only its presence
        // is checked.
        assertTrue(open.hasExtra("user_sent"));
        // Row 1 is the other buyer's order, which must open with the receive marker instead.
        tap(list, 1);
        open = shadowOf(home).getNextStartedActivity();
        assertEquals(received, open.getStringExtra("order_id"));
        assertTrue(open.hasExtra("user_receive"));
    }
}
