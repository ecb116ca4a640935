/*
 * Builds the seller's home activity: a toolbar with a drawer toggle, a language switch, a profile
 * header and one content screen. onCreate wires the drawer and then opens the dashboard through
 * openScreen. openScreen replaces the fragment in screen_frame_seller without a back stack and
 * also sets the toolbar title and the checked drawer item. The back key and drawer selections both
 * go through openScreen to change screens. Logout calls the sign-out service, clears the session
 * through AppManager on success, and offers a retry on failure.
 */
package com.dradato.ui.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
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
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Seller's home: a drawer activity showing one of the dashboard, the seller's products or the
 * seller's orders at a time in screen_frame_seller. The list screens add their own option menus
 * with the same item ids, which is why only one of them is ever attached.
 */
public class SellerHomeApp extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used only as the log tag.
     */
    private final String TAG = SellerHomeApp.class.getSimpleName();
    /**
     * Assigned in onCreate before the first openScreen call. openScreen and onBackPressed both
     * depend on it.
     */
    private FragmentManager fragmentManager;
    private ImageView profile_icon;
    private TextView user_name;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_home_app);
        // Set again in onResume, so this activity is registered as current again after another
        // activity returns to it.
        AppController.setCurrentActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Called after the listener is added, so the toggle icon matches the drawer's state at
        // start.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The change_lang menu item carries the switch as its action view.
        View lang = navigationView.getMenu().findItem(R.id.change_lang).getActionView();
        profile_icon = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_icon);
        user_name = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name);
        SwitchCompat langSwitch = (SwitchCompat) lang.findViewById(R.id.drawer_switch);
        // The switch is on for any stored language other than "en", so "ar" shows it checked.
        langSwitch.setChecked(!LocalPreferences.getString(this, "language").equals("en"));
        langSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalPreferences.setString(SellerHomeApp.this, "language", isChecked ? "ar" : "en");
                // Restarts the home so every view is inflated again in the new language.
                Intent intent = new Intent(SellerHomeApp.this, SellerHomeApp.class);
                // Clearing the task together with NEW_TASK leaves only the new home instance, with
                // no old-language activity left behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        setUserInfoOnNavigationHeader();
        fragmentManager = getSupportFragmentManager();
        // Each onCreate opens the dashboard, which replaces any screen the fragment manager
        // restored.
        openScreen(R.id.nav_seller_dashboard);
    }

    /**
     * Called from onCreate and onResume, so changes to the stored user appear when the activity
     * returns. Any exception is only logged, and the header keeps its current values.
     */
    public void setUserInfoOnNavigationHeader() {
        try {
            User user = LocalPreferences.getUser(this);
            user_name.setText(StringUtils.isValid(user.getUserName()) ? user.getUserName() : "");
            if (StringUtils.isValid(user.getProfile_picture())) {
                // The image is requested only when the stored picture path is valid, and is
                // resized to 100 by 100 pixels.
                Picasso.with(this).load(user.getProfile_picture()).placeholder(R.mipmap.person_button).error(R.mipmap.person_button)
                        .resize(100, 100)
                        .into(profile_icon);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error while setting header info", e);
        }
    }

    /**
     * Replaces the current screen with the dashboard, the products or the orders screen.
     */
    private void openScreen(int id) {
        Fragment fragment;
        String tag;
        int title;
        // Any id other than products or orders falls through to the dashboard.
        if (id == R.id.nav_seller_products) {
            fragment = SellerProductsScreen.getInstance();
            tag = SellerProductsScreen.TAG;
            title = R.string.seller_nav_products;
        } else if (id == R.id.nav_seller_orders) {
            fragment = ManagerOrderScreen.getInstance();
            tag = ManagerOrderScreen.TAG;
            title = R.string.seller_nav_orders;
        } else {
            fragment = SellerDashboardScreen.getInstance();
            tag = SellerDashboardScreen.TAG;
            title = R.string.title_dashboard;
        }
        // Nothing is added to the back stack, so the back key does not undo this change;
        // onBackPressed decides instead.
        fragmentManager.beginTransaction().replace(R.id.screen_frame_seller, fragment, tag).commit();
        getSupportActionBar().setTitle(ResourceManager.loadString(this, title));
        // Keeps the drawer's highlight in step even when the screen changes without a drawer tap,
        // for example from the back key.
        navigationView.setCheckedItem(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserInfoOnNavigationHeader();
        AppController.setCurrentActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer, then returns to the dashboard, and only then leaves.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragmentManager.findFragmentByTag(SellerDashboardScreen.TAG) == null) {
            openScreen(R.id.nav_seller_dashboard);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The three screen ids switch content in place, and the other ids below launch activities
        // or log out. An unmatched id only closes the drawer.
        if (id == R.id.nav_seller_dashboard || id == R.id.nav_seller_products || id == R.id.nav_seller_orders) {
            openScreen(id);
        } else if (id == R.id.nav_camera) {
            AppManager.INSTANCE.launchProfileApp(this);
        } else if (id == R.id.nav_my_notification) {
            AppManager.INSTANCE.launchNotificationApp(this);
        } else if (id == R.id.nav_logout) {
            doLogout();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected.
        return true;
    }

    /**
     * Runs the sign-out call with a modal progress dialog. On failure, the retry button calls this
     * method again, so it repeats until it succeeds or the alert is dismissed.
     */
    private void doLogout() {
        ServiceManager.INSTANCE.userSignOut(this, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(SellerHomeApp.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                // The local session is cleared only after the server accepts the sign-out.
                AppManager.INSTANCE.doLogout(SellerHomeApp.this);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Only the retry button is labelled, so only onPositive does anything.
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(SellerHomeApp.this, R.string.retry_txt), null, null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        SellerHomeApp.this.doLogout();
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
