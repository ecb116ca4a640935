/*
 * Runs the app under Robolectric against a local ApiServer started once for the class, with a
 * fixed device id stored before each test. One test runs the services the splash screen starts,
 * then checks that the token they store locally is the one the server holds for that device id.
 * Another submits a phone number on the login screen and checks that the server received the token
 * already stored. The third sends the boot broadcast twice and checks that the location service
 * starts only when the stored flag is true.
 */
package com.dradato.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.locations.LocateService;
import com.dradato.server.ApiServer;
import com.dradato.ui.login.LoginApp;
import com.dradato.ui.splash.Splash;
import com.dradato.utils.LocalPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push token (stored, sent with change_device_token and with send_otp) and the restart of a driver's location service at boot. */
@RunWith(RobolectricTestRunner.class)
public class TokenBootTest {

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
        // AppController keeps the device's ANDROID_ID here; Robolectric's device has none.
        LocalPreferences.setString(RuntimeEnvironment.getApplication(), "device_unique_id", "a1b2c3d4e5f60718");
    }

    @Test
    public void newTokenIsStoredAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Splash.class).setup();
        // The instance id makes the install's token at the first start and hands it to the app's services.
        int started = 0;
        // Drains Robolectric's queue of started services one at a time. A service started while
        // another one runs joins the queue and is run by a later pass, and started counts every
        // one of them.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; started++) {
            // asSubclass throws if the named class is not a Service, so a start of anything else
            // fails the test here.
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            // Runs onCreate, then delivers the intent with no flags and start id 1.
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        Harness.settle(server);

        String token = LocalPreferences.getString(app, "fcm_token");
        // Fails if no service was started or if the stored token is empty.
        assertFalse(started == 0 || token.isEmpty());
        assertEquals(token, server.deviceToken("a1b2c3d4e5f60718"));
    }

    @Test
    public void sendOtpCarriesTheStoredToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the login screen opens, so this is the only token the app can send.
        LocalPreferences.setString(app, "fcm_token", "stored-token-1");
        LoginApp login = Robolectric.buildActivity(LoginApp.class, new Intent(app, LoginApp.class)).setup().get();
        ((EditText) login.findViewById(R.id.edtNumber)).setText("55540001");
        login.findViewById(R.id.btnNumberSubmit).performClick();
        // Waits until the server holds an OTP for the number, so the send_otp request has arrived
        // before the token is read.
        Harness.await(() -> server.otp("55540001"));

        assertEquals("stored-token-1", server.deviceToken("a1b2c3d4e5f60718"));
    }

    @Test
    public void bootRestartsLocationServiceOnlyForDriverOnDuty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Harness.storeLogin(app, server.login("3", "55540002"));
        LocalPreferences.setBoolean(app, "IS_DRIVER_SERVICE", false);
        // With the flag false the broadcast must start nothing. This also leaves the queue empty,
        // so the next read sees only what the second boot starts.
        boot(app);
        assertNull(shadowOf(app).getNextStartedService());

        LocalPreferences.setBoolean(app, "IS_DRIVER_SERVICE", true);
        boot(app);
        assertEquals(LocateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The system's broadcast after a reboot, to the receivers the manifest declares. */
    private static void boot(Application app) {
        // setPackage limits the broadcast to this app's receivers. idle then runs the onReceive
        // calls that Robolectric posts to the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
