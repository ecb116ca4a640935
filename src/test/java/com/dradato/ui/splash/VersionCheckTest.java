/*
 * Checks the version check that Splash makes through verify_current_version before the first-run
 * screens. When a newer android version is published, the app sends its own version 1.0 and shows
 * an update dialog. The positive button opens the store listing and finishes Splash, and the
 * negative button lets the launch go on to the language choice. When the server is shut down, the
 * launch still reaches the language choice. Each test restores the server's state in finally, so
 * later tests see version 1.0 published and a running server.
 */
package com.dradato.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;

import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** SplashApp's version check (verify_current_version) before the first-run screens. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private static ApiServer server;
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

    private Activity start(Predicate<Activity> done) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Starts Splash from the package's launch intent and follows navigation until done holds.
        return Harness.follow(server, Robolectric.buildActivity(Splash.class, launcher).setup().get(), done);
    }

    private static boolean dialogShown(Activity a) {
        // Reads the latest dialog recorded by ShadowDialog, whichever activity owns it.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static boolean languageChoiceShown(Activity a) {
        View choice = a.findViewById(R.id.language_select_container);
        return choice != null && choice.getVisibility() == View.VISIBLE;
    }

    @Test
    public void outdatedVersionIsAskedToUpdateAndMayGoOn() throws Exception {
        // Publishing 1.1 while the app reports 1.0 makes the app outdated. The finally block
        // publishes 1.0 again.
        server.publishVersion("android", "1.1");
        try {
            Activity splash = start(VersionCheckTest::dialogShown);
            assertEquals("1.0", server.lastFields("verify_current_version").get("version"));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(R.string.please_update_your_application),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store link is built from the package id, and Splash must finish after starting
            // it.
            assertEquals("market://details?id=com.dradato", store.getDataString());
            assertTrue(splash.isFinishing());

            // A second launch shows the dialog again. This time the negative button dismisses it
            // and the launch continues to the language choice.
            Activity again = start(VersionCheckTest::dialogShown);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Harness.follow(server, again, VersionCheckTest::languageChoiceShown);
            assertEquals(View.VISIBLE, again.findViewById(R.id.language_select_container).getVisibility());
        } finally {
            server.publishVersion("android", "1.0");
        }
    }

    @Test
    public void unreachableServerStillGoesOn() throws Exception {
        // With the server down, the version request cannot succeed. finally starts a new server
        // and reassigns the static field, so later tests and stopServer use a live server.
        server.shutdown();
        try {
            Activity splash = start(VersionCheckTest::languageChoiceShown);

            assertEquals(SplashApp.class, splash.getClass());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.language_select_container).getVisibility());
        } finally {
            server = Harness.startServer();
        }
    }
}
