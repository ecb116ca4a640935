/*
 * Hosts the driver's main screen: a two-page ViewPager, with the dashboard on page 0 and
 * deliveries on page 1, plus a navigation drawer and two custom tab views. onCreate first takes
 * over the shared DriverRideManager, then builds the toolbar, pager, drawer, header and language
 * switch, and finally fills the header and tabs; onResume refreshes the header again. Tab clicks,
 * drawer items and showUpcomingOrder move the pager, and onPageSelected keeps the title and tab
 * highlighting in step with the shown page. The static rideManagerOwner ties the manager's release
 * to the newest instance only.
 */
package com.dradato.ui.driver.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.manager.AppManager;
import com.dradato.manager.DriverRideManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.common.WTUApp;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.ui.driver.history.DriverHistoryApp;
import com.dradato.ui.driver.home.adapter.DriverPagerAdapter;
import com.dradato.ui.driver.home.fragments.HomeFragment;
import com.dradato.ui.webview.WebViewApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.PlayServUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Driver app contain two fragments
 * 1. Home Fragment
 * 2. Deliveries Fragment
 */
public class DriverApp extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        ViewPager.OnPageChangeListener{

    private static final String TAG = DriverApp.class.getSimpleName();
    private ViewPager driver_pager;//swipeable view pager for multiple screens
    private RoundedImageView profile_icon;
    private TextView user_name;
    private int HOME_ID = R.id.home_radio;
    private int DELIVERIES_ID = R.id.deliveries_radio;
    private int[] menus = new int[]{HOME_ID, DELIVERIES_ID};
    // The instance that last set up the ride manager; only it releases the manager.
    private static DriverApp rideManagerOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ride manager is set up before the layout and released in onDestroy, so it lives
        // as long as the newest instance of this activity, which takes it over from an older one.
        DriverRideManager.INSTANCE.release();
        DriverRideManager.INSTANCE.init(this);
        // Recording this instance after init is what lets an older one skip the release. If A is
        // running and a language change starts B, B's onCreate resets the manager and sets the
        // owner to B. When A's onDestroy runs later, it finds the owner is not itself and leaves
        // B's manager alone.
        rideManagerOwner = this;

