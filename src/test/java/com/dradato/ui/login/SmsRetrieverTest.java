/*
 * A test of automatic SMS reading: the SMS text the server prints to standard output is captured,
 * then delivered to the app as an SMS_RETRIEVED broadcast, the way Google Play services hands it
 * on. The test checks that the code field is filled from the message, that the user home is
 * started and that the server saw exactly one verify_otp request. System.out is redirected only
 * around the submit click and is restored in a finally block.
 */
package com.dradato.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.user.UserHomeApp;
import com.dradato.utils.LocalPreferences;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SMS auto-read: the login SMS, handed on by the SMS Retriever, fills in the code and logs in with one verification. */
@RunWith(RobolectricTestRunner.class)
public class SmsRetrieverTest {

    /**
     * Static and shared by the class's tests, set in startServer and shut down in stopServer.
     */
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
    public void smsCodeLogsInWithOneVerification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The number is typed before output is captured. Only the submit click further down makes
        // the server send the SMS.
        LoginApp login = Robolectric.buildActivity(LoginApp.class, new Intent(app, LoginApp.class)).setup().get();
        ((EditText) login.findViewById(R.id.edtNumber)).setText("55530001");
        // The original stream is kept so it can be restored afterwards and still receive every
        // byte while the capture is on.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The replacement stream copies each byte into the buffer and also on to the real console.
        // Its true argument turns on automatic flushing.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                out.write(b);
            }
        }, true));
        String sms;
        try {
            login.findViewById(R.id.btnNumberSubmit).performClick();
            // Waits until a line beginning "SMS to 55530001: " appears in the captured text. The
            // whole line, prefix included, is kept as the message.
            sms = Harness.await(() -> printed.toString().lines().filter(l -> l.startsWith("SMS to 55530001: ")).findFirst().orElse(null));
        } finally {
            // Restoring in finally sends later output back to the real console even when the wait
            // throws.
            System.setOut(out);
        }
        // The broadcast is only sent once the code page is showing.
        Harness.await(() -> login.findViewById(R.id.otp_page_login).getVisibility() == View.VISIBLE);

        // Google Play services hands the SMS to the app's receiver.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.getPackageName())
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS, null)));
        // A started activity shows that the code from the broadcast was accepted without anyone
        // typing it.
        Intent home = Harness.await(() -> shadowOf(app).getNextStartedActivity());
        // Outstanding requests are allowed to finish before hits are counted, so a late second
        // verification would still show up in the count.
        Harness.settle(server);

        // The code is taken to be the message's last four characters, so the field must hold
        // exactly those four.
        assertEquals(sms.substring(sms.length() - 4), ((EditText) login.findViewById(R.id.otp_txt)).getText().toString());
        assertEquals(UserHomeApp.class.getName(), home.getComponent().getClassName());
        assertTrue(LocalPreferences.getBoolean(app, "app_user_login"));
        // Exactly one: filling the field from the SMS must not send a second verification
        // alongside the one that logged in.
        assertEquals(1, server.hits("verify_otp"));
    }
}
