/*
 * Shows the orders the user has received as a paged, pull-to-refresh list backed by one ArrayList
 * that lives as long as the fragment. getList requests pages of ten from the server, appending
 * them or, for the first page, choosing between the list and the empty view. A refresh from the
 * icon, the swipe gesture or a local broadcast clears the list, bumps a generation counter that
 * drops late pages, and reloads from the start. Clicking an unseen order marks it seen in the
 * adapter, on the server and in the parent OrderScreen's badge before opening the order.
 */
package com.dradato.ui.home.fragments;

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
import com.dradato.constants.OrderStatus;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.UserOrderResponse;
import com.dradato.ui.home.adapter.ReceiveOrderAdapter;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.utils.EndlessScrollListener;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;

public class ReceiveOrderScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = ReceiveOrderScreen.class.getSimpleName();

    private Context context;
    private RecyclerView receive_order_list;

    /**
     * Page size sent with every list request.
     */
    private final int TOTAL_ITEM_PER_REQ = 10;
    /**
     * Incremented on each refresh; getList captures it so responses to requests made before the
     * latest refresh can be recognised and dropped.
     */
    private int listGeneration;

    private ArrayList<UserOrderResponse.Result> orderList;

    private ReceiveOrderAdapter receiveOrderAdapter;

    private SwipeRefreshLayout swipe_refresh;
    private TextView no_content_view;
    private ImageView refresh_icon;

    /**
     * Static, so all instances share it; getInstance sets it, and click and getList write the
     * received badge through it.
     */
    private static OrderScreen orderScreen;

    public static ReceiveOrderScreen getInstance(OrderScreen orderScreen) {
        ReceiveOrderScreen.orderScreen = orderScreen;
        return new ReceiveOrderScreen();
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
        // Created once per fragment instance, so the rows survive when the pager destroys and
        // recreates only the view; onCreateView then requests the first page only if nothing is
        // loaded yet.
        orderList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.receive_order_screen, container, false);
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
        no_content_view = (TextView) view.findViewById(R.id.no_content_view);
        receive_order_list = (RecyclerView) view.findViewById(R.id.receive_order_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(receive_order_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        receive_order_list.setLayoutManager(layoutManager);
        // The listener's item count is used as the offset of the next page; this first listener
        // requests even when the count is 0.
        receive_order_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                int totalItem = getTotalItemCount();
                getList(totalItem);
            }
        });

        RecyclerItemClickListener listner = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes orderList directly, which holds as long as the adapter
                // shows orderList in the same order.
                click(orderList.get(position), position);
            }
        });
        receive_order_list.addOnItemTouchListener(listner);

        // On a recreated view, setAdapter attaches a new adapter over the existing orderList.
        setAdapter();
        attachRefresh(view, layoutManager);
    }

    private void attachRefresh(View view, final LinearLayoutManager linearLayoutManager) {
        refresh_icon = view.findViewById(R.id.refresh_icon);
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On refresh we no need to scroll
                receive_order_list.setOnScrollListener(null);
                // The generation is bumped before the list is cleared so any page still in flight
                // is dropped; e.g. a page at offset 10 requested at generation 0 returns after a
                // refresh made it 1 and is ignored instead of landing ahead of the new first page.
                listGeneration++;
                orderList.clear();
                receiveOrderAdapter.notifyDataSetChanged();
                getList(0);
                //Now now attaching scroll view
                receive_order_list.setOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int page) {
                        int totalItem = getTotalItemCount();
                        if (totalItem > 0) {
                            getList(totalItem);
                        }
                    }
                });
            }
        });
    }

    private void click(UserOrderResponse.Result result, int position) {
        // Auto-cancelled orders only show a dialog: nothing is marked seen and the order screen is
        // not opened.
        if (result.getStatus().equals(OrderStatus.ORDER_AUTO_CANCEL.toString())) {
            DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.order_auto_cancel), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            return;
        }
        // For an unseen order the badge drops by one but never below zero (3 becomes 2, 0 stays
        // 0), the row is marked seen in the adapter and the server is told.
        if (!result.getSeen()) {
            if (orderScreen.getReceiveCount() > 0) {
                orderScreen.setReceiveCount(orderScreen.getReceiveCount() - 1);
            }
            receiveOrderAdapter.makeOrderSeen(position);
            makeStatusSeen(result);
        }
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("order_id", result.getOrderId());
        intent.putExtra("user_receive", true);
        context.startActivity(intent);
    }

    private void makeStatusSeen(UserOrderResponse.Result result) {
        // Every callback is empty, so the result is not checked and a failure leaves the row seen
        // locally only.
        ServiceManager.INSTANCE.makeStatusSeen(context, result.getOrderId(), new CallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean result, String message) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onErrorResponse(Boolean errorResult, String message, String code) {

            }

            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingEnd() {

            }
        });
    }


    /**
     * Sends the page size and totalItem as strings; with 20 rows loaded a scroll request sends
     * "10" and "20", while 0 marks a first-page load.
     */
    private void getList(final int totalItem) {
        AppLogger.i(TAG, "Total Item : " + totalItem);
        final int generation = listGeneration;

        ServiceManager.INSTANCE.getUserReceiveOrderListing(context, "receive", "" + TOTAL_ITEM_PER_REQ, "" + totalItem, new CallBack<UserOrderResponse>() {
            @Override
            public void onSuccess(UserOrderResponse result, String message) {
                // The badge is updated before the generation check, so even a dropped response
                // still refreshes the unseen count.
                orderScreen.setReceiveCount(result.unseen);
                // A page asked for before the last refresh is dropped.
                if (generation != listGeneration) return;
                // An empty list means this is the first page: it decides between the empty view
                // and the list and attaches or refreshes the adapter; later pages are simply
                // appended.
                if (orderList.size() == 0) {
                    orderList.addAll(result.getResult());
                    if (result.getResult().size() == 0) {
                        showNoOrder();
                    } else {
                        hideNoOrder();
                    }
                    setAdapter();
                } else {
                    orderList.addAll(result.getResult());
                    receiveOrderAdapter.notifyDataSetChanged();
                }
            }

            // Errors are ignored; the list stays as it was and onLoadingEnd still restores the
            // icon.
            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onErrorResponse(UserOrderResponse errorResult, String message, String code) {

            }

            @Override
            public void onLoadingStarted() {
                //If loading without scroll show loading
                if (totalItem == 0)
                    refresh_icon.setVisibility(View.INVISIBLE);
                // Only first-page loads hide the refresh icon; its visibility is the busy flag
                // that onRefresh and refresh broadcasts check, so scroll loads never block a
                // refresh.
                swipe_refresh.setRefreshing(true);
            }

            @Override
            public void onLoadingEnd() {
                swipe_refresh.setRefreshing(false);
                refresh_icon.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideNoOrder() {
        no_content_view.setVisibility(View.GONE);
        receive_order_list.setVisibility(View.VISIBLE);

    }

    private void showNoOrder() {
        no_content_view.setVisibility(View.VISIBLE);
        receive_order_list.setVisibility(View.GONE);
    }

    private void setAdapter() {
        // Covers three cases: no adapter yet, an adapter left over from a destroyed view while the
        // new RecyclerView has none, and an attached adapter that only needs a notify.
        if (receiveOrderAdapter == null) {
            receiveOrderAdapter = new ReceiveOrderAdapter(context, orderList);
            receive_order_list.setAdapter(receiveOrderAdapter);
        } else if (receive_order_list.getAdapter() == null) {
            receiveOrderAdapter = new ReceiveOrderAdapter(context, orderList);
            receive_order_list.setAdapter(receiveOrderAdapter);
        } else {
            receiveOrderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first keeps a single registration when onResume runs repeatedly; since
        // only onDestroy unregisters, broadcasts still arrive while the fragment is paused.
        unRegisterReceiver();
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void registerReceiver() {
        // The filter matches intents whose action equals this class's simple name.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(TAG));
    }

    private void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    private void handleBroadcast(Intent intent) {
        AppLogger.i(TAG, "Called --> handleBroadcast(Intent intent)");

        // Getting extra string from intent
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            AppLogger.e(TAG, "Getting null intent");
            return;
        }

        try {
            // A missing action gives null, whose method call throws inside the try and is only
            // logged.
            String action = bundle.getString("action");

            if (action.equalsIgnoreCase("refresh")) {
                //Means refresh
                //On refresh we need to clean all list
                if (refresh_icon.getVisibility() == View.VISIBLE) {
                    // A refresh broadcast reuses the icon's click listener; while a first page is
                    // loading the icon is invisible and the request is dropped.
                    refresh_icon.performClick();
                } else {
                    AppLogger.i(TAG, "Ignoring refresh already refreshing");
                }
            } else if (action.equals("update_status_cancel")) {
                String orderId = bundle.getString("orderId");
                // Finds and updates the cancelled order by its id inside the adapter.
                receiveOrderAdapter.updateCancelOrder(orderId);
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while receiving broadcast", e);
        }
        AppLogger.i(TAG, "Called --> handleBroadcast(Intent intent) completed");
    }

    @Override
    public void onRefresh() {
        // The swipe gesture goes through the same click path; when busy it only logs, and the
        // pending load's onLoadingEnd stops the spinner.
        if (refresh_icon.getVisibility() == View.VISIBLE) {
            refresh_icon.performClick();
            AppLogger.i(TAG, "Refreshing");
        } else {
            AppLogger.i(TAG, "Already refreshing");
        }
    }
}