        setContentView(R.layout.activity_driver_app);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.app_name));

        //driver screen pager for two separate screen
        driver_pager = findViewById(R.id.driver_pager);
        // The listener makes swipes between pages, not only tab taps, update the title and tab
        // highlighting through onPageSelected.
        driver_pager.addOnPageChangeListener(this);
        driver_pager.setAdapter(new DriverPagerAdapter(getSupportFragmentManager()));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list makes the drawer show menu icons in their own colors instead of one
        // shared tint.
        navigationView.setItemIconTintList(null);

        // The profile picture and name views live in the drawer's first header view, not in the
        // activity layout, so they are looked up there.
        profile_icon = (RoundedImageView)navigationView.getHeaderView(0).findViewById(R.id.profile_icon);
        user_name = (TextView)  navigationView.getHeaderView(0).findViewById(R.id.user_name);

        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.my_dash_txt));

        // The language switch is the action view of the change_lang drawer item, so it is reached
        // through the menu rather than through findViewById on the activity.
        SwitchCompat switchCompat = (SwitchCompat)navigationView.getMenu().findItem(R.id.change_lang).getActionView()
                .findViewById(R.id.drawer_switch);

        // Only the stored value "en" leaves the switch unchecked; any other stored language shows
        // it checked. This runs before the listener is attached, so setting the initial state does
        // not trigger a restart.
        if (LocalPreferences.getString(this, "language").equals("en"))
            switchCompat.setChecked(false);
        else switchCompat.setChecked(true);

        // Either direction stores the new language code and relaunches this activity with NEW_TASK
        // and CLEAR_TASK, which clears the current task so the screen is built again from
        // onCreate; the new instance then takes over the ride manager as described there.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    LocalPreferences.setString(DriverApp.this, "language", "ar");

                    Intent restartApp = new Intent(DriverApp.this, DriverApp.class);
                    restartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restartApp);

                } else {

                    LocalPreferences.setString(DriverApp.this, "language", "en");

                    Intent restartApp = new Intent(DriverApp.this, DriverApp.class);
                    restartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restartApp);

                }
            }
        });

        setUserInfoOnNavigationHeader();
        setUpMenu();
    }

    private void rateOnPlayStore() {
        // The market scheme opens the store app's listing for this package; if no installed
        // activity can handle it, startActivity throws ActivityNotFoundException and the same
        // listing is opened as a web page instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        AppLogger.i(TAG, "Google Play Store Uri : " +
                uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    // Custom Navigation Bar implementation
    private void setUpMenu() {
        // Each tab view must contain image_radio and text_radio children for updateSetUpMenu. Home
        // starts highlighted and deliveries plain, which matches the pager's initial page 0.
        final View home_radio = findViewById(R.id.home_radio);
        updateSetUpMenu(home_radio, getResources().getString(R.string.my_home), R.drawable.home_svg, true);
        home_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (home_radio.getId() == HOME_ID) {
                    // Changing the page also triggers onPageSelected, which applies the same
                    // highlighting and updates the title.
                    driver_pager.setCurrentItem(0);
                    updateSetUpMenu(findViewById(R.id.home_radio), getResources().getString(R.string.my_home), R.drawable.home_svg, true);
                    updateSetUpMenu(findViewById(R.id.deliveries_radio), getResources().getString(R.string.deliveries), R.drawable.delivery_truck_svg, false);
                }
            }
        });

        final View deliveries_radio = findViewById(R.id.deliveries_radio);
        deliveries_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deliveries_radio.getId() == DELIVERIES_ID) {
                    driver_pager.setCurrentItem(1);
                    updateSetUpMenu(findViewById(R.id.deliveries_radio), getResources().getString(R.string.deliveries), R.drawable.delivery_truck_svg, true);
                    updateSetUpMenu(findViewById(R.id.home_radio), getResources().getString(R.string.my_home), R.drawable.home_svg, false);
                }
            }
        });
        updateSetUpMenu(deliveries_radio, getResources().getString(R.string.deliveries), R.drawable.delivery_truck_svg, false);
    }

    /**
     * Sets a tab's icon and label, then styles it: selected gives white text on the menu_selected
     * background, and unselected gives gray text on menu_normal. Callers pass true for one of the
     * two tabs and false for the other, so only one looks active.
     */
    private void updateSetUpMenu(View v, String menuTitle, int icon, boolean selected) {
        ImageView image_radio = v.findViewById(R.id.image_radio);
        image_radio.setBackgroundResource(icon);

        TextView text_radio = v.findViewById(R.id.text_radio);
        text_radio.setText(menuTitle);
        if (selected) {
            text_radio.setTextColor(getResources().getColor(R.color.white));
            v.setBackground(getResources().getDrawable(R.drawable.menu_selected));
        } else {
            text_radio.setTextColor(getResources().getColor(R.color.gray));
            v.setBackground(getResources().getDrawable(R.drawable.menu_normal));
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it fall through to
        // the default back handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else super.onBackPressed();
    }

    private void doLogout() {
        // While the IS_DRIVER_SERVICE preference is true, sign-out is refused with an alert and no
        // request is made.
        if (LocalPreferences.getBoolean(this, "IS_DRIVER_SERVICE")){
            DialogUtils.showResponseAlert(ResourceManager.loadString(this, R.string.turn_off_services), ResourceManager.loadString(this, R.string.okay_txt),null,null,null);
            return;
        }
        ServiceManager.INSTANCE.userSignOut(this, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(DriverApp.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                // AppManager's logout runs only after the server reports a successful sign-out.
                AppManager.INSTANCE.doLogout(DriverApp.this);
            }

            @Override
            public void onError(int responseCode, String message) {
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(DriverApp.this, R.string.retry_txt),
                        null, null, new DialogUtils.AlertCallback() {
                            @Override
                            public void onPositive() {
                                // The alert's positive action calls doLogout from the start again,
                                // so the service flag is checked once more before a new sign-out
                                // request.
                                DriverApp.this.doLogout();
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
            public void onErrorResponse(BaseResponse response, String responseCode, String message) {

            }
        });
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each drawer item maps to one action. Other screens are launched; the FAQ, privacy and
        // about items open WebViewApp with its title and address in the web_title and web_url
        // extras; nav_my_order switches the pager to the deliveries page. The drawer is closed for
        // every item, including unmatched ids, and returning true marks the item as handled.
        int id = item.getItemId();

        if (id == R.id.driver_profile) {
            AppManager.INSTANCE.launchProfileApp(this);
        } else if (id == R.id.driver_sign_out) {
            doLogout();
        } else if (id == R.id.nav_my_notification) {
            AppManager.INSTANCE.launchNotificationApp(this);
        }
        else if (id == R.id.nav_faq) {
            Intent openWebView = new Intent(this, WebViewApp.class);
            openWebView.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_faq));
            openWebView.putExtra("web_url", "https://www.store.example/faq?data=app");
            startActivity(openWebView);
        }
        else if (id == R.id.nav_history) {
            startActivity(new Intent(this, DriverHistoryApp.class));
        }
        else if (id == R.id.nav_wtu) {
            startActivity(new Intent(this, WTUApp.class));
        }
        else if (id == R.id.nav_rate) {
            rateOnPlayStore();
        }
        else if (id == R.id.nav_privacy) {
            Intent openWebView = new Intent(this, WebViewApp.class);
            openWebView.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_privacy));
            openWebView.putExtra("web_url", "https://www.store.example/privacy_policy?data=app");
            startActivity(openWebView);
        }
        else if (id == R.id.nav_about) {
            Intent openWebView = new Intent(this, WebViewApp.class);
            openWebView.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_about));
            openWebView.putExtra("web_url", "https://www.store.example/about_us?data=app");
            startActivity(openWebView);
        }
        else if (id == R.id.nav_my_order) {
            driver_pager.setCurrentItem(1);
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }


    public void showUpcomingOrder() {
        // Switches to page 1, the deliveries page, the same way the drawer's order item does.
        driver_pager.setCurrentItem(1);
    }

    public void setUserInfoOnNavigationHeader(){
        // An invalid user name clears the label, while an invalid picture leaves the current image
        // in place. A valid picture is loaded with Picasso at 100 by 100 pixels, with
        // person_button shown while loading and if loading fails. Any exception is logged and
        // stops the rest of the update. This runs from onCreate and again in every onResume, so
        // the header is refreshed each time the screen returns to the foreground.
        try{
            User user = LocalPreferences.getUser(this);
            if (StringUtils.isValid(user.getUserName())){
                user_name.setText(user.getUserName());
            }else user_name.setText("");

            if (StringUtils.isValid(user.getProfile_picture())){
                Picasso.with(this).load(user.getProfile_picture())
                        .placeholder(R.mipmap.person_button)
                        .error(R.mipmap.person_button)
                        .resize(100, 100).into(profile_icon);
            }
        }catch(Exception exe){
            AppLogger.e(TAG, "Error while setting header info", exe);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayServUtils.checkPlayService(this);
        AppController.setCurrentActivity(this);
        setUserInfoOnNavigationHeader();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only request code 105 is handled, and only the first result is checked. Once it is
        // granted, the dashboard fragment is looked up by the tag android:switcher:<pager id>:0
        // and its service button is toggled. If the fragment is not found or has another type, the
        // exception is caught and logged.
        switch (requestCode) {
            // location permission request
            case 105: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try{
                        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:" + driver_pager.getId() + ":" + 0);
                        homeFragment.service_btn.toggle();
                    }catch(Exception exception){
                        AppLogger.e(TAG, "Exception while HomeFragment interaction", exception);
                    }
                }
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The options menu is rebuilt on each page change. Page 0 shows the dashboard title with
        // the home tab highlighted, and page 1 shows the deliveries title with the deliveries tab
        // highlighted; any other position changes nothing further.
        invalidateOptionsMenu();
        if (position == 0) {
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.my_dash_txt));
            updateSetUpMenu(findViewById(R.id.home_radio), getResources().getString(R.string.my_home), R.drawable.home_svg, true);
            updateSetUpMenu(findViewById(R.id.deliveries_radio), getResources().getString(R.string.deliveries), R.drawable.delivery_truck_svg, false);

        } else if (position == 1) {
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.my_deliveries));
            updateSetUpMenu(findViewById(R.id.home_radio), getResources().getString(R.string.my_home), R.drawable.home_svg, false);
            updateSetUpMenu(findViewById(R.id.deliveries_radio), getResources().getString(R.string.deliveries), R.drawable.delivery_truck_svg, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        // The ride manager is released before super.onDestroy, pairing with its init in onCreate,
        // unless a newer instance has set it up since.
        if (rideManagerOwner == this) {
            // Clearing the static reference also stops it from keeping this destroyed activity
            // reachable.
            rideManagerOwner = null;
            DriverRideManager.INSTANCE.release();
        }
        super.onDestroy();
    }
}
