/*
 * Shows the driver's orders as a list that pages in ten at a time from ServiceManager, using the
 * number of rows already loaded as the offset of the next request. The refresh icon, the swipe
 * gesture and a local broadcast whose action is "refresh" all trigger a refresh by clicking the
 * icon. The icon's visibility also acts as an idle flag, because it is hidden while a first page
 * loads. listGeneration is bumped on every refresh, and any response requested before the bump is
 * dropped, so old pages never land in the new list. Tapping a row opens OrderActivity, but only
 * while the driver-service preference is on.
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
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.ui.driver.home.adapter.DriverOrderAdapter;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.utils.EndlessScrollListener;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;

public class DriverOrderScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves as both the log tag and the broadcast action the receiver filters on, so senders must
     * use this exact string as the action.
     */
    public static final String TAG = DriverOrderScreen.class.getSimpleName();
    /**
     * Sent as the page size, while the offset is the count of rows already loaded: with 20 rows
     * shown, the next request asks for "10" rows from offset "20".
     */
    private final int TOTAL_ITEMS_PER_REQ = 10;
    private Context context;
    private View no_content_view;
    private DriverOrderAdapter driverOrderAdapter;
    private ArrayList<DriverOrderResponse.Result> orderList;
    private RecyclerView order_driver_list;
    private SwipeRefreshLayout swipe_refresh;
    private ImageView refresh_icon;
    /**
     * getList captures this value when it issues a request, and onSuccess ignores the response if
     * a refresh has bumped the value since.
     */
    private int listGeneration;
    /**
     * Static, so every instance shares the parent set by the most recent getInstance call. It
     * receives the unseen count after each successful page.
     */
    private static DriverOrderFragment orderFragment;

    /**
     * The parent is stored before the fragment is created, because the new instance reads it only
     * through the static field.
     */
    public static DriverOrderScreen getInstance(DriverOrderFragment driverOrderFragment) {
        orderFragment = driverOrderFragment;
        return new DriverOrderScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once per fragment instance, not per view. A view that is rebuilt
        // keeps the loaded rows and skips the initial fetch below.
        orderList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_driver_screen, container, false);
        setUpView(view);
        if (orderList.size() == 0) {
            getList(0);
        }
        return view;
    }

    private void setUpView(View view) {
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setRefreshing(false);
        no_content_view = view.findViewById(R.id.no_content_view);
        order_driver_list = (RecyclerView) view.findViewById(R.id.order_driver_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                order_driver_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        order_driver_list.setLayoutManager(layoutManager);

        // The page argument is ignored, and the offset comes from getTotalItemCount() instead. A
        // count of zero sends no request, so scrolling an empty list never fetches.
        order_driver_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                int totalItems = getTotalItemCount();
                if (totalItems > 0) {
                    getList(totalItems);
                }
            }
        });

        RecyclerItemClickListener listener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View views, int position) {
                // The position indexes orderList directly, which holds only because the adapter is
                // built on this same list.
                click(orderList.get(position).getOrderId(),
                        orderList.get(position).getMultipleReferenceId(),
                        orderList.get(position).getStatus());
            }
        });

        order_driver_list.addOnItemTouchListener(listener);
        setAdapter();
        attachRefresh(view, layoutManager);
    }

    private void click(String orderId, String multipleReferenceId, String status) {

        // When the driver-service preference is false, an alert is shown and no order screen
        // opens.
        if (!LocalPreferences.getBoolean(context, "IS_DRIVER_SERVICE")) {
            DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.service_off_msg), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            return;
        }
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("multipleReferenceId", multipleReferenceId);
        intent.putExtra("status", status);
        // Marks the order screen as opened from this tab. The upcoming tab passes
        // "driver_upcoming" instead.
        intent.putExtra("driver_order", true);
        context.startActivity(intent);
    }

    private void attachRefresh(View view, final LinearLayoutManager layoutManager) {
        refresh_icon = (ImageView) view.findViewById(R.id.refresh_icon);
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of steps matters. The old scroll listener is detached and the
                // generation bumped so in-flight pages are discarded. Then the rows are cleared
                // and the adapter notified, the first page is requested, and only after that is a
                // new scroll listener attached.
                order_driver_list.setOnScrollListener(null);
                listGeneration++;
                orderList.clear();
                driverOrderAdapter.notifyDataSetChanged();
                getList(0);
                order_driver_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page) {
                        int totalItems = getTotalItemCount();
                        if (totalItems > 0) {
                            getList(totalItems);
                        }
                    }
                });

            }
        });
    }

    /**
     * totalItems is the offset, and 0 means a first-page load. The value is sent as text along
     * with the page size.
     */
    private void getList(final int totalItems) {

        AppLogger.i(TAG, "Total Items " + totalItems);
        final int generation = listGeneration;
        ServiceManager.INSTANCE.getDriverOrderListing(context, String.valueOf(TOTAL_ITEMS_PER_REQ), "" + totalItems, new CallBack<DriverOrderResponse>() {
            @Override
            public void onLoadingStarted() {
                // Only first-page loads hide the icon. Refresh requests are therefore ignored
                // while a first page loads, but they are still accepted while a later page loads.
                if (totalItems == 0) refresh_icon.setVisibility(View.INVISIBLE);
                swipe_refresh.setRefreshing(true);
            }

            @Override
            public void onLoadingEnd() {
                refresh_icon.setVisibility(View.VISIBLE);
                swipe_refresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(DriverOrderResponse response, String message) {
                // Drops a page whose request was made before the last refresh.
                if (generation != listGeneration) return;

                // Any exception from updating the parent's count is swallowed, so the rows are
                // still shown.
                try {
                    orderFragment.setOrderCount(response.unseen);
                } catch (Exception e) {
                }

                // An empty list means this is the first page. That branch toggles the empty view
                // and attaches the adapter if needed. Any later page is appended, and an empty
                // later page changes nothing.
                if (orderList.size() == 0) {
                    orderList.addAll(response.getResult());
                    if (response.getResult().size() == 0) {
                        showNoOrder();
                    } else {
                        hideNoOrder();
                    }

                    setAdapter();
                } else {
                    orderList.addAll(response.getResult());
                    driverOrderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(DriverOrderResponse response, String message, String subCode) {

            }

            @Override
            public void onError(int code, String message) {
                // A failed request keeps the rows already shown, and it shows the empty view only
                // when nothing has loaded.
                if (orderList.size() == 0) {
                    showNoOrder();
                }
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showNoOrder() {
        no_content_view.setVisibility(View.VISIBLE);
        order_driver_list.setVisibility(View.GONE);
    }

    private void hideNoOrder() {
        no_content_view.setVisibility(View.GONE);
        order_driver_list.setVisibility(View.VISIBLE);
    }

    /**
     * A new adapter is built when none exists, or when the current RecyclerView has none, as after
     * the view is recreated. Otherwise the existing adapter is only notified. Each adapter built
     * here wraps the same orderList.
     */
    private void setAdapter() {
        if (driverOrderAdapter == null) {
            driverOrderAdapter = new DriverOrderAdapter(context, orderList);
            order_driver_list.setAdapter(driverOrderAdapter);
        } else {
            if (order_driver_list.getAdapter() == null) {
                driverOrderAdapter = new DriverOrderAdapter(context, orderList);
                order_driver_list.setAdapter(driverOrderAdapter);
            } else {
                driverOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    // Unregistering first means repeated resumes leave just one registration.
    unRegisterReceiver();
    registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver stays registered while the fragment is paused and is removed only here.
        unRegisterReceiver();
    }

    private void registerReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(
                TAG));
    }

    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * The "action" extra chooses what to do. "refresh" (matched without regard to case) clicks the
     * icon when it is visible. "update_status_cancel" and "update_status_delivered" pass the
     * "orderId" extra to the adapter. A missing action throws inside the try block and is only
     * logged.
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
            } else if (action.equals("update_status_cancel")) {
                String orderId = extras.getString("orderId");
                driverOrderAdapter.updateCancelOrder(orderId);
            } else if (action.equals("update_status_delivered")) {
                String orderId = extras.getString("orderId");
                driverOrderAdapter.updateDeliveredOrder(orderId);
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
    public void onRefresh() {
        // A swipe takes the same path as the icon, and it is ignored while a first page is
        // loading.
        if (refresh_icon.getVisibility() == View.VISIBLE) {
            refresh_icon.performClick();
            AppLogger.i(TAG, "Refreshing");
        } else {
            AppLogger.i(TAG, "Already refreshing");
        }
    }
}
