/*
 * Hosts the home screen: a ViewPager whose pages are orders at index 0, the home map at 1 and
 * notifications at 2. Drawer items, bottom-navigation items, the two arrow buttons and the back
 * key all move between pages through loadScreen or setCurrentItem. onPageSelected keeps the arrows
 * and the toolbar title in step with the page. The ride item runs its checks through the
 * HomeScreen fragment at page 1: prepared ride, then location services, then permission, then a
 * retry of the source lookup. A granted location-permission result re-selects that item so the
 * checks run again. The drawer header shows the stored user and is refreshed on every resume, and
 * the language switch rebuilds the task.
 */
package com.dradato.ui.home;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.manager.AppManager;
import com.dradato.manager.RideManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.common.WTUApp;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.ui.home.adapter.HomePagerAdapter;
import com.dradato.ui.home.fragments.HomeScreen;
import com.dradato.ui.webview.WebViewApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.PlayServUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * HomeApp - parent activity for {@link HomeScreen}
 */
public class HomeApp extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener {
    /**
     * Tag used for every AppLogger call in this activity.
     */
    private final String TAG = HomeApp.class.getSimpleName();
    private ViewPager homePager;
    private BottomNavigationView bottomNavigationView;
    private HomePagerAdapter homePagerAdapter;
    private Button left_btn, right_btn;
    private TextView user_name;
    private RoundedImageView profile_icon;
    /**
     * Read from the launching intent's "source" and "destination" extras in handleBundle and
     * exposed through the getters; both stay null when the intent carries no extras or lacks the
     * keys.
     */
    private String shareMapSource, shareMapDestination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_app);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.app_name));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        left_btn = (Button) findViewById(R.id.left_btn);
        right_btn = (Button) findViewById(R.id.right_btn);

        //init pager
        homePager = (ViewPager) findViewById(R.id.home_pager);
        // Keeps every page within three of the current one attached, so the HomeScreen fragment at
        // page 1 can still be found by tag while another page is showing.
        homePager.setOffscreenPageLimit(3);
        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        homePager.setAdapter(homePagerAdapter);
        homePager.addOnPageChangeListener(this);

        View header = navigationView.getHeaderView(0);
        profile_icon = (RoundedImageView) header.findViewById(R.id.profile_icon);
        user_name = (TextView) header.findViewById(R.id.user_name);

        // The switch sits in the action view of the change_lang drawer item; it starts checked
        // whenever the stored language is anything other than "en".
        SwitchCompat drawer_switch = (SwitchCompat) navigationView.getMenu().findItem(R.id.change_lang).getActionView().findViewById(R.id.drawer_switch);
        if (LocalPreferences.getString(this, "language").equals("en")) {
            drawer_switch.setChecked(false);
        } else {
            drawer_switch.setChecked(true);
        }

        drawer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked stores "ar" and unchecked stores "en"; both then relaunch HomeApp with
                // CLEAR_TASK and NEW_TASK, so a fresh instance replaces the whole task.
                if (b) {
                    LocalPreferences.setString(HomeApp.this, "language", "ar");
                    Intent intent = new Intent(HomeApp.this, HomeApp.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    LocalPreferences.setString(HomeApp.this, "language", "en");
                    Intent intent = new Intent(HomeApp.this, HomeApp.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Opens on the home page (index 1), before the share extras are read from the intent.
        loadScreen(R.id.app_home);
        handleBundle();

        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard mirrors onPageSelected, which hides both arrows on pages 0 and 2; from
                // page 1, left goes to 0 and right goes to 2.
                if (left_btn.getVisibility() == View.VISIBLE) {
                    homePager.setCurrentItem(homePager.getCurrentItem() - 1);
                }
            }
        });
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (right_btn.getVisibility() == View.VISIBLE) {
                    homePager.setCurrentItem(homePager.getCurrentItem() + 1);
                }
            }
        });

        // Also called from onResume, so the header is filled here and refreshed each time the
        // activity comes back.
        setUserInfoOnNavigationHeader();
    }

    private void handleBundle() {
        // Bundle.getString returns null for an absent key, so each field can be null
        // independently.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareMapSource = bundle.getString("source");
            shareMapDestination = bundle.getString("destination");
        }
    }

    public String getShareMapSource() {
        return shareMapSource;
    }

    public String getShareMapDestination() {
        return shareMapDestination;
    }

    /**
     * Set user data on navigation header
     */
    public void setUserInfoOnNavigationHeader() {
        // Any exception while reading the stored user or loading its picture is only logged, which
        // can leave the name set but the picture unchanged. The picture is fetched only when its
        // URL passes StringUtils.isValid; it is resized to 100x100, and the same person_button
        // image serves as both placeholder and error image.
        try {
            User user = LocalPreferences.getUser(this);
            if (StringUtils.isValid(user.getUserName())) user_name.setText(user.getUserName());
            else user_name.setText("");
            if (StringUtils.isValid(user.getProfile_picture()))
                Picasso.with(this).load(user.getProfile_picture())
                        .placeholder(R.mipmap.person_button)
                        .error(R.mipmap.person_button).resize(100, 100).into(profile_icon);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error while setting header info", e);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. On the home page (1) it does the default back action;
        // from any other page it returns to home instead of leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (homePager.getCurrentItem() == 1) {
            super.onBackPressed();
        } else {
            homePager.setCurrentItem(1);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Both the drawer and the bottom navigation use this method, because the class implements
        // both listener interfaces. Each item launches another screen, changes page or logs out;
        // any id not matched here, such as app_home or ride_menu, falls through to loadScreen.
        if (id == R.id.nav_camera) {
            AppManager.INSTANCE.launchProfileApp(HomeApp.this);
        } else if (id == R.id.nav_logout) {
            doLogout();
        } else if (id == R.id.nav_my_order) {
            loadScreen(R.id.app_order);
        } else if (id == R.id.nav_my_notification) {
            onNotification();
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(HomeApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_faq));
            intent.putExtra("web_url", "https://www.app.example/faq?data=app");
            startActivity(intent);
        } else if (id == R.id.nav_wtu) {
            startActivity(new Intent(HomeApp.this, WTUApp.class));
        } else if (id == R.id.nav_rate) {
            rateOnPlayStore();
        } else if (id == R.id.nav_privacy) {
            Intent intent = new Intent(HomeApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_privacy));
            intent.putExtra("web_url", "https://www.app.example/privacy_policy?data=app");
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(HomeApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this, R.string.menu_about));
            intent.putExtra("web_url", "https://www.app.example/about_us?data=app");
            startActivity(intent);
        } else if (id == R.id.change_lang) {
            // handled by the drawer switch
        } else {
            loadScreen(id);
        }

        // The drawer is closed for every item, including bottom-navigation selections. Returning
        // true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sign the user out; on error offers a retry
     */
    private void doLogout() {
        // A progress dialog is shown on start and hidden on end. Success hands local logout to
        // AppManager. onError offers a retry that calls doLogout again, so each retry sends a
        // fresh sign-out request; onErrorResponse is ignored.
        ServiceManager.INSTANCE.userSignOut(HomeApp.this, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(HomeApp.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse, String successMessage) {
                AppManager.INSTANCE.doLogout(HomeApp.this);
            }

            @Override
            public void onError(int error_code, String error) {
                DialogUtils.showResponseAlert(error, ResourceManager.loadString(HomeApp.this, R.string.retry_txt), null, null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        doLogout();
                    }

                    @Override
                    public void onNegative() {
                        //do nothing
                    }

                    @Override
                    public void onNeutral() {
                        //do nothing
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseResponse baseResponse, String s, String error) {
                //NA
            }
        });
    }

    /**
     * Rate our application on play store. It open market app from there customer can rate app.
     */
    private void rateOnPlayStore() {
        // The market: URI opens the Play Store app. If no activity handles it, the
        // ActivityNotFoundException falls back to the same listing as a web URL.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        AppLogger.i(TAG, "Google Play Store Uri : " + uri.toString());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    /**
     * Load screen by its resource id
     *
     * @param id id of navigation item
     */
    private void loadScreen(final int id) {
        // Maps ids to pages: app_home goes to 1 and app_order to 0. ride_menu runs the ride
        // checks, and any other id is only logged.
        switch (id) {
            case R.id.app_home:
                homePager.setCurrentItem(1);
                break;
            case R.id.app_order:
                homePager.setCurrentItem(0);
                break;
            case R.id.ride_menu:
                // The ride checks act on the map fragment at page 1, so that page is shown first.
                if (homePager.getCurrentItem() != 1) {
                    homePager.setCurrentItem(1);
                }
                // With a prepared ride, the ride dialog is launched. Otherwise the checks run in
                // order: location services, then permission, then a retry of the source lookup.
                if (RideManager.INSTANCE.isRidePrepared()) {
                    AppManager.INSTANCE.launchRideDialogApp(HomeApp.this);
                } else {
                    // The tag follows the "android:switcher:<pagerId>:<position>" format that
                    // FragmentPagerAdapter gives its fragments, with position 1.
                    final HomeScreen fragment = (HomeScreen) getSupportFragmentManager().findFragmentByTag("android:switcher:" + homePager.getId() + ":1");
                    if (!fragment.checkLocation()) {
                        // Location services are off: a non-cancelable dialog offers the system
                        // location settings or cancel, and the ride flow stops here.
                        AlertDialog.Builder alert1 = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialogStyle);
                        alert1.setCancelable(false);
                        alert1.setMessage(getResources().getString(R.string.gps_network_not_enabled));
                        alert1.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        alert1.setNegativeButton(ResourceManager.loadString(this, R.string.cancel_txt), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        });
                        alert1.show();
                    } else {
                        // RideManager's flag records that permission was already confirmed on an
                        // earlier pass. Without the permission, the fragment requests it and the
                        // result arrives in onRequestPermissionsResult. With it, the map setup is
                        // rerun on the existing map, the location button is clicked 500 ms later
                        // on the main thread, and the flag is set so the next ride tap takes the
                        // retry branch.
                        if (!RideManager.INSTANCE.isLocationPermissionGranted()) {
                            if (!fragment.checkLocationPermission()) {
                                fragment.makePermissionRequest();
                            } else {
                                fragment.onMapReady(fragment.mMap);
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fragment.locationButton.performClick();
                                    }
                                }, 500);
                                RideManager.INSTANCE.setLocationPermissionGranted(true);
                            }
                        } else {
                            // Reached when permission was confirmed earlier but the ride is still
                            // not prepared. Retry looks the fragment up again and clicks its
                            // location button; a failure of that click is only logged. It then
                            // reverse-geocodes the stored source under the "source" key and shows
                            // the location loader. Any other failure, for example a null source
                            // throwing on source.latitude, shows the re-open-app alert.
                            DialogUtils.showResponseAlert(ResourceManager.loadString(this, R.string.source_destination_msg), ResourceManager.loadString(this, R.string.retry_txt), null, null, new DialogUtils.AlertCallback() {
                                @Override
                                public void onPositive() {
                                    try {
                                        final HomeScreen fragment = (HomeScreen) getSupportFragmentManager().findFragmentByTag("android:switcher:" + homePager.getId() + ":1");
                                        LatLng source = RideManager.INSTANCE.getSource();
                                        try {
                                            fragment.locationButton.performClick();
                                        } catch (Exception e) {
                                            AppLogger.e(TAG, e.getMessage(), e);
                                        }
                                        fragment.callGeCode(source.latitude, source.longitude, "source");
                                        DialogUtils.showLocationLoading();
                                    } catch (Exception e) {
                                        DialogUtils.showResponseAlert(ResourceManager.loadString(HomeApp.this, R.string.re_open_app), ResourceManager.loadString(HomeApp.this, R.string.okay_txt), null, null, null);
                                        AppLogger.e(TAG, "Exception while retrying geocode request", e);
                                    }
                                }

                                @Override
                                public void onNegative() {

                                }

                                @Override
                                public void onNeutral() {

                                }
                            });
                        }
                    }
                }
                break;
            default:
                AppLogger.e(TAG, "Undefined id clicked");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks Play services, refreshes the header so edits made in other screens appear, and
        // registers this activity as AppController's current activity.
        PlayServUtils.checkPlayService(this);
        setUserInfoOnNavigationHeader();
        AppController.setCurrentActivity(HomeApp.this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // The arrows are visible only on the middle page. Each page sets its own title, and
        // invalidateOptionsMenu makes the options menu rebuild for the new page.
        if (position == 0 || position == 2) {
            left_btn.setVisibility(View.INVISIBLE);
            right_btn.setVisibility(View.INVISIBLE);
        } else {
            left_btn.setVisibility(View.VISIBLE);
            right_btn.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.my_order_txt));
        } else if (position == 1) {
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.my_home));
        } else if (position == 2) {
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.title_notifications));
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Do nothing
    }

    /**
     * Switch to the orders tab
     */
    public void onOrderPlaced() {
        // Public entry that switches to the orders page (index 0).
        homePager.setCurrentItem(0);
    }

    /**
     * Notification tab
     */
    public void onNotification() {
        // Shared by the drawer's notification item and any outside caller; it shows page 2.
        homePager.setCurrentItem(2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is handled as the location request. When it is granted, selecting ride_menu on
        // the bottom navigation fires onNavigationItemSelected, which reaches
        // loadScreen(R.id.ride_menu) and reruns the ride checks, now with permission held.
        switch (requestCode) {
            // location permission request
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bottomNavigationView.setSelectedItemId(R.id.ride_menu);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DialogUtils is used statically, so its location-dialog state outlives this activity; it
        // is reset here when the activity is destroyed.
        DialogUtils.resetLocationDialogState();
    }
}
