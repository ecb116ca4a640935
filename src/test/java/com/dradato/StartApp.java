package com.dradato;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dradato.server.ApiServer;
import com.dradato.ui.splash.Splash;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: the normal test run skips it). Starts the server replacement, launches the
 * app from its launcher activity under Robolectric, follows the activities it starts and prints the
 * screen the user sees with its texts:
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.login=TYPE[:MOBILE]] [-Dstart.png=FILE]
 * start.login stores a returning user's login (user type 4 buyer, 3 driver, 5 seller, 6 company admin,
 * 7 company manager; mobile 5550000TYPE when left out, 55500006 being the seeded company admin).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = Harness.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Harness.createProviders();
            String login = System.getProperty("start.login", "");
            if (!login.isEmpty()) {
                String[] typeAndMobile = login.split(":");
                String mobile = typeAndMobile.length > 1 ? typeAndMobile[1] : "5550000" + typeAndMobile[0];
                Harness.storeLogin(app, server.login(typeAndMobile[0], mobile));
            }
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Splash.class);
            }
            Activity shown = Harness.follow(server, Robolectric.buildActivity(Splash.class, launcher).setup().get());
            System.out.println(Harness.screen(shown));
            String png = System.getProperty("start.png", "");
            if (!png.isEmpty()) {
                View root = shown.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen image: " + png);
            }
        } finally {
            server.shutdown();
        }
    }
}
