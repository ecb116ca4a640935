/*
 * Runs the shopper's main screen, wiring the drawer, toolbar search, cart and notification
 * shortcuts and language switch in onCreate, then refreshing the drawer header and cart state in
 * onResume. Search is two-stage: each edit posts a delayed message on handler that fetches tag
 * suggestions into the shared adapter, while submitting or picking a suggestion posts searchTask
 * on searchHandler to open the results screen. The cart badge is drawn only from the locally
 * stored count, and is redrawn on start, after each successful cart fetch and on every CART_UPDATE
 * local broadcast. Most member actions first check the stored login flag and show a login prompt
 * instead when it is false.
 */
package com.dradato.ui.user;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.manager.AppManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CartResponse;
import com.dradato.networking.response.user.Tag;
import com.dradato.networking.response.user.TagsResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.common.WTUApp;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.ui.login.LoginApp;
import com.dradato.ui.notification.NotificationApp;
import com.dradato.ui.seller.ManageAddressApp;
import com.dradato.ui.user.anim.CartAnimationUtils;
import com.dradato.ui.user.home.home.HomeScreen;
import com.dradato.ui.webview.WebViewApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen for shoppers. It hosts the navigation drawer, the search box with server
 * suggestions, the cart and notification shortcuts, and the language switch, and it loads
 * the buyer's HomeScreen into the content frame.
 */
