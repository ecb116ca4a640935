/*
 * Activity that lists DriverHistoryResponse results in pages of ten. onCreate builds an empty list
 * and an adapter over it, wires the RecyclerView and its endless scroll listener, and requests the
 * first page at offset 0. Each later page uses the current item count as its offset, and every
 * successful response is appended to the same list the adapter holds. An error shows a toast, and
 * shows the empty view instead of the list when nothing has loaded yet.
 */
package com.dradato.ui.driver.history;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.DriverHistoryResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.driver.history.adapter.DriverHistoryAdapter;
import com.dradato.ui.utils.EndlessScrollListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;

public class DriverHistoryApp extends BaseActivity {

    private final String TAG = DriverHistoryApp.class.getSimpleName();

    /**
     * Sent as the page size with each request; the offset sent alongside it is the number of items
     * already loaded.
     */
    private final int TOTAL_ITEM_PER_REQ = 10;

    private View no_content_view;
    private RecyclerView driver_history_list;

    private DriverHistoryAdapter adapter;
    private ArrayList<DriverHistoryResponse.Result> listData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_driver_history_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.title_history));

        // The adapter keeps this list instance, so results are appended to it in place rather than
        // replacing it.
        listData = new ArrayList<>();

        adapter = new DriverHistoryAdapter(this, listData);

        setUpView();

        AppController.setCurrentActivity(this);
        // The list was created just above, so this always requests the first page at offset 0.
        if (listData.size() == 0) {
            getList(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpView() {
        no_content_view = findViewById(R.id.no_content_view);
        driver_history_list = (RecyclerView) findViewById(R.id.driver_history_list);


        LinearLayoutManager layoutManager = new LinearLayoutManager(driver_history_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        driver_history_list.setLayoutManager(layoutManager);

        // The listener's page number is ignored and the offset is the item count instead. For
        // example, after two pages the request asks for 10 items from offset 20. A count of 0
        // sends nothing, leaving the first load to onCreate.
        driver_history_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                int totalItemCount = getTotalItemCount();

                if (totalItemCount > 0) {
                    getList(totalItemCount);
                }
            }
        });

        driver_history_list.setAdapter(adapter);
    }

    private void getList(int totalItem) {
        AppLogger.i(TAG, "Total Item : " + totalItem);
        ServiceManager.INSTANCE.getDriverHistoryListing(DriverHistoryApp.this, TOTAL_ITEM_PER_REQ + "", totalItem
                + "", new CallBack<DriverHistoryResponse>() {
            @Override
            public void onLoadingStarted() {
                // Only the first page shows the blocking progress dialog. onLoadingEnd hides it in
                // every case.
                if (totalItem == 0) {
                    DialogUtils.showApiProgress(ResourceManager
                            .loadString(DriverHistoryApp.this, R.string.loading_message));
                }
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(DriverHistoryResponse response, String message) {
                // An empty list marks the first page: it chooses between the empty view and the
                // list, then goes through setAdapter. Later pages only append and refresh.
                if (listData.size() == 0) {
                    listData.addAll(response.result);
                    if (response.result.size() == 0) {
                        showNoOrder();
                    } else {
                        hideNoOrder();
                    }
                    setAdapter();
                } else {
                    listData.addAll(response.result);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(DriverHistoryResponse response, String message, String tag) {

            }

            @Override
            public void onError(int code, String message) {
                showLoadError(message);
            }

        });
    }

    private void showLoadError(String message) {
        // The empty view replaces the list only when nothing has loaded, so a failed later page
        // keeps the rows already shown.
        if (listData.size() == 0) {
            showNoOrder();
        }
        if (message != null) {
            Toast.makeText(DriverHistoryApp.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showNoOrder() {
        no_content_view.setVisibility(View.VISIBLE);
        driver_history_list.setVisibility(View.GONE);
    }

    private void hideNoOrder() {
        no_content_view.setVisibility(View.GONE);
        driver_history_list.setVisibility(View.VISIBLE);
    }


    private void setAdapter() {
        // A new adapter is created and attached only when none exists or none is attached to the
        // RecyclerView. Otherwise the existing adapter is refreshed over the same list.
        if (adapter == null) {
            adapter = new DriverHistoryAdapter(DriverHistoryApp.this, listData);
            driver_history_list.setAdapter(adapter);
        } else {
            if (driver_history_list.getAdapter() == null) {
                adapter = new DriverHistoryAdapter(DriverHistoryApp.this, listData);
                driver_history_list.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
