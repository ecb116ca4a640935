/*
 * Hosts the company-side main screen: a toolbar with a drawer toggle, a navigation drawer whose
 * header shows the stored user's name and picture, and a frame that gets the dashboard fragment on
 * first creation. Drawer selections launch other activities, open in-app web pages with a title
 * and address, open the app's store page, or sign out through the service layer. A language switch
 * in the drawer writes the chosen code to local preferences and then restarts this activity in a
 * cleared task. On creation and on each resume it registers itself with AppController as the
 * current activity.
 */
package com.dradato.mcompany.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.manager.AppManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.common.WTUApp;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.ui.webview.WebViewApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class MCompanyApp extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used as the log tag for the header and store-page messages.
     */
    private final String TAG = MCompanyApp.class.getSimpleName();
    /**
     * Assigned in onCreate before openDashboardPage runs, because that method begins its
     * transaction on this field.
     */
    private FragmentManager fragmentManager;
    private RoundedImageView profile_icon;
    private TextView user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcompany_app);
        // Registers as the current activity; onResume repeats this so the registration is restored
        // after returning from another screen.
        AppController.setCurrentActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.title_dashboard));
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's home button, and syncState makes the icon
        // match the drawer's present open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The language menu item carries an action view that holds the switch; getHeaderView(0) is
        // the first drawer header, which holds the picture and name views.
        MenuItem changeLang = navigationView.getMenu().findItem(R.id.change_lang);
        View lang = changeLang.getActionView();
        profile_icon = (RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_icon);
        user_name = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name);
        SwitchCompat langSwitch = (SwitchCompat) lang.findViewById(R.id.drawer_switch);
        // The initial switch state comes from the stored "language" value: "en" leaves it
        // unchecked and any other value checks it.
        if (LocalPreferences.getString(this, "language").equals("en")) {
            langSwitch.setChecked(false);
        } else {
            langSwitch.setChecked(true);
        }

        // The listener is attached only after the initial setChecked, so setting the stored state
        // does not itself trigger a language change and restart.
        langSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked stores "ar" and unchecked stores "en", the same codes the initial-state
                // check above reads.
                if (isChecked) {

                    LocalPreferences.setString(MCompanyApp.this, "language",
                            "ar");

                    //to recreate activity
                    Intent intent = new Intent(MCompanyApp.this,
                            MCompanyApp.class);
                    // NEW_TASK with CLEAR_TASK clears the existing task and starts a fresh
                    // instance of this activity, so every screen in the stack is rebuilt rather
                    // than only this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else {
                    LocalPreferences.setString(MCompanyApp.this, "language",
                            "en");
                    //to recreate activity
                    Intent intent = new Intent(MCompanyApp.this,
                            MCompanyApp.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        // The header is filled before the dashboard fragment is added.
        setUserInfoOnNavigationHeader();
        fragmentManager = getSupportFragmentManager();
        // The dashboard is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and calling add again would put a second dashboard in the
        // frame.
        if (savedInstanceState == null) openDashboardPage();

    }

    /**
     * Reads the stored user and fills the drawer header: the name is shown when valid and
     * otherwise cleared, and the picture is loaded only when its value is valid, resized to 100 by
     * 100 with the person icon as placeholder and error image. Any exception here, such as from a
     * missing user, is logged and leaves the header as it was.
     */
    public void setUserInfoOnNavigationHeader() {
        try {
            User user = LocalPreferences.getUser(this);

            if (StringUtils.isValid(user.getUserName())) {
                user_name.setText(user.getUserName());
            } else {
                user_name.setText("");
            }

            if (StringUtils.isValid(user.getProfile_picture())) {
                Picasso.with(this).load(user.getProfile_picture()).placeholder(R.mipmap.person_button).error(R.mipmap.person_button)
                        .resize(100, 100).
                        into(profile_icon);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error while setting header info", e);
        }
    }

    /**
     * Adds the dashboard under its TAG so it can be found again by tag; it uses add, so the caller
     * must make sure the frame is empty.
     */
    protected void openDashboardPage() {
        fragmentManager.beginTransaction().add(R.id.screen_frame_company, MCompanyDashboard.getInstance(), MCompanyDashboard.TAG).commit();

    }



    /**
     * Sets the action bar title directly from a String.
     */
    protected void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    /**
     * Maps each drawer item id to its action; an id that matches no branch does nothing besides
     * closing the drawer, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {

            AppManager.INSTANCE.launchProfileApp(this);
        } else if (id == R.id.nav_logout) {
            doLogout();
        } else if (id == R.id.nav_my_notification) {
            AppManager.INSTANCE.launchNotificationApp(this);
        } else if (id == R.id.nav_faq) {
            // In-app web pages are opened by passing the "web_title" and "web_url" extras to
            // WebViewApp; the FAQ, privacy and about branches differ only in these two values.
            Intent webViewApp = new Intent(this, WebViewApp.class);
            webViewApp.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_faq));
            webViewApp.putExtra("web_url", "https://www.delivery-portal.example/faq?data=app");
            this.startActivity(webViewApp);
        } else if (id == R.id.nav_wtu) {
            Intent webViewApp = new Intent(this, WTUApp.class);
            this.startActivity(webViewApp);
        } else if (id == R.id.nav_rate) {

            rateOnPlayStore();
        } else if (id == R.id.nav_privacy) {

            Intent webViewApp = new Intent(this, WebViewApp.class);
            webViewApp.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_privacy));
            webViewApp.putExtra("web_url", "https://www.delivery-portal.example/privacy_policy?data=app");
            this.startActivity(webViewApp);
        } else if (id == R.id.nav_about) {
            Intent webViewApp = new Intent(this, WebViewApp.class);
            webViewApp.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_about));
            webViewApp.putExtra("web_url", "https://www.delivery-portal.example/about_us?data=app");
            this.startActivity(webViewApp);
        } else if (id == R.id.nav_driver_list) {
            Intent main = new Intent(this, MDriverListApp.class);
            this.startActivity(main);
        } else if (id == R.id.nav_order_listing) {
            Intent main = new Intent(this, UpcomingDeliveryApp.class);
            this.startActivity(main);
        }
        // The drawer is closed after every selection, including logout, which continues in the
        // background.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;

    }


    /**
     * Tries the market URI for this package first; if no installed app handles it, the
     * ActivityNotFoundException is caught and the same listing is opened through an http address
     * instead.
     */
    private void rateOnPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        AppLogger.i(TAG, "Google Play Store Uri : " + uri.toString());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Signs out through the service: a progress dialog shows while the request runs, success hands
     * over to AppManager.doLogout, and onError shows an alert whose retry button calls this method
     * again, restarting the whole request; the other alert buttons do nothing.
     */
    private void doLogout() {
        ServiceManager.INSTANCE.userSignOut(this, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(MCompanyApp.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                AppManager.INSTANCE.doLogout(MCompanyApp.this);
            }

            @Override
            public void onError(int errorCode, String message) {
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(MCompanyApp.this, R.string.retry_txt), null, null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        MCompanyApp.this.doLogout();
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            }

            @Override
            public void onErrorResponse(BaseResponse baseResponse, String errorMessage, String statusCode) {

            }
        });
    }



}
