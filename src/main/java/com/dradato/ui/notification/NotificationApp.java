/*
 * Shows the signed-in user's notifications as a paged, vertically scrolling list and opens the
 * related order screen when one is tapped. onCreate wires the swipe layout, an endless-scroll
 * listener and an item-click listener, then requests the first page. getList fetches pages of ten
 * by offset, and onSuccess appends them to notificationList, which backs the adapter. A swipe or
 * the refresh icon bumps listGeneration, empties the list and fetches again from offset zero; each
 * response is dropped unless the generation it captured still matches. click picks the target
 * activity and its extras from the stored user's type.
 */
package com.dradato.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dradato.R;
import com.dradato.constants.UserType;
import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.NotificationResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.notification.adapter.NotificationAdapter;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.seller.SellerOrderDetailApp;
import com.dradato.ui.user.OrderDetailApp;
import com.dradato.ui.utils.EndlessScrollListener;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for showing List of Notification.
 *
 */

public class NotificationApp extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    //------------------------- Class Object Declaration ---------------------------//
    private final String TAG = NotificationApp.class.getSimpleName();

    //------------------------- Layout Object Declaration ---------------------------//
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Created by setAdapter on the first successful page and null until then, which is why both
     * reset paths check it before notifying.
     */
    private NotificationAdapter notificationAdapter;
    private RecyclerView notification_list;
    private View no_content_view;

    //------------------------- Instance Object Declaration ---------------------------//
    private ArrayList<NotificationResponse.Result> notificationList;
    //------------------------- Final fields ---------------------------//
    private final int TOTAL_ITEM_PER_REQ = 10;
    /**
     * Counter bumped on every reset of the list; getList captures it per request so that a page
     * answered after a reset is discarded instead of being appended to the new list.
     */
    private int listGeneration;

    /**
     * Icon whose click resets the list and replaces the endless-scroll listener; see
     * attachRefresh.
     */
    private ImageView refresh_icon;

    /**
     * Override method for activity initialization.
     * @param savedInstanceState parameter
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ResourceManager.loadString(this,R.string.title_notifications));

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setRefreshing(false);
        swipe_refresh.setOnRefreshListener(this);
        notification_list = (RecyclerView) findViewById(R.id.notification_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(notification_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notification_list.setLayoutManager(layoutManager);

        // The item count the listener reports becomes the server offset: with 20 rows shown, the
        // next request asks for 10 items from offset 20.
        notification_list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                int currentItem = getTotalItemCount();
                getList(currentItem, false);
            }
        });

        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row positions index straight into notificationList, the list the adapter draws,
                // so the tapped row maps to the same entry.
                click(notificationList.get(position));
            }
        });
        notification_list.addOnItemTouchListener(recyclerItemClickListener);

        no_content_view = findViewById(R.id.no_content_view);

        // Must exist before the first getList, since the callbacks append to it and the click
        // listener reads from it.
        notificationList = new ArrayList<>();
        AppController.setCurrentActivity(this);
        // First page at offset 0 and not from a swipe, so onLoadingStarted shows the blocking
        // progress dialog.
        getList(0, false);
        attachRefresh(layoutManager);
    }

    /**
     * Method is used for move to details page with the help of particular passed notification object.
     * @param notification parameter
     */
    private void click(final NotificationResponse.Result notification) {
        if (notification != null) {
            String orderId = notification.getOrderId();
            // Default target, used only for drivers; the other handled types replace it with their
            // own detail screen, which takes the id under orderId rather than order_id.
            Intent intent = new Intent(this, OrderActivity.class);
            intent.putExtra("order_id", orderId);
            User user = LocalPreferences.getUser(this);
            // USER, COMPANY_ADMIN and COMPANY_MANAGER all go to OrderDetailApp; a type matching
            // none of the branches opens nothing.
            if (user.getUserType().equals(UserType.USER.toString()) || user.getUserType().equals(UserType.COMPANY_ADMIN.toString()) || user.getUserType().equals(UserType.COMPANY_MANAGER.toString())) {
                intent = new Intent(this, OrderDetailApp.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            } else if (user.getUserType().equals(UserType.DRIVER.toString())) {
                // Drivers are sent on only while the stored IS_DRIVER_SERVICE flag is true;
                // otherwise the service-off alert is shown instead.
                if (LocalPreferences.getBoolean(this, "IS_DRIVER_SERVICE")) {
                    // Marks the order as the driver's own when the notification's driver id equals
                    // the signed-in user's id, else as upcoming; only the extra's key differs, and
                    // its value is empty.
                    if (user.getUserID().equals(notification.getDriverId())) {
                        intent.putExtra("driver_order", "");
                    } else {
                        intent.putExtra("driver_upcoming", "");
                    }
                    startActivity(intent);
                } else {
                    DialogUtils.showResponseAlert(ResourceManager.loadString(NotificationApp.this, R.string.service_off_msg), ResourceManager.loadString(NotificationApp.this, R.string.okay_txt), null, null, null);
                }
            } else if (user.getUserType().equals(UserType.SELLER.toString())) {
                intent = new Intent(this, SellerOrderDetailApp.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        } else {
            AppLogger.i(TAG, "Getting null notification object");
        }
    }

    /**
     * Method is used for refresh action implementation on list
     * @param layoutManager parameter
     */
    private void attachRefresh(final LinearLayoutManager layoutManager) {
        refresh_icon = (ImageView) findViewById(R.id.refresh_icon);
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old scroll listeners are removed first so none of them can request a page while
                // the list is being emptied.
                notification_list.clearOnScrollListeners();
                // Invalidates any request still in flight; its onSuccess will see a stale
                // generation and return.
                listGeneration++;
                notificationList.clear();
                if (notificationAdapter != null)
                    notificationAdapter.notifyDataSetChanged();
                getList(0, false);
                // A fresh listener starts with clean paging state, and its currentItem > 0 check
                // stops an empty list from sending a second offset-0 request alongside the one
                // just issued.
                notification_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page) {
                        int currentItem = getTotalItemCount();
                        if (currentItem > 0)
                            getList(currentItem, false);
                    }
                });
            }
        });
    }

    /**
     * Method is used for show error layout when no data is comes from server side
     */
    private void showNoOrder() {
        no_content_view.setVisibility(View.VISIBLE);
        notification_list.setVisibility(View.GONE);
    }

    /**
     * Method is used for hide error layout and show the list
     */
    private void hideNoOrder() {
        no_content_view.setVisibility(View.GONE);
        notification_list.setVisibility(View.VISIBLE);
    }

    /**
     * Method is used for set notification list adapter
     */
    private void setAdapter() {
        // Covers three cases: no adapter yet, an adapter the RecyclerView no longer has, or an
        // attached adapter that only needs a redraw. The first two build a new adapter over the
        // same notificationList.
        if (notificationAdapter == null) {
            notificationAdapter = new NotificationAdapter(this, notificationList);
            notification_list.setAdapter(notificationAdapter);
        } else if (notification_list.getAdapter() == null) {
            notificationAdapter = new NotificationAdapter(this, notificationList);
            notification_list.setAdapter(notificationAdapter);
        } else {
            notificationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method is used for notification list data from server
     * @param totalItem parameter
     * @param isRefreshing whether the request comes from swipe refresh
     */
    private void getList(final int totalItem, final boolean isRefreshing) {
        AppLogger.i(TAG, "Total Item : " + totalItem);
        // Captured now and compared in onSuccess; see listGeneration.
        final int generation = listGeneration;
        // Page size and offset go out as strings, so successive pages ask for 10 items at offsets
        // 0, 10, 20 and so on.
        ServiceManager.INSTANCE.userNotification(NotificationApp.this, TOTAL_ITEM_PER_REQ + "", "" + totalItem, new CallBack<List<NotificationResponse.Result>>() {
            @Override
            public void onLoadingStarted() {
                // The blocking dialog appears only for the first page of a non-swipe load; paging
                // and swipe refresh show no dialog.
                if (totalItem == 0 && !isRefreshing)
                    DialogUtils.showApiProgress(ResourceManager.loadString(NotificationApp.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                if (isRefreshing)
                    swipe_refresh.setRefreshing(false);
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(List<NotificationResponse.Result> list, String msg) {
                if (isRefreshing)
                    swipe_refresh.setRefreshing(false);
                // The response predates the last reset, and dropping it keeps old pages out of the
                // new list.
                if (generation != listGeneration)
                    return;
                // An empty list means this is the first page of the current generation: show the
                // no-content view if the server returned nothing, else the list, then attach or
                // redraw the adapter. Later pages only append, and the adapter is non-null there
                // because a non-empty list can only come from a first page that ran setAdapter.
                if (notificationList.size() == 0) {
                    notificationList.addAll(list);
                    if (list.size() == 0) {
                        showNoOrder();
                    } else{
                        hideNoOrder();
                    }
                    setAdapter();
                } else {
                    notificationList.addAll(list);
                    notificationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(List<NotificationResponse.Result> list, String errorMsg, String serverError) {
                // Error responses stop the swipe spinner but leave the list and views as they are.
                if (isRefreshing)
                    swipe_refresh.setRefreshing(false);
            }

            @Override
            public void onError(int httpCode, String serverError) {
                if (isRefreshing)
                    swipe_refresh.setRefreshing(false);
                // Only a failed first page raises the alert, and a failed later page keeps the
                // rows already shown. Retry repeats offset 0 without the swipe flag, and Back
                // leaves the screen.
                if (totalItem == 0)
                    DialogUtils.showResponseAlert(serverError, ResourceManager.loadString(NotificationApp.this, R.string.retry_txt), ResourceManager.loadString(NotificationApp.this, R.string.back_txt), null, new DialogUtils.AlertCallback() {
                        @Override
                        public void onPositive() {
                            getList(0,false);
                        }

                        @Override
                        public void onNegative() {
                            onBackPressed();
                        }

                        @Override
                        public void onNeutral() {

                        }
                    });
            }
        });
    }

    /**
     * Override method for refresh action.
     */
    @Override
    public void onRefresh() {
        // Performs the same reset as the refresh icon, but passes isRefreshing as true so the
        // callbacks stop the swipe spinner and skip the progress dialog. The existing scroll
        // listener is kept.
        listGeneration++;
        notificationList.clear();
        if (notificationAdapter != null)
            notificationAdapter.notifyDataSetChanged();
        getList(0, true);
    }

    /**
     * Override method for set click action on tool bar.
     * @param item selected menu item
     * @return result of the default handling
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as back, and the event is still passed to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
