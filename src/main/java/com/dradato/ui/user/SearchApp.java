/*
 * Hosts a search results fragment, re-runs the search from the keyboard, and opens a price filter
 * dialog. onCreate reads the search text, category id, category name and search type from the
 * launching intent, then builds SearchScreen and places it in the search frame. Keyboard search,
 * clearFilter and applyFilter all call searchScreen.searchFromApi with the trimmed text and the
 * min and max prices held by FilterManager. Tapping the filter container saves the current prices
 * so applyFilter can tell whether the dialog changed them. When the "ss" extra is missing,
 * onCreate returns before attaching the listeners.
 */
package com.dradato.ui.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.manager.FilterManager;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class SearchApp extends BaseActivity {
    private final String TAG = SearchApp.class.getSimpleName();
    private FrameLayout filterContainer;
    private EditText searchView;
    private SearchScreen searchScreen = null;
    /**
     * Min and max prices saved when the filter container is tapped. They start empty, so before
     * the first tap applyFilter compares against "".
     */
    private String currentMinPriceFilterValue = "";
    private String currentMaxPriceFilterValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_app);

        Toolbar toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.search_view);
        filterContainer = findViewById(R.id.filter_container);

        setSupportActionBar(toolbar);
        // show back button on toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppController.setCurrentActivity(this);

        //fetch extras
        Bundle extras = getIntent().getExtras();
        // Without the "ss" extra no fragment is created and neither listener is attached.
        if (extras != null && extras.containsKey("ss")) {
            String searchedText = getIntent().getExtras().getString("ss");

            String categoryId = "";
            // Category id and name fall back to empty strings when their extras are absent.
            if ((getIntent() != null && getIntent().getExtras() != null) && getIntent().getExtras().containsKey("1")) {
                categoryId = getIntent().getExtras().getString("1");
            }
            String categoryName = "";
            if ((getIntent() != null && getIntent().getExtras() != null) && getIntent().getExtras().containsKey("2")) {
                categoryName = getIntent().getExtras().getString("2");
            }

            String searchType = "";

            if ((getIntent() != null && getIntent().getExtras() != null) && getIntent().getExtras().containsKey("searchType")) {
                searchType = getIntent().getExtras().getString("searchType");

                // Shop searches hide the filter container, so the filter dialog cannot be opened
                // from here.
                if (searchType.equals("search_shop")){
                    filterContainer.setVisibility(View.GONE);
                }
            }

            // When the text fails the check, searchScreen stays null, and keyboard search,
            // clearFilter and applyFilter then do nothing.
            if (StringUtils.isValid(searchedText)) {
                searchView.setText(searchedText);
                searchScreen = SearchScreen.getInstance(searchedText, categoryId, categoryName, searchType);
                getSupportFragmentManager().beginTransaction().replace(R.id.search_frame, searchScreen, SearchScreen.TAG).commit();
            } else {
                AppLogger.e(TAG, "In-valid search text : " + searchedText);
            }
        } else {
            AppLogger.e(TAG, "No content to search");
            return;
        }

        searchView.clearFocus();
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The event is consumed only for the search action while a fragment exists, even
                // if the text is blank. Otherwise it returns false and default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchScreen != null) {
                        String valueToSearch = searchView.getText().toString().trim();

                        if (StringUtils.isValid(valueToSearch)) {
                            KeyBoardUtils.hideKeyBoard(SearchApp.this, searchView);
                            // Prices are read fresh from FilterManager at search time rather than
                            // taken from the saved fields.
                            String minPrice = FilterManager.INSTANCE.getFilterValue(SearchApp.this, FilterManager.TYPE_OF_FILTER.MIN_PRICE);
                            String maxPrice = FilterManager.INSTANCE.getFilterValue(SearchApp.this, FilterManager.TYPE_OF_FILTER.MAX_PRICE);
                            searchScreen.searchFromApi(0, valueToSearch, minPrice, maxPrice);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking the snapshot before showing the dialog is what lets applyFilter detect a
                // change made inside it.
                currentMinPriceFilterValue = FilterManager.INSTANCE.getFilterValue(SearchApp.this, FilterManager.TYPE_OF_FILTER.MIN_PRICE);
                currentMaxPriceFilterValue = FilterManager.INSTANCE.getFilterValue(SearchApp.this, FilterManager.TYPE_OF_FILTER.MAX_PRICE);
                FilterScreenDialog.getInstance().show(getSupportFragmentManager(), FilterScreenDialog.TAG);
            }
        });
    }

    /**
     * Re-runs the search with whatever prices FilterManager now holds, without comparing them to
     * the snapshot.
     */
    protected void clearFilter() {
        if (searchScreen == null) {
            return;
        }
        String valueToSearch = searchView.getText().toString().trim();
        String minPrice = FilterManager.INSTANCE.getFilterValue(this, FilterManager.TYPE_OF_FILTER.MIN_PRICE);
        String maxPrice = FilterManager.INSTANCE.getFilterValue(this, FilterManager.TYPE_OF_FILTER.MAX_PRICE);
        searchScreen.searchFromApi(0, valueToSearch, minPrice, maxPrice);
        Toast.makeText(this, ResourceManager.loadString(this, R.string.clearing_filter), Toast.LENGTH_SHORT).show();
    }

    protected void applyFilter() {
        boolean isToApply = false;
        String minPriceFilterValue = FilterManager.INSTANCE.getFilterValue(SearchApp.this, FilterManager.TYPE_OF_FILTER.MIN_PRICE);
        String maxPriceFilterValue = FilterManager.INSTANCE.getFilterValue(SearchApp.this, FilterManager.TYPE_OF_FILTER.MAX_PRICE);
        // For example, if the snapshot is min "100" and max "" and the dialog leaves both values
        // alone, no search runs. If max becomes "500", the search re-runs with "100" and "500".
        if (minPriceFilterValue.equals(currentMinPriceFilterValue) && maxPriceFilterValue.equals(currentMaxPriceFilterValue)) {
            AppLogger.i(TAG, "No filter changes detected");
        } else {
            isToApply = true;
        }

        if (isToApply && searchScreen != null) {
            String valueToSearch = searchView.getText().toString().trim();
            searchScreen.searchFromApi(0, valueToSearch, minPriceFilterValue, maxPriceFilterValue);
            Toast.makeText(this, ResourceManager.loadString(this, R.string.applying_filter), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the current activity again so AppController points back at this screen after the
        // user returns to it.
        AppController.setCurrentActivity(this);
    }
}
