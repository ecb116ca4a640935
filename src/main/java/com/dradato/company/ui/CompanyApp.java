/*
 * Hosts the company's main screen: a toolbar, a navigation drawer whose header shows the stored
 * user's name and picture, a language switch, and a CompanyDashboard fragment added on first
 * creation. Drawer selections are routed through onNavigationItemSelected, which starts other
 * screens, opens pages in WebViewApp, opens the store listing, or signs out through
 * ServiceManager. The activity registers itself with AppController in both onCreate and onResume,
 * and redraws the header on each resume. Flipping the language switch stores a language code in
 * LocalPreferences and relaunches this activity in a fresh task.
 */
package com.dradato.company.ui;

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

/**
 * Implements the drawer's item listener so that menu taps arrive in onNavigationItemSelected.
 */
public class CompanyApp extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private final String TAG = CompanyApp.class.getSimpleName();
    private RoundedImageView profile_icon;
    private TextView user_name;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_app);
        // Registers this activity as current here and again in onResume, so it is current once
        // more after returning from any screen it launched.
        AppController.setCurrentActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title can only be set after setSupportActionBar, because the support action bar
        // exists only once the toolbar is installed.
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.title_dashboard));


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The switch is not in the layout directly; it lives in the action view of the change_lang
        // menu item and has to be looked up from there.
        MenuItem lang_changer = navigationView.getMenu().findItem(R.id.change_lang);
        View actionView = lang_changer.getActionView();
        profile_icon = (RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_icon);
        user_name = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name);

        SwitchCompat sw = (SwitchCompat) actionView.findViewById(R.id.drawer_switch);

        // Any stored value other than "en" shows the switch checked. The state is set before the
        // listener is attached, so this setup step cannot trigger a relaunch.
        if (LocalPreferences.getString(this, "language").equals("en")) {
            sw.setChecked(false);
        } else {
            sw.setChecked(true);
        }

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked stores "ar" and unchecked stores "en"; both branches then relaunch
                // CompanyApp. NEW_TASK together with CLEAR_TASK finishes the current task, leaving
                // a freshly created CompanyApp as its only activity.
                if (b) {
                    LocalPreferences.setString(CompanyApp.this, "language", "ar");
                    Intent intent = new Intent(CompanyApp.this, CompanyApp.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    LocalPreferences.setString(CompanyApp.this, "language", "en");
                    Intent intent = new Intent(CompanyApp.this, CompanyApp.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        setUserInfoOnNavigationHeader();
        // Must be assigned before openDashboardPage runs, because that method commits its
        // transaction through this field.
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState == null) openDashboardPage();
    }

    /**
     * Fills the drawer header from the User held in LocalPreferences. It is called from onCreate
     * and from every onResume, so edits made on other screens show on return.
     */
    public void setUserInfoOnNavigationHeader() {
        try {
            User user = LocalPreferences.getUser(this);

            if (StringUtils.isValid(user.getUserName())) {
                user_name.setText(user.getUserName());
            } else {
                // An invalid name clears the text rather than keeping an older value.
                user_name.setText("");
            }

            // When the picture is invalid, profile_icon keeps whatever image it already shows.
            // Otherwise Picasso loads the picture scaled to 100x100, showing person_button while
            // it loads and again if loading fails.
            if (StringUtils.isValid(user.getProfile_picture())) {

                Picasso.with(this)
                        .load(user.getProfile_picture())
                        .placeholder(R.mipmap.person_button)
                        .error(R.mipmap.person_button)
                        .resize(100, 100)
                        .into(profile_icon);
            }

        } catch (Exception e) {
            // Any failure, such as no stored user, is only logged, and the header stays as it was.
            AppLogger.e(TAG, "Error while setting header info", e);
        }
    }

    /**
     * Adds a new CompanyDashboard, tagged with its TAG, to screen_frame_company on the first onCreate
     * (a re-created activity gets it back from the saved state).
     */
    protected void openDashboardPage() {
        fragmentManager.beginTransaction().add(R.id.screen_frame_company, CompanyDashboard.getInstance(), CompanyDashboard.TAG).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserInfoOnNavigationHeader();
        AppController.setCurrentActivity(this);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; it leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each menu id maps to one action, and an id that matches no branch does nothing. The FAQ,
        // privacy and about items all open WebViewApp with its "web_title" and "web_url" extras.
        if (id == R.id.nav_camera) {
            AppManager.INSTANCE.launchProfileApp(this);
        } else if (id == R.id.nav_logout) {
            doLogout();
        } else if (id == R.id.nav_my_notification) {
            AppManager.INSTANCE.launchNotificationApp(this);
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(CompanyApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_faq));
            intent.putExtra("web_url", "https://www.company-site.example/faq?data=app");
            startActivity(intent);
        } else if (id == R.id.nav_wtu) {
            startActivity(new Intent(CompanyApp.this, WTUApp.class));
        } else if (id == R.id.nav_rate) {
            rateOnPlayStore();
        } else if (id == R.id.nav_privacy) {
            Intent intent = new Intent(CompanyApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_privacy));
            intent.putExtra("web_url", "https://www.company-site.example/privacy_policy?data=app");
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(CompanyApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_about));
            intent.putExtra("web_url", "https://www.company-site.example/about_us?data=app");
            startActivity(intent);
        } else if (id == R.id.nav_manager_list) {
            startActivity(new Intent(CompanyApp.this, ManagerListApp.class));
        } else if (id == R.id.nav_company_det) {
            startActivity(new Intent(CompanyApp.this, AboutCompanyApp.class));
        } else if (id == R.id.nav_company_rev) {
            startActivity(new Intent(CompanyApp.this, CRevenueApp.class));
        }

        // The drawer is closed after every selection, including unmatched ids. Returning true
        // marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Redirect user to rate on google play store
     */

    private void rateOnPlayStore() {
        // Targets the store app's market scheme, built from this app's package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        AppLogger.i(TAG, "Google Play Store Uri : " + uri.toString());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // With no activity able to handle the market scheme, the same listing is opened as a
            // web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * logout of APP
     */

    private void doLogout() {
        // Signs out on the server first. Local logout through AppManager happens only in
        // onSuccess, and a progress dialog is shown from loading start to loading end.
        ServiceManager.INSTANCE.userSignOut(this, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(CompanyApp.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                AppManager.INSTANCE.doLogout(CompanyApp.this);
            }

            // An error response is ignored, so the user stays signed in on this screen.
            @Override
            public void onErrorResponse(BaseResponse responce, String method, String message) {
                //No Implementation required
            }

            @Override
            public void onError(int errorCode, String message) {
                // On a failed call, the alert's retry button calls doLogout again, which starts a
                // new sign-out request each time it is pressed. The other two buttons do nothing.
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(CompanyApp.this, R.string.retry_txt), null, null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        doLogout();
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            }
        });
    }

}
