/*
 * Central navigation singleton that builds an intent for each top-level screen and passes it to
 * one private launcher, which starts the activity from the caller's context. Home, splash, login
 * and tutorial launches set NEW_TASK with CLEAR_TASK, so the new screen becomes the only one in a
 * fresh task. Ride dialog, notification and profile screens are pushed on top of the current stack
 * instead. Logout resets the stored user, driver, seller, filter, wish-list, cart and
 * default-address state, unregisters the device from push messaging, and then restarts at the
 * splash screen in a cleared task.
 */
package com.dradato.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dradato.analytics.AnalyticalEvents;
import com.dradato.company.ui.CompanyApp;
import com.dradato.fcm.AppFirebaseUtils;
import com.dradato.fcm.manager.AppNotificationManager;
import com.dradato.mcompany.ui.MCompanyApp;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.ui.home.HomeApp;
import com.dradato.ui.login.LoginApp;
import com.dradato.ui.notification.NotificationApp;
import com.dradato.ui.profile.MyProfileActivity;
import com.dradato.ui.ride.RideDialogApp;
import com.dradato.ui.seller.SellerHomeApp;
import com.dradato.ui.splash.Splash;
import com.dradato.ui.splash.SplashApp;
import com.dradato.ui.user.TutorialActivity;
import com.dradato.ui.user.UserHomeApp;
import com.dradato.utils.LocalPreferences;

import java.util.HashSet;

public enum AppManager {

    INSTANCE;

    public void launchSplashApp(Context context) {
        Intent intent = new Intent(context, SplashApp.class);
        // NEW_TASK lets this launch work from a non-activity context such as the application.
        // CLEAR_TASK finishes every activity already in that task, so Back cannot return to the
        // previous screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        launchApp(context, intent);
    }

    /**
     * Null data is allowed and opens the buyer home; data (a shared route's "source" and
     * "destination") opens the parcel home, which reads them.
     */
    public void launchUserHomeApp(Context context, Bundle data) {
        Intent intent = new Intent(context, data == null ? UserHomeApp.class : HomeApp.class);
        if (data != null) {
            intent.putExtras(data);
        }
        // The same task flags are used as for the other home screens, so switching between buyer
        // and parcel home also discards the old stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        launchApp(context, intent);
    }


    public void launchTutorialApp(Context context) {
        Intent intent = new Intent(context, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchApp(context, intent);
    }

    public void launchDriverHomeApp(Context context) {
        Intent intent = new Intent(context, DriverApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchApp(context, intent);
    }

    public void launchSellerHomeApp(Context context) {
        Intent intent = new Intent(context, SellerHomeApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchApp(context, intent);

    }

    public void launchCompanyHomeApp(Context context) {
        Intent intent = new Intent(context, CompanyApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchApp(context, intent);
    }

    public void launchMCompanyHomeApp(Context context) {
        Intent intent = new Intent(context, MCompanyApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchApp(context, intent);
    }


    public void launchLoginApp(Context context) {
        Intent intent = new Intent(context, LoginApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchApp(context, intent);
    }

    /**
     * No task flags are set here, so the dialog opens above the caller and closing it returns
     * there. The open event is sent only after startActivity has returned.
     */
    public void launchRideDialogApp(Context context) {
        Intent intent = new Intent(context, RideDialogApp.class);
        launchApp(context, intent);
        AppAnalyticManager.INSTANCE.sendEvent(AnalyticalEvents.RIDE_SCREEN_OPEN.toString());
    }

    /**
     * Like the ride dialog and profile launches, this one has no NEW_TASK flag, so Android
     * requires an Activity context; an application context would be rejected.
     */
    public void launchNotificationApp(Context context) {
        Intent intent = new Intent(context, NotificationApp.class);
        launchApp(context, intent);
    }

    public void launchProfileApp(Context context) {
        Intent intent = new Intent(context, MyProfileActivity.class);
        launchApp(context, intent);
    }

    /**
     * Order matters here: all stored state is reset and committed before the splash screen is
     * started, so the splash screen starts after the logged-out state is in place.
     */
    public void doLogout(Context context) {

        LocalPreferences.removeUser(context);
        // Most keys are overwritten with empty strings or false rather than removed, and the
        // language is forced back to "en" instead of being cleared.
        LocalPreferences.setBoolean(context, "app_user_login", false);
        LocalPreferences.setString(context, "USER_LAT", "");
        LocalPreferences.setString(context, "USER_LONG", "");
        LocalPreferences.setString(context, "language", "en");
        LocalPreferences.setBoolean(context, "IS_DRIVER_SERVICE", false);


        // DriverRideManager reads these same two keys, so clearing them ends any ride it would
        // report as in progress.
        LocalPreferences.setBoolean(context, "DRIVER_SERVING_ORDER", false);
        LocalPreferences.setString(context, "DRIVER_ORDER_ID_IN_PROCESS", "");
        // USER__LAT and USER__LNG are separate keys from USER_LAT and USER_LONG above, and both
        // pairs are reset. NearByServiceManager reads the USER_LAT and USER_LONG pair.
        LocalPreferences.setString(context, "USER__LAT", "");
        LocalPreferences.setString(context, "USER__LNG", "");
        LocalPreferences.setString(context, "ADDRESS", "");
        LocalPreferences.setString(context, "USER_NAME", "");
        LocalPreferences.setString(context, "EMAIL", "");
        LocalPreferences.setString(context, "MOBILE_NO", "");
        LocalPreferences.setString(context, "PROFILE_PIC", "");
        LocalPreferences.setString(context, "ABOUT_USER", "");
        LocalPreferences.setBoolean(context, "IS_SHOP_CREATED", false);
        LocalPreferences.setString(context, "SHOP_ID", "");
        LocalPreferences.setString(context, "SHOPPING_CART", "");

        //Clean the Seller Page
        LocalPreferences.setString(context, "SELLER_MANAGE_ORDER_SORT", "");
        LocalPreferences.setString(context, "SELLER_PRODUCTS_SORT", "");

//        user filters
        LocalPreferences.setString(context, "USER_PRODUCTS_LIST_SORT", "");
        LocalPreferences.setString(context, "USER_ORDER_SORT", "");
        // The wish list is stored as a string set, so it is replaced with an empty set through the
        // raw preferences editor. Commit writes synchronously, before the next step runs.
        LocalPreferences.getPreferences(context).edit()
                .putStringSet("wish_list", new HashSet<String>())
                .commit();
//clear Cart data
        LocalPreferences.removeAllFromCartItem(context);

        //Remove the default address from preferences
        DefaultDAddressManager.INSTANCE.clearDefaultAddress(context);

        // Push registration and shown notifications are dropped before the splash screen opens, so
        // nothing from the signed-out account stays on the device screen.
        AppFirebaseUtils.unRegisterDevice(context);
        AppNotificationManager.INSTANCE.removeAllNotificationOnLogout(context);

        // Logout targets Splash, not the SplashApp that launchSplashApp uses, and the cleared task
        // removes every logged-in screen.
        Intent intent = new Intent(context, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchApp(context, intent);
    }

    /**
     * Every launch in this class goes through this one startActivity call, and the caller's
     * context decides which task the screen joins.
     */
    private void launchApp(Context context, Intent intent) {
        context.startActivity(intent);

    }
}
