/*
 * Starts the app the way the launcher does, at Splash, and follows the activities it opens until
 * MaintananceActivity appears. The shared server is first put into maintenance with a message, and
 * each test checks that the same text is shown in maintenance_msg. The two tests differ only in
 * whether a buyer's login is stored beforehand. The finally blocks call maintenance(null) so that
 * the next test starts with maintenance off on the server this class shares.
 */
package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.splash.Splash;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A server under maintenance (statusCode 403) shows its message on MaintananceActivity. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    private static ApiServer server;
    /**
     * An instance field, so each test reads the application through its own test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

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

    private Activity start() throws Exception {
        // Uses the package's own launch Intent, so Splash receives the same Intent a real start
        // would give it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The predicate stops the follow only on MaintananceActivity; the assertion below then
        // checks the class of whatever activity was returned.
        return Harness.follow(server, Robolectric.buildActivity(Splash.class, launcher).setup().get(),
                a -> a instanceof MaintananceActivity);
    }

    @Test
    public void startDuringMaintenanceShowsTheServersMessage() throws Exception {
        server.maintenance("We are upgrading. Back at 6 pm.");
        try {
            Activity shown = start();

            assertEquals(MaintananceActivity.class, shown.getClass());
            assertEquals("We are upgrading. Back at 6 pm.", ((TextView) shown.findViewById(R.id.maintenance_msg)).getText().toString());
        } finally {
            server.maintenance(null);
        }
    }

    @Test
    public void buyerHomeDuringMaintenanceShowsTheServersMessage() throws Exception {
        // The stored login is the only difference from the first test, so this covers the path a
        // signed-in buyer takes out of Splash.
        Harness.storeLogin(app, server.login("4", "55503004"));
        server.maintenance("Closed for stock taking.");
        try {
            Activity shown = start();

            assertEquals(MaintananceActivity.class, shown.getClass());
            assertEquals("Closed for stock taking.", ((TextView) shown.findViewById(R.id.maintenance_msg)).getText().toString());
        } finally {
            server.maintenance(null);
        }
    }
}
