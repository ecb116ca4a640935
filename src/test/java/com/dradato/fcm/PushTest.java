/*
 * Checks that push messages become notifications that open the screen the message's tag names.
 * push sends a Firebase MESSAGING_EVENT intent to the app's FirebaseMessageReceiver service under
 * Robolectric, then looks up the notification by the numeric id it was given. opens reads the
 * intents saved in the notification's PendingIntent and takes the last one, the screen the tap
 * shows. The test needs a stored login before notifications appear, and it counts every one posted
 * in the end.
 */
package com.dradato.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dradato.Harness;
import com.dradato.fcm.receiver.FirebaseMessageReceiver;
import com.dradato.server.ApiServer;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.user.ProductApp;
import com.dradato.ui.user.ProductDetailApp;
import com.dradato.ui.user.ShopDetailApp;
import com.dradato.utils.LocalPreferences;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages: a logged-in user gets a notification on the app's channel that opens what its tag names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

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

    /** Delivers a message as Firebase does: the MESSAGING_EVENT intent to the app's messaging service; returns the tagged one posted. */
    private static Notification push(String tag, String id, boolean withNotificationPart) {
        // The message id includes the tag and id, so each message sent in a test has its own id;
        // title and message are data fields of the payload.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "1234567890").putExtra("google.message_id", "0:" + tag + id)
                .putExtra("title", "Hello").putExtra("message", "About " + tag);
        // Without a tag the message also has no redirect_id, like a push that names no screen.
        if (tag != null) message.putExtra("tag", tag).putExtra("redirect_id", id);
        // The gcm.notification.* extra marks the message as having a notification part; without it
        // the message is data-only.
        if (withNotificationPart) message.putExtra("gcm.notification.title", "Hello");
        // Create, one start command and destroy are the service's whole life for a single message,
        // much as the system runs it.
        Robolectric.buildService(FirebaseMessageReceiver.class, message).create().startCommand(0, 1).destroy();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the message id parsed as an int, so "11" is
        // notification 11; with no tag null is returned before the empty id would reach parseInt
        // and throw.
        return tag == null ? null : shadowOf(manager).getNotification(Integer.parseInt(id));
    }

    /** The screen the notification's tap opens (last of the stack it builds). */
    private static Intent opens(Notification n) {
        // The content PendingIntent holds a stack of intents; the last one is the screen that is
        // shown after the tap.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void taggedMessagesOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before any login is stored, no notification with id 11 is posted.
        assertNull(push("product", "11", true)); // logged out: nothing shown

        Harness.storeLogin(app, server.login("4", "55560001"));
        Notification n = push("product", "11", true);
        assertEquals(FirebaseMessageReceiver.ANDROID_CHANNEL_ID, n.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist on the manager and the notification must name it, as Android 8
        // and later require.
        assertNotNull(manager.getNotificationChannel(FirebaseMessageReceiver.ANDROID_CHANNEL_ID));
        assertEquals("Hello", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals(ProductDetailApp.class.getName(), opens(n).getComponent().getClassName());
        assertEquals("11", opens(n).getStringExtra("product_id"));
        // A second message of the same kind opens its own item; the first still opens its.
        assertEquals("21", opens(push("product", "21", true)).getStringExtra("product_id"));
        // The second product message has its own notification id, 21, so the first notification's
        // intent still carries product 11.
        assertEquals("11", opens(n).getStringExtra("product_id"));

        n = push("shop", "12", true);
        assertEquals(ShopDetailApp.class.getName(), opens(n).getComponent().getClassName());
        assertEquals("12", opens(n).getStringExtra("shop_id"));

        n = push("category", "13", true);
        assertEquals(ProductApp.class.getName(), opens(n).getComponent().getClassName());
        assertEquals("13", opens(n).getStringExtra(ProductApp.CATEGORY_ID));
        // A category message opens the product listing with the category id and the CATEGORY
        // listing type.
        assertEquals(ProductApp.CATEGORY, opens(n).getStringExtra(ProductApp.TYPE_OF_LISTING));

        // A data-only message (no notification part) is shown too.
        n = push("order", "14", false);
        assertEquals(OrderActivity.class.getName(), opens(n).getComponent().getClassName());
        assertEquals("14", opens(n).getStringExtra("orderId"));
        push(null, "", false);
        // Six in all: product 11, product 21, shop 12, category 13, order 14 and the untagged
        // message, which is posted too although push returns null for it; the logged-out push
        // added none.
        assertEquals(6, shadowOf(manager).getAllNotifications().size());
    }
}
