package com.dradato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.manager.DriverRideManager;
import com.dradato.manager.NearByServiceManager;
import com.dradato.manager.UpcomingOrderManager;
import com.dradato.server.ApiServer;
import com.dradato.utils.LocalPreferences;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test-side helpers: the server replacement, a stored login, idling, following started activities, screen texts. */
public final class Harness {

    private Harness() {
    }

    /**
     * Starts a fresh server replacement and points the app at it. ApiClient keeps one client per
     * process (its base URL is read once), so the one a previous test class built is dropped.
     */
    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer().start();
        Field client = Class.forName("com.dradato.networking.ApiClient").getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        return server;
    }

    /**
     * Starts each test as a fresh process of the app: no static state of an earlier test (see
     * {@link #freshStatics}), and the content providers the manifest declares created, as the device does
     * when the process starts (Robolectric makes them only on first lookup; Chuck's needs to exist before
     * its URI is used).
     */
    public static void createProviders() throws Exception {
        freshStatics();
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers == null) return;
        for (ProviderInfo provider : providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) client.release();
        }
    }

    /** Stores a login the way ServiceManager.verifyLoginOTP does after verify_otp, for a returning user. */
    public static void storeLogin(Context context, JsonObject u) {
        LocalPreferences.saveUser(context, new User(s(u, "userId"), s(u, "userName"), s(u, "emailId"), s(u, "mobileNumber"),
                "", s(u, "userAddress"), s(u, "accessToken"), s(u, "userType"), s(u, "userAbout"), "", "", "",
                s(u, "lat"), s(u, "lng"), s(u, "buildingNum"), s(u, "zone"), s(u, "street"), s(u, "companyName"),
                s(u, "companyId")));
        LocalPreferences.setBoolean(context, "app_user_login", true);
        // A returning user has chosen a language and seen the tutorial.
        LocalPreferences.setString(context, "language", "en");
        LocalPreferences.setBoolean(context, "language_selected", true);
        LocalPreferences.setBoolean(context, "tutorial_screen", true);
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Idles the main looper (10 ms apart, up to 10 s) until the value is there: non-null and not false. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out waiting for the app");
    }

    /** Idles the main looper until the server has had no request for half a second (at most 15 s). */
    public static void settle(ApiServer server) throws InterruptedException {
        int last = -1, quiet = 0;
        for (int i = 0; i < 1500 && quiet < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = server.requestCount();
            quiet = now == last ? quiet + 1 : 0;
            last = now;
            Thread.sleep(10);
        }
    }

    /**
     * Follows the activities the app starts (a few rounds): builds and sets up each one with its
     * intent, waits for the server's answers and lets 3 s pass (splash delays). Returns the last one.
     */
    public static Activity follow(ApiServer server, Activity current) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 6; round++) {
            settle(server);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle(server);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, next).setup().get();
        }
        return current;
    }

    /** The activity's name, the texts and hints of its shown views, and those of a dialog on top. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getName()).append('\n');
        for (String text : texts(activity.getWindow().getDecorView())) out.append("  ").append(text).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append("Dialog on top:\n");
            for (String text : texts(dialog.getWindow().getDecorView())) out.append("  ").append(text).append('\n');
        }
        return out.toString();
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String kind = t.getClass().getSimpleName();
            if (!TextUtils.isEmpty(t.getText())) {
                out.add(kind + ": " + t.getText().toString().replace('\n', ' '));
            } else if (!TextUtils.isEmpty(t.getHint())) {
                out.add(kind + " hint: " + t.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * Clears the static state an earlier test class left in this JVM (Robolectric keeps classes
     * loaded between classes), as a fresh process starts without it: DialogUtils' shared progress
     * and alert dialogs (a dialog left up refuses every later alert), AppController's current activity
     * (an alert built on a finished one never shows and refuses the later ones), DriverRideManager's
     * context (that of a driver home never destroyed, whose preferences are gone) and LocalBroadcastManager's
     * receivers (those of activities never destroyed).
     */
    private static void freshStatics() throws Exception {
        for (String name : new String[]{"dialog", "alertDialog", "alertDialogLoc"}) {
            Field dialog = Class.forName("com.dradato.utils.DialogUtils").getDeclaredField(name);
            dialog.setAccessible(true);
            Object open = dialog.get(null);
            if (open instanceof Dialog) ((Dialog) open).dismiss();
            dialog.set(null, null);
        }
        AppController.setCurrentActivity(null);
        DriverRideManager.INSTANCE.release();
        // A driver or parcel home of an earlier test is never destroyed, so its upcoming-orders or
        // nearby-drivers refresh would go on asking with a login that is gone, and the 401 would
        // cancel this test's requests.
        UpcomingOrderManager.INSTANCE.destroy();
        NearByServiceManager.INSTANCE.init(RuntimeEnvironment.getApplication(), null);
        NearByServiceManager.INSTANCE.destroyNearByService();
        Field broadcasts = Class.forName("android.support.v4.content.LocalBroadcastManager").getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** As {@link #follow}, repeated (up to 5 times) until the screen passes the check: a busy machine may answer late. */
    public static Activity follow(ApiServer server, Activity current, java.util.function.Predicate<Activity> done) throws Exception {
        current = follow(server, current);
        for (int i = 0; i < 4 && !done.test(current); i++) current = follow(server, current);
        return current;
    }
}
