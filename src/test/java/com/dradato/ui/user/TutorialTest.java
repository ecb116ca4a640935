package com.dradato.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dradato.Harness;
import com.dradato.R;
import com.dradato.server.ApiServer;
import com.dradato.ui.splash.Splash;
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

/** The tutorial after the language choice: its four pages, then the buyer home, not shown again. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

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

    private Activity start(Class<? extends Activity> expected) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Harness.follow(server, Robolectric.buildActivity(Splash.class, launcher).setup().get(), a -> expected.isInstance(a));
    }

    /** The one of the tutorial's three buttons the page shows. */
    private static View shownButton(Activity tutorial) {
        for (int id : new int[]{R.id.getStartedTV, R.id.getStartedTVRounded, R.id.getStartedTVfinal}) {
            if (tutorial.findViewById(id).getVisibility() == View.VISIBLE) return tutorial.findViewById(id);
        }
        throw new AssertionError("no button shown");
    }

    @Test
    public void pagesThenBuyerHomeRememberedForNextStart() throws Exception {
        LocalPreferences.setString(app, "language", "en");
        LocalPreferences.setBoolean(app, "language_selected", true);

        Activity tutorial = start(TutorialActivity.class);
        assertEquals(TutorialActivity.class, tutorial.getClass());
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.drawable.bg_tutorial_eng_1, shadowOf(pager.getChildAt(0).getBackground()).getCreatedFromResId());
        for (int page = 1; page <= 3; page++) {
            shownButton(tutorial).performClick();
            // The pager scrolls to the page over the frames it draws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = tutorial.getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(R.id.getStartedTVfinal, shownButton(tutorial).getId());
        shownButton(tutorial).performClick();

        Activity home = Harness.follow(server, tutorial, a -> a instanceof UserHomeApp);
        assertEquals(UserHomeApp.class, home.getClass());
        assertTrue(LocalPreferences.getBoolean(app, "tutorial_screen"));
        assertEquals(UserHomeApp.class, start(UserHomeApp.class).getClass());
    }
}
