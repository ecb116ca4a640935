/*
 * Shows the driver's upcoming orders and leaves the fetching to the UpcomingOrderManager
 * singleton. onCreate registers this fragment as the manager's callback, and onDestroy tears the
 * manager down. The manager reports back through listData, clockTick, loadingStarted and
 * loadingEnd, and clockTick turns a seconds count into a countdown label. As in the order tab, the
 * refresh icon's visibility gates every refresh path. Because there is no generation counter here,
 * a first-page response replaces the rows on screen rather than being dropped.
 */
package com.dradato.ui.driver.home.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.manager.UpcomingOrderManager;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.ui.driver.home.adapter.UpcomingOrderAdapter;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.utils.EndlessScrollListener;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;

public class DriverUpcomingScreen extends Fragment implements UpcomingOrderManager.Callback, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = DriverUpcomingScreen.class.getSimpleName();
    /**
     * Static, so every instance shares the parent set by the most recent getInstance call. It
     * receives the unseen upcoming count.
     */
    private static DriverOrderFragment orderFragment;
    private Context context;
    private View no_content_view;
    private UpcomingOrderAdapter upcomingOrderAdapter;
    private ArrayList<DriverOrderResponse.Result> orderList;
    private RecyclerView upcoming_order_list;
    private TextView last_update;
    private SwipeRefreshLayout swipe_refresh;
    private ImageView refresh_icon;

    public static DriverUpcomingScreen getInstance(DriverOrderFragment driverOrderFragment) {
        orderFragment = driverOrderFragment;
        return new DriverUpcomingScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderList = new ArrayList<>();
        // onAttach runs before onCreate, so context is already set. The manager is a single shared
        // instance, so this registration ties it to the newest fragment.
        UpcomingOrderManager.INSTANCE.init(context, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driver_upcoming_screen, container, false);
        setUpView(view);
        // Asks the manager for the first page, which arrives later through listData, and only when
        // no rows are held yet.
        if (orderList.size() == 0) {
            UpcomingOrderManager.INSTANCE.getList(0);
        }
        return view;
    }

    private void setUpView(View view) {
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setRefreshing(false);
        no_content_view = view.findViewById(R.id.no_content_view);
        last_update = (TextView) view.findViewById(R.id.last_update);
        upcoming_order_list = (RecyclerView) view.findViewById(R.id.upcoming_order_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                upcoming_order_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        upcoming_order_list.setLayoutManager(layoutManager);

        // The offset is the current item count, and a count of zero sends no request.
        upcoming_order_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                int totalItems = getTotalItemCount();
                if (totalItems > 0) {
                    UpcomingOrderManager.INSTANCE.getList(totalItems);
                }
            }
        });

        RecyclerItemClickListener listener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View views, int position) {
                // The position indexes orderList directly, which holds only because the adapter
                // wraps this same list.
                click(orderList.get(position).getOrderId(),
                        orderList.get(position).getMultipleReferenceId(),
                        orderList.get(position).getStatus());
            }
        });
        upcoming_order_list.addOnItemTouchListener(listener);
        setAdapter();
        attachRefresh(view, layoutManager);
    }

    private void click(String orderId, String multipleReferenceId, String status) {

        // When the driver-service preference is off, an alert is shown and no order screen opens.
        if (!LocalPreferences.getBoolean(context, "IS_DRIVER_SERVICE")) {
            DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.service_off_msg), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            return;
        }

        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("multipleReferenceId", multipleReferenceId);
        intent.putExtra("status", status);
        // Marks the order screen as opened from the upcoming tab.
        intent.putExtra("driver_upcoming", true);
        context.startActivity(intent);
    }

    private void attachRefresh(View view, final LinearLayoutManager layoutManager) {
        refresh_icon = (ImageView) view.findViewById(R.id.refresh_icon);
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll listener is swapped for a new one after the rows are cleared and the
                // first page requested. Unlike the order tab, no counter discards older pages
                // here, and populateData's first-page rule takes that role.
                upcoming_order_list.setOnScrollListener(null);
                orderList.clear();
                upcomingOrderAdapter.notifyDataSetChanged();

                UpcomingOrderManager.INSTANCE.getList(0);
                upcoming_order_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page) {
                        int totalItems = getTotalItemCount();
                        if (totalItems > 0) {
                            UpcomingOrderManager.INSTANCE.getList(totalItems);
                        }
                    }
                });
            }
        });
    }

    /**
     * totalItems is the value the manager reports along with the response, and 0 marks a first
     * page.
     */
    private void populateData(DriverOrderResponse response, final int totalItems) {
        try {
            // An exception from updating the parent's count is logged, and the rows are still
            // shown.
            orderFragment.setUpcomingCount(response.unseen);
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while updating upcoming count", e);
        }

        // An empty list is treated as a first page, and the empty view is toggled here.
        if (orderList.size() == 0) {
            orderList.addAll(response.getResult());
            if (response.getResult().size() == 0) {
                showNoOrder();
            } else {
                hideNoOrder();
            }
            setAdapter();
        } else {
            // A first-page response that arrives while rows are shown replaces them instead of
            // being appended. An empty first-page response shows the empty view.
            if (totalItems == 0) orderList.clear();
            // A later page is appended. With 10 rows shown and totalItems 10, a page of 10 brings
            // the list to 20.
            orderList.addAll(response.getResult());
            if (totalItems == 0 && orderList.size() == 0) showNoOrder();
            upcomingOrderAdapter.notifyDataSetChanged();
        }
    }

    private void hideNoOrder() {
        no_content_view.setVisibility(View.GONE);
        upcoming_order_list.setVisibility(View.VISIBLE);
    }

    private void showNoOrder() {
        no_content_view.setVisibility(View.VISIBLE);
        upcoming_order_list.setVisibility(View.GONE);
    }

    /**
     * A new adapter is built when none exists, or when the current RecyclerView has none, as after
     * the view is recreated. Otherwise the existing adapter is only notified.
     */
    private void setAdapter() {
        if (upcomingOrderAdapter == null) {
            upcomingOrderAdapter = new UpcomingOrderAdapter(context, orderList);
            upcoming_order_list.setAdapter(upcomingOrderAdapter);
        } else {
            if (upcoming_order_list.getAdapter() == null) {
                upcomingOrderAdapter = new UpcomingOrderAdapter(context, orderList);
                upcoming_order_list.setAdapter(upcomingOrderAdapter);
            } else {
                upcomingOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        // The manager is torn down together with the fragment that registered as its callback.
        UpcomingOrderManager.INSTANCE.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first means repeated resumes leave just one registration.
        unRegisterReceiver();
        registerReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(
                TAG));
    }

    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Only the "refresh" action is handled here, and other actions fall through with just the log
     * lines. A missing action is caught and logged.
     */
    private void handleBroadcast(Intent intent) {
        AppLogger.i(TAG, "Called --> handleBroadcast(Intent intent)");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            AppLogger.e(TAG, "Getting null intent");
            return;
        }

        try {
            String action = extras.getString("action");
            if (action.equalsIgnoreCase("refresh")) {
                if (refresh_icon.getVisibility() == View.VISIBLE) {
                    refresh_icon.performClick();
                } else {
                    AppLogger.i(TAG, "Ignoring refresh already refreshing");
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while receiving broadcast", e);
        }
        AppLogger.i(TAG, "Called --> handleBroadcast(Intent intent) completed");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    @Override
    public void listData(DriverOrderResponse response, int totalItems) {
        populateData(response, totalItems);
    }

    @Override
    public void clockTick(long seconds) {
        // The label is built from the seconds count exactly as the manager supplies it.
        last_update.setText("Refreshing in " + seconds + " seconds");
        AppLogger.i(TAG, "Refreshing in " + seconds + " seconds");
    }

    @Override
    public void loadingStarted() {
        // Unlike the order tab, the icon is hidden for every load, so any refresh request that
        // arrives during any load is ignored.
        last_update.setVisibility(View.INVISIBLE);
        refresh_icon.setVisibility(View.INVISIBLE);
        swipe_refresh.setRefreshing(true);
    }

    @Override
    public void loadingEnd() {
        last_update.setVisibility(View.VISIBLE);
        refresh_icon.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A swipe is ignored while the icon is hidden, which is whenever the manager reports a
        // load in progress.
        if (refresh_icon.getVisibility() == View.VISIBLE) {
            refresh_icon.performClick();
            AppLogger.i(TAG, "Refreshing");
        } else {
            AppLogger.i(TAG, "Already refreshing");
        }
    }
}
