/*
 * Hosts a product listing screen chosen by the launch extras and adds a toolbar with a cart badge,
 * a notification entry and a tag search box. Typed text is debounced through a message handler,
 * then tag names fetched from the server fill the search dropdown. Picking a suggestion, pressing
 * the keyboard search key, or a tag reported by the listing fragment each posts a delayed task
 * that opens SearchApp with the query plus the category and shop ids, then empties the box. The
 * cart badge is refreshed on a local "CART_UPDATE" broadcast, and onDestroy unregisters that
 * receiver and drops all pending handler work.
 */
package com.dradato.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.user.Tag;
import com.dradato.networking.response.user.TagsResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.notification.NotificationApp;
import com.dradato.ui.user.anim.CartAnimationUtils;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductApp extends BaseActivity implements ProductListingScreen.ActionProductListingScreen {
    /**
     * Public extra keys for callers starting this activity; TYPE_OF_LISTING maps to the plain key
     * "type", and onCreate reads the CATEGORY_ID, CATEGORY_NAME, SHOP_ID and SHOP_NAME ones.
     */
    public static String CATEGORY = "CATEGORY";
    public static String CATEGORY_ID = "CATEGORY_ID";
    public static String CATEGORY_NAME = "CATEGORY_NAME";
    public static String PRODUCTS = "PRODUCTS";
    public static String SHOP = "SHOP";
    public static String SHOP_ID = "SHOP_ID";
    public static String SHOP_NAME = "SHOP_NAME";
    public static String TYPE_OF_LISTING = "type";
    /**
     * Debounce window in milliseconds: each keystroke restarts it, so typing "shoe" with under 300
     * ms between letters sends one server request, for "shoe", 300 ms after the last letter.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;
    /**
     * Message code used both to queue and to cancel the pending tag lookup on handler.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    private final String TAG = ProductApp.class.getSimpleName();
    /**
     * Any local broadcast with action "CART_UPDATE" makes the badge re-read the stored cart count;
     * registration happens in onCreate and removal in onDestroy.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartItemCount();
        }
    };
    private TextView textCartItemCount;
    private ImageView cartIconView;
    /**
     * Replaced in onCreate by the intent extras, which leave them null when absent; both are
     * forwarded to SearchApp and categoryId also to the tag lookup.
     */
    private String categoryId = "";
    private String shopId = "";
    private AutoCompleteTextView search_view;
    private List<String> suggestions = new ArrayList<>();
    private AutoSuggestAdapter adapter;
    /**
     * Debounce handler for TRIGGER_AUTO_COMPLETE messages, built at the end of initToolbar.
     */
    private Handler handler;
    /**
     * Runs the delayed navigation tasks; created at construction, so it posts to the thread the
     * activity was built on.
     */
    private final Handler searchHandler = new Handler();
    /**
     * The most recently posted tag task, kept so that a newer tag can cancel it before it runs.
     */
    private TagSearchTask tagSearchTask;
    /**
     * Reads the box when it runs rather than when it is posted, so it always searches for the text
     * present at launch time.
     */
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {

            String query = search_view.getText().toString().trim();
            //move to search activity
            Intent tosearchapp = new Intent(ProductApp.this, SearchApp.class);
            tosearchapp.putExtra("ss", query);
            tosearchapp.putExtra("1", categoryId);
            tosearchapp.putExtra("2", shopId);
            startActivity(tosearchapp);
            KeyBoardUtils.hideKeyBoard(ProductApp.this, search_view);
            //empty search field and clear focus
            search_view.setText("");
            search_view.clearFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_app);

        // Registered before the views exist; updateCartItemCount catches the failure if a
        // broadcast arrived before initToolbar.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver, new IntentFilter("CART_UPDATE"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppController.setCurrentActivity(this);
        // Requires the launching intent to carry extras; the listing type decides whether any
        // fragment is shown.
        String typeOfListing = getIntent().getExtras().getString(TYPE_OF_LISTING);
        String productType = "";
        // productType is optional and stays "" when the extra is missing.
        if (getIntent() != null && getIntent().getExtras().containsKey("productType")) {
            productType = getIntent().getExtras().getString("productType");
        }
        categoryId = getIntent().getExtras().getString(CATEGORY_ID);
        String categoryName = getIntent().getExtras().getString(CATEGORY_NAME);

        shopId = getIntent().getExtras().getString(SHOP_ID);
        String shopName = getIntent().getExtras().getString(SHOP_NAME);

        // Only when StringUtils.isValid accepts the listing type is the fragment added; this
        // activity is passed as its callback so tag taps reach onTagSelected.
        if (StringUtils.isValid(typeOfListing)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.product_screen_frame,
                            ProductListingScreen
                                    .getInstance(typeOfListing,
                                            categoryId,
                                            categoryName,
                                            shopId,
                                            shopName,
                                            productType,
                                            this),
                            ProductListingScreen.TAG)
                    .commit();
        }
        // Must follow setContentView because it looks up the toolbar views.
        initToolbar();
    }

    /**
     * Wires the cart and notification buttons and the search box, and creates the debounce handler
     * last.
     */
    private void initToolbar() {
        View cartLay = findViewById(R.id._cart_lay);
        textCartItemCount = (TextView) cartLay.findViewById(R.id.__cart_badge);
        cartIconView = (ImageView) cartLay.findViewById(R.id.__cart_icon_view);
        // Shows the stored count at once instead of waiting for the first broadcast.
        updateCartItemCount();
        cartLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart shows an alert instead of opening CartApp.
                if (LocalPreferences.getCartItemCount(ProductApp.this) > 0) {
                    Intent intent = new Intent(ProductApp.this, CartApp.class);
                    startActivity(intent);
                } else {
                    DialogUtils.showResponseAlert(ResourceManager.loadString(ProductApp.this, R.string.cart_is_empty),
                            ResourceManager.loadString(ProductApp.this, R.string.okay_txt), null, null, null);
                }
            }
        });
        findViewById(R.id._noti_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent notificationIntent = new Intent(ProductApp.this, NotificationApp.class);
                startActivity(notificationIntent);
            }
        });
        search_view = (AutoCompleteTextView) findViewById(R.id.search_view);
        // The layout passed here is not what rows use; getView inflates R.layout.tag_txt.
        adapter = new AutoSuggestAdapter(this, android.R.layout.simple_dropdown_item_1line);
        search_view.setAdapter(adapter);
        search_view.clearFocus();
        // A threshold of 1 lets the dropdown open after a single character.
        search_view.setThreshold(1);
        search_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing before sending restarts the 300 ms timer, so only the last edit in a
                // burst triggers a lookup.
                handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
            }
        });

        search_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is logged; the query is taken from the box text, not from the
                // adapter.
                AppLogger.d(TAG, "Selected : " + position);
                String query = search_view.getText().toString().trim();
                //move to search activity
                if (StringUtils.isValid(query)) {
                    // Cancelling first keeps at most one launch pending; the 100 ms delay applies
                    // to suggestion picks.
                    searchHandler.removeCallbacks(searchTask);
                    searchHandler.postDelayed(searchTask, 100);
                }
            }
        });

        search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = search_view.getText().toString().trim();
                    //move to search activity
                    if (StringUtils.isValid(query)) {
                        searchHandler.removeCallbacks(searchTask);
                        // Keyboard search waits 500 ms, longer than the 100 ms used for suggestion
                        // picks.
                        searchHandler.postDelayed(searchTask, 500);
                    }
                    // The search action is reported handled even for a blank query, so the
                    // keyboard does not act on it further.
                    handled = true;
                }
                return handled;
            }
        });

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The text is checked when the message fires, so a box emptied in the meantime
                // sends no request.
                if (msg.what == TRIGGER_AUTO_COMPLETE &&
                        !TextUtils.isEmpty(search_view.getText())) {
                    getTagsFromServer(search_view.getText().toString());
                }
                // Returning false also lets Handler's own handleMessage run, which is not
                // overridden and does nothing.
                return false;
            }
        });
    }

    /**
     * Requests tags for the typed text within the current category; only onSuccess acts, so errors
     * and lost connectivity keep the previous suggestions.
     */
    private void getTagsFromServer(String text) {
        ServiceManager.INSTANCE.getSearchTags(this, text, categoryId, "10", "0", new CallBack2<TagsResponse>() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onSuccess(TagsResponse response, String message) {
                List<String> tags = new ArrayList<>();
                // Keeps only each tag's name, in server order, for the dropdown.
                for (Tag tag : response.tags) {
                    tags.add(tag.tagName);
                }
                // Replaces the whole suggestion list rather than merging with it.
                setDataToSuggestion(tags);
            }

            @Override
            public void onError(int statusCode, String message) {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void fallingInUnknownException() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so that, after returning from SearchApp or CartApp,
        // AppController points back to this activity.
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar arrow acts like the back key; the call still falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from initToolbar and from cartReceiver; a count of 0 makes the badge INVISIBLE, which
     * keeps its space, though its text is still set to "0".
     */
    public void updateCartItemCount() {
        try {
            int count = LocalPreferences.getCartItemCount(this);
            if (count == 0) {
                textCartItemCount.setVisibility(View.INVISIBLE);
            } else {
                textCartItemCount.setVisibility(View.VISIBLE);
            }
            textCartItemCount.setText("" + count);
            // The cart icon shakes on every refresh, including the first one at startup.
            CartAnimationUtils.shakeCart(cartIconView);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e(TAG, "Error", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
        // Dropping every pending message and callback stops a queued lookup or SearchApp launch
        // from running after destroy.
        searchHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTagSelected(String tag) {
        // Called by ProductListingScreen; a new tag within 100 ms cancels the earlier one, so only
        // the last tag is searched.
        if (StringUtils.isValid(tag)) {
            if (tagSearchTask != null) {
                searchHandler.removeCallbacks(tagSearchTask);
            }
            tagSearchTask = new TagSearchTask(tag);
            searchHandler.postDelayed(tagSearchTask, 100);
        }
    }

    /**
     * Like searchTask, but it searches the captured tag instead of the box text, then still
     * empties the box.
     */
    class TagSearchTask implements Runnable {
        private String tag;

        TagSearchTask(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {

            //move to search activity
            Intent tosearchapp = new Intent(ProductApp.this, SearchApp.class);
            tosearchapp.putExtra("ss", tag);
            tosearchapp.putExtra("1", categoryId);
            tosearchapp.putExtra("2", shopId);
            startActivity(tosearchapp);
            KeyBoardUtils.hideKeyBoard(ProductApp.this, search_view);
            //empty search field and clear focus
            search_view.setText("");
            search_view.clearFocus();
        }
    }

    /**
     * Copies the server tags into the adapter and redraws the dropdown.
     */
    private void setDataToSuggestion(List<String> mListData) {
        adapter.setData(mListData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps its own list instead of ArrayAdapter's storage, which is why getCount and getItem are
     * overridden to read mlistData.
     */
    public static class AutoSuggestAdapter extends ArrayAdapter<String> implements Filterable {
        private Context context;
        private List<String> mlistData = new ArrayList<>();

        public AutoSuggestAdapter(@NonNull Context context, int resource) {
            super(context, resource);
            this.context = context;
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the adapter;
         * callers notify afterwards.
         */
        public void setData(List<String> list) {
            mlistData.clear();
            mlistData.addAll(list);
        }

        @Override
        public int getCount() {
            return mlistData.size();
        }

        @Nullable
        @Override
        public String getItem(int position) {
            return mlistData.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused, so only new rows inflate tag_txt.
            if (convertView == null) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tag_txt, parent, false);
            }
            ((TextView) view.findViewById(R.id.tag_title)).setText(getItem(position));
            return view;
        }

        /**
         * Returns the same element as getItem.
         */
        public String getObject(int positon) {
            return mlistData.get(positon);
        }

        @Override
        public Filter getFilter() {
            // Performs no matching: any non-null constraint yields the full current list, so the
            // rows shown are exactly what setData last received.
            Filter myFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        filterResults.values = mlistData;
                        filterResults.count = mlistData.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A non-empty result refreshes the dropdown, and an empty or null result marks
                    // the data invalidated.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return myFilter;
        }

    }
}