public class UserHomeApp extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Log tag used with AppLogger throughout the screen.
     */
    private final String TAG = UserHomeApp.class.getSimpleName();
    /**
     * Message code on handler that means "fetch suggestions now"; removeMessages uses it to cancel
     * a pending fetch.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    /**
     * Debounce delay in milliseconds between the last keystroke and the suggestion request.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;
    private TextView textCartItemCount, user_name, _logout;
    private ImageView cartIconView;
    private RoundedImageView profile_icon;
    private LinearLayout profile_lay, sign_in_lay;
    private Button sign_in_btn;
    /**
     * Suggestion list shared by the search box and the tag request; setDataToSuggestion replaces
     * its contents.
     */
    private ProductApp.AutoSuggestAdapter adapter;
    private AutoCompleteTextView search_view;
    /**
     * Carries the debounced suggestion messages; created in onCreate with a callback, unlike
     * searchHandler, which only runs the posted searchTask.
     */
    private Handler handler;
    private final Handler searchHandler = new Handler();
    /**
     * Opens SearchApp with the trimmed query under the extra "ss", then hides the keyboard and
     * empties and unfocuses the box so it is blank when the user comes back.
     */
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            String searchText = search_view.getText().toString().trim();
            Intent intent = new Intent(UserHomeApp.this, SearchApp.class);
            intent.putExtra("ss", searchText);
            startActivity(intent);
            KeyBoardUtils.hideKeyBoard(UserHomeApp.this,search_view);
            search_view.setText("");
            search_view.clearFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_app);
        // Lets other screens refresh the badge through a "CART_UPDATE" local broadcast; onDestroy
        // unregisters the same receiver, so the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver,
                new IntentFilter("CART_UPDATE"));


        // Marks this activity as current in AppController; onResume does it again so it stays set
        // after returning from another screen.
        AppController.setCurrentActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.app_name));

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Draws the toolbar drawer icon to match whether the drawer is open or closed.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list makes the drawer items show their icons in their own colours instead of
        // the default tint.
        navigationView.setItemIconTintList(null);

        MenuItem menuItem = navigationView.getMenu().findItem(R.id.change_lang);
        // The language item's action view holds the switch that is read further down.
        View actionView = menuItem.getActionView();
        // All header widgets come from the first header view; the profile row, sign-in row and
        // logout link are shown or hidden below according to the login flag.
        profile_icon = (RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_icon);
        profile_lay = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.profile_lay);
        user_name = (TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name);
        _logout = (TextView) navigationView.getHeaderView(0).findViewById(R.id._logout);
        sign_in_lay = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.sign_in_lay);
        sign_in_btn = (Button) navigationView.getHeaderView(0).findViewById(R.id.sign_in_btn);
        _logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        });

        View view = findViewById(R.id._cart_lay);
        textCartItemCount = (TextView) view.findViewById(R.id.__cart_badge);
        cartIconView = (ImageView) view.findViewById(R.id.__cart_icon_view);
        // Draws the badge from the stored count before any server data arrives.
        updateCartItemCount();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest gets the login prompt; a logged-in user reaches CartApp only when the
                // stored count is above zero, otherwise a one-button "cart is empty" alert is
                // shown.
                if (!LocalPreferences.getBoolean(v.getContext(), "app_user_login")) {
                    showLoginDialog();
                } else {
                    if (LocalPreferences.getCartItemCount(UserHomeApp.this) > 0) {
                        Intent intent = new Intent(UserHomeApp.this, CartApp.class);
                        startActivity(intent);
                    } else {
                        DialogUtils.showResponseAlert(ResourceManager.loadString(UserHomeApp.this,
                                R.string.cart_is_empty), ResourceManager.loadString(UserHomeApp.this,
                                R.string.okay_txt), null, null, null);
                    }
                }
            }
        });

        findViewById(R.id._noti_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LocalPreferences.getBoolean(view.getContext(), "app_user_login")) {
                    showLoginDialog();
                } else {
                    Intent intent = new Intent(UserHomeApp.this, NotificationApp.class);
                    startActivity(intent);
                }
            }
        });

        search_view = (AutoCompleteTextView) findViewById(R.id.search_view);
        // Keeps the keyboard from opening on the search box when the screen first appears.
        search_view.clearFocus();
        adapter = new ProductApp.AutoSuggestAdapter(this, android.R.layout.simple_dropdown_item_1line);
        search_view.setAdapter(adapter);

        search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is consumed; blank or whitespace-only text is
                // ignored but still returns true, so the key does nothing else.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = search_view.getText().toString().trim();
                    if (StringUtils.isValid(searchText)) {
                        // Removing any pending task first means repeated submits within the delay
                        // start SearchApp just once.
                        searchHandler.removeCallbacks(searchTask);
                        searchHandler.postDelayed(searchTask, 500);
                    }
                    return true;
                }
                return false;
            }
        });

        // Suggestions open from the first typed character.
        search_view.setThreshold(1);

        search_view.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: each edit cancels the pending message and schedules a new one. Typing
                // "s", "sh", "sho" 100 ms apart leaves only the last message, which fires 300 ms
                // after "sho" and sends a single request.
                handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE,
                        AUTO_COMPLETE_DELAY);
            }
        });
        search_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only logs the position; the search uses the text now in the box.
                AppLogger.d(TAG, "Selected : " + i);
                String searchText = search_view.getText().toString().trim();
                if (StringUtils.isValid(searchText)) {
                    searchHandler.removeCallbacks(searchTask);
                    // Shorter delay than the keyboard path (100 ms against 500 ms) because the
                    // user has already picked a suggestion.
                    searchHandler.postDelayed(searchTask, 100);
                }
            }
        });

        search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = search_view.getText().toString().trim();
                    if (StringUtils.isValid(searchText)) {
                        searchHandler.removeCallbacks(searchTask);
                        searchHandler.postDelayed(searchTask, 500);
                    }
                    return true;
                }
                return false;
            }
        });
        // Handles the debounced message: if the box still holds text, its untrimmed content is
        // sent as the keyword; an emptied box sends nothing. Returning false lets the handler
        // process the message further.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == TRIGGER_AUTO_COMPLETE) {
                    if (!TextUtils.isEmpty(search_view.getText())) {
                        getTagsFromServer(search_view.getText().toString());
                    }
                }
                return false;
            }
        });
        SwitchCompat s = (SwitchCompat) actionView
                .findViewById(R.id.drawer_switch);

        // The switch is on for any stored language other than "en", that is Arabic.
        if(LocalPreferences.getString(this, "language").equals("en")){
            s.setChecked(false);
        }else{
            s.setChecked(true);
        }

        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Saves the chosen language and restarts this screen with NEW_TASK and CLEAR_TASK,
                // which drops the existing task so the whole stack is rebuilt under the new
                // setting.
                if(isChecked){
                    LocalPreferences.setString(UserHomeApp.this, "language", "ar");
                    Intent mStartActivity = new Intent(UserHomeApp.this, UserHomeApp.class);
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mStartActivity);
                }else{
                    LocalPreferences.setString(UserHomeApp.this, "language", "en");
                    Intent mStartActivity = new Intent(UserHomeApp.this, UserHomeApp.class);
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mStartActivity);
                }
            }
        });

        // Fills the drawer header before the content fragment loads.
        setUserInfoOnNavigationHeader();
        HomeScreen userHomeScreen = HomeScreen.getInstance();
        // Puts the buyer's HomeScreen into the content frame, tagged so it can be found through
        // the fragment manager.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.user_screen_frame, userHomeScreen, HomeScreen.TAG)
                .commit();

        // Guests see only the sign-in row; logged-in users see the profile row and the logout
        // link.
        if (!LocalPreferences.getBoolean(this, "app_user_login")) {
            sign_in_lay.setVisibility(View.VISIBLE);
            _logout.setVisibility(View.GONE);
            profile_lay.setVisibility(View.GONE);

        }else{
            sign_in_lay.setVisibility(View.GONE);
            profile_lay.setVisibility(View.VISIBLE);
            _logout.setVisibility(View.VISIBLE);

        }

        sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves this screen for login; after login the user comes back through a new
                // instance, not this one.
                Intent intent = new Intent(UserHomeApp.this, LoginApp.class);
                startActivity(intent);
                UserHomeApp.this.finish();
            }
        });

        // Hides member-only drawer entries for guests. onNavigationItemSelected still checks the
        // flag for each of them, so they stay guarded if shown.
        if (!LocalPreferences.getBoolean(this, "app_user_login")) {
            navigationView.getMenu().findItem(R.id.nav_camera).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_order).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_cart).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_manage_cart).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_wish_list).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_address).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_my_notification).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        }


    }

    /**
     * Called from the receiver, the cart fetch callback and onCreate. Count 0 makes the badge
     * INVISIBLE, which keeps its space in the layout, but the text is still set; a count of 3
     * shows "3". The icon shakes on every call, even when the count is unchanged.
     */
    public void updateCartItemCount() {

        try {

            int cartItemCount = LocalPreferences.getCartItemCount(this);
            if (cartItemCount == 0) {
                textCartItemCount.setVisibility(View.INVISIBLE);
            } else {
                textCartItemCount.setVisibility(View.VISIBLE);
            }
            textCartItemCount.setText("" + cartItemCount);

            CartAnimationUtils.shakeCart(cartIconView);

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "Error", e);
        }

    }

    private void getTagsFromServer(final String searchKeyword) {

        // Asks the server for tags matching the keyword, with fixed string values for the other
        // arguments; only success updates the list, and errors, loading events and missing network
        // leave the old suggestions in place.
        ServiceManager.INSTANCE.getSearchTags(this, searchKeyword, "", "10", "0", new CallBack2<TagsResponse>() {
            @Override
            public void onSuccess(TagsResponse mainObj, String customMSG) {

                List<String> tagsList = new ArrayList<>();
                // Only the tag names are kept, in the order the server returned them.
                for (Tag tag : mainObj.tags) {
                    tagsList.add(tag.tagName);
                }
                setDataToSuggestion(tagsList);

            }

            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onError(int errorCode, String customMSG) {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void fallingInUnknownException() {

            }
        });
    }

    private void setDataToSuggestion(List<String> tagsList) {
        // The adapter gets the new list, and notifyDataSetChanged makes the open dropdown redraw
        // with it.
        adapter.setData(tagsList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Also called from onResume, so a name or picture changed on another screen shows on return.
     */
    public void setUserInfoOnNavigationHeader() {
        try {
            User user = LocalPreferences.getUser(UserHomeApp.this);
            // A missing name sets empty text, so a name shown earlier does not remain.
            if (StringUtils.isValid(user.getUserName())) {
                user_name.setText(user.getUserName());
            } else {
                user_name.setText("");
            }

            // Picasso loads the picture at 100x100 and shows the default person icon while loading
            // or on failure; with no picture URL the image view is left as it was.
            if (StringUtils.isValid(user.getProfile_picture())) {
                Picasso.with(UserHomeApp.this).load(user.getProfile_picture())
                        .placeholder(R.mipmap.person_button)
                        .error(R.mipmap.person_button)
                        .resize(100, 100)
                        .into(profile_icon);
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Error while setting header info", e);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer shut does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUserInfoOnNavigationHeader();
        AppController.setCurrentActivity(UserHomeApp.this);
        // Drops the focus from the search box when returning from SearchApp or another screen.
        search_view.clearFocus();
        // Fetches the cart from the server on every resume.
        getData();
    }

    private void getData() {
        ServiceManager.INSTANCE.getUserCart(this, true, new CallBack2<CartResponse>() {
            @Override
            public void onSuccess(CartResponse mainObj, String customMSG) {
                // The badge is redrawn from the locally stored count once the request succeeds;
                // every failure callback is empty, so the badge keeps its old value.
                updateCartItemCount();
            }

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingEnd() {
            }

            @Override
            public void onError(int errorCode, String customMSG) {
            }

            @Override
            public void networkConnectivityNotFound() {
            }

            @Override
            public void fallingInUnknownException() {
            }
        });
    }

    /**
     * Every guarded member item shows the login prompt for guests and returns early, which leaves
     * the drawer open behind the dialog. All other paths fall through to close the drawer, and the
     * method always returns true so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_camera) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                AppManager.INSTANCE.launchProfileApp(UserHomeApp.this);
            }
        } else if (id == R.id.nav_logout) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                doLogout();
            }
        } else if (id == R.id.nav_my_order) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                startActivity(new Intent(UserHomeApp.this, MyOrderApp.class));
            }
        } else if (id == R.id.nav_my_notification) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                AppManager.INSTANCE.launchNotificationApp(UserHomeApp.this);
            }
        }
        else if (id == R.id.nav_faq) {
            Intent intent = new Intent(UserHomeApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this,
                    R.string.menu_faq));
            // Each web page is opened in WebViewApp with a title and a store address whose lang
            // query parameter is the stored language, so the page matches the app language.
            intent.putExtra("web_url", "https://www.store.example/faq?data=app&lang="
                    + LocalPreferences.getString(this, "language"));
            startActivity(intent);
        } else if (id == R.id.nav_wtu) {
            startActivity(new Intent(UserHomeApp.this, WTUApp.class));
        } else if (id == R.id.nav_rate) {
            rateOnPlayStore();
        } else if (id == R.id.nav_privacy) {
            Intent intent = new Intent(UserHomeApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this,
                    R.string.menu_privacy));
            intent.putExtra("web_url", "https://www.store.example/privacy_policy?data=app&lang="
                    + LocalPreferences.getString(this, "language"));
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(UserHomeApp.this, WebViewApp.class);
            intent.putExtra("web_title", ResourceManager.loadString(this,
                    R.string.menu_about));
            intent.putExtra("web_url", "https://www.store.example/about_us?data=app&lang="
                    + LocalPreferences.getString(this, "language"));
            startActivity(intent);
        } else if (id == R.id.change_lang) {
            // Language is changed through the switch in the item's action view
        } else if (id == R.id.nav_address) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                startActivity(new Intent(UserHomeApp.this, ManageAddressApp.class));
            }
        } else if (id == R.id.nav_wish_list) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                startActivity(new Intent(UserHomeApp.this, WishListApp.class));
            }
        } else if (id == R.id.nav_my_cart) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                startActivity(new Intent(UserHomeApp.this, CartApp.class));
            }
        } else if (id == R.id.nav_manage_cart) {
            if (!LocalPreferences.getBoolean(this, "app_user_login")) {
                showLoginDialog();
                return true;
            } else {
                startActivity(new Intent(UserHomeApp.this, ManageCartActivity.class));
            }
        } else {
            // Any id not matched above ends here and is only logged.
            loadScreen(id);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Not cancelable, so the user must choose. Proceed opens LoginApp and finishes this screen,
     * and cancel just dismisses the dialog.
     */
    private void showLoginDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(UserHomeApp.this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.login_alert_msg));
        builder.setPositiveButton(getResources().getString(R.string.proceed_with_question_mark), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(UserHomeApp.this, LoginApp.class);
                startActivity(intent);
                UserHomeApp.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_txt), null);
        final AlertDialog alertDialog = builder.create();
        // The button colours are set in onShow because AlertDialog creates its buttons only when
        // shown, and getButton returns null before that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog
                        .getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(
                                getResources().getColor(R.color.red));
                alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(
                                getResources()
                                        .getColor(R.color.green_status));
            }
        });
        alertDialog.show();
    }

    @SuppressWarnings("unused")
    private void loadScreen(int id) {
        AppLogger.e(TAG, "Undefined id clicked");
    }

    /**
     * Signs the user out on the server first, with a progress dialog between the loading start and
     * end callbacks. Only a successful reply runs the local logout in AppManager; onErrorResponse
     * does nothing.
     */
    private void doLogout() {

        ServiceManager.INSTANCE.userSignOut(this, new
                CallBack<BaseResponse>() {

                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(UserHomeApp.this,
                                R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse mainObj, String customMSG) {
                        AppManager.INSTANCE.doLogout(UserHomeApp.this);
                    }

                    @Override
                    public void onError(int errorCode, String customMSG) {
                        // The alert's retry button calls doLogout again, sending a new request
                        // each time; the other buttons only close the alert.
                        DialogUtils.showResponseAlert(customMSG, ResourceManager.
                                loadString(UserHomeApp.this, R.string.retry_txt), null, null,
                                new DialogUtils.AlertCallback() {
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

                    @Override
                    public void onErrorResponse(BaseResponse mainObj, String msg, String customMSG) {

                    }
                });

    }

    /**
     * Tries the store app first through the market scheme. ActivityNotFoundException means no app
     * handles that link, so the store's web page for this package is opened instead.
     */
    private void rateOnPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        AppLogger.i(TAG, "Google Play Store Uri : " + uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no broadcast reaches the receiver after the
        // activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
    }

    /**
     * Refreshes the badge, and shakes the icon, for every "CART_UPDATE" broadcast while the
     * activity exists; the broadcast's contents are not read.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartItemCount();
        }
    };
}
