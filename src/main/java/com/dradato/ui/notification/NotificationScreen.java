/*
 * Fragment version of the notification list: it inflates the same layout, pages notifications from
 * the server ten at a time by offset into notificationList, and opens OrderActivity for a tapped
 * entry. onAttach stores the context that every later call uses, and onCreateView builds the list
 * and fetches the first page. A reset from the refresh icon, or from a swipe forwarded to that
 * icon, bumps listGeneration, empties the list and starts again at offset zero. Responses from an
 * earlier generation are ignored.
 */
package com.dradato.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.constants.UserType;
import com.dradato.dao.User;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.NotificationResponse;
import com.dradato.ui.notification.adapter.NotificationAdapter;
import com.dradato.ui.order.OrderActivity;
import com.dradato.ui.utils.EndlessScrollListener;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing List of Notification.
 *
 */

public class NotificationScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    //------------------------- Class Object Declaration ---------------------------//
    public static NotificationScreen getInstance() {
        // Each call returns a new fragment with no arguments; all setup happens in onCreateView.
        return new NotificationScreen();
    }

    private final String TAG = NotificationScreen.class.getSimpleName();
    //------------------------- Layout Object Declaration ---------------------------//
    private SwipeRefreshLayout swipe_refresh;
    private NotificationAdapter notificationAdapter;
    private RecyclerView notification_list;
    private TextView no_content_view;
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready for setUpView, the adapter,
     * the click handler and every request.
     */
    private Context context;

    //------------------------- Instance Object Declaration ---------------------------//
    private ArrayList<NotificationResponse.Result> notificationList;
    //------------------------- Final fields ---------------------------//
    private final int TOTAL_ITEM_PER_REQ = 10;

    private ImageView refresh_icon;
    /**
     * Reset counter; getList captures it so that a page arriving after a reset is discarded rather
     * than appended.
     */
    private int listGeneration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_notification_app, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setRefreshing(false);
        notification_list = (RecyclerView) view.findViewById(R.id.notification_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(notification_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notification_list.setLayoutManager(layoutManager);
        // Requests the next page at an offset equal to the item count the listener reports; with
        // 10 rows shown, the next call asks for 10 more from offset 10.
        notification_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                int currentItem = getTotalItemCount();
                getList(currentItem);
            }
        });

        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row positions index directly into notificationList, the adapter's backing list.
                click(notificationList.get(position));
            }
        });
        notification_list.addOnItemTouchListener(recyclerItemClickListener);

        no_content_view = (TextView) view.findViewById(R.id.no_content_view);

        // Created before the first request, since the callbacks append to it and clicks read from
        // it.
        notificationList = new ArrayList<>();
        getList(0);
        attachRefresh(view, layoutManager);
    }

    /**
     * Method is used for move to details page with the help of particular passed notification object.
     * @param notification parameter
     */
    private void click(final NotificationResponse.Result notification) {
        if (notification != null) {
            String orderId = notification.getOrderId();
            // Every user type opens OrderActivity with order_id; only the marker extra differs,
            // and types other than USER and DRIVER get none.
            Intent intent = new Intent(context, OrderActivity.class);
            intent.putExtra("order_id", orderId);
            User user = LocalPreferences.getUser(context);
            if (user.getUserType().equals(UserType.USER.toString())) {
                // A user who owns the order gets user_sent and anyone else gets user_receive;
                // drivers get driver_order for their own order and driver_upcoming otherwise.
                if (user.getUserID().equals(notification.getOwnerId())) {
                    intent.putExtra("user_sent", "");
                } else {
                    intent.putExtra("user_receive", "");
                }
            } else if (user.getUserType().equals(UserType.DRIVER.toString())) {
                if (user.getUserID().equals(notification.getDriverId())) {
                    intent.putExtra("driver_order", "");
                } else {
                    intent.putExtra("driver_upcoming", "");
                }
            }
            startActivity(intent);
        } else {
            AppLogger.i(TAG, "Getting null notification object");
        }
    }

    /**
     * Method is used for refresh action implementation on list
     * @param view parameter
     * @param layoutManager parameter
     */
    private void attachRefresh(View view, final LinearLayoutManager layoutManager) {
        refresh_icon = (ImageView) view.findViewById(R.id.refresh_icon);
        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching the old listener first keeps it from requesting a page while the list
                // is cleared.
                notification_list.setOnScrollListener(null);
                listGeneration++;
                notificationList.clear();
                if (notificationAdapter != null)
                    notificationAdapter.notifyDataSetChanged();
                getList(0);
                // The new listener's currentItem > 0 check prevents a duplicate offset-0 request
                // while the list is still empty.
                notification_list.setOnScrollListener(new EndlessScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page) {
                        int currentItem = getTotalItemCount();
                        if (currentItem > 0)
                            getList(currentItem);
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
        // Builds the adapter on first use or when the RecyclerView has none attached; otherwise it
        // only redraws.
        if (notificationAdapter == null) {
            notificationAdapter = new NotificationAdapter(context, notificationList);
            notification_list.setAdapter(notificationAdapter);
        } else if (notification_list.getAdapter() == null) {
            notificationAdapter = new NotificationAdapter(context, notificationList);
            notification_list.setAdapter(notificationAdapter);
        } else {
            notificationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method is used for notification list data from server
     * @param totalItem parameter
     */
    private void getList(final int totalItem) {
        AppLogger.i(TAG, "Total Item : " + totalItem);
        // Compared in onSuccess against the current value; a mismatch means the list was reset in
        // the meantime.
        final int generation = listGeneration;
        ServiceManager.INSTANCE.userNotification(context, TOTAL_ITEM_PER_REQ + "", "" + totalItem, new CallBack<List<NotificationResponse.Result>>() {
            @Override
            public void onLoadingStarted() {
                // The swipe spinner shows for every request, paging included, and onLoadingEnd
                // turns it off.
                swipe_refresh.setRefreshing(true);
            }

            @Override
            public void onLoadingEnd() {
                swipe_refresh.setRefreshing(false);
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(List<NotificationResponse.Result> list, String msg) {
                // The response predates the last reset, so it is ignored.
                if (generation != listGeneration)
                    return;
                // First page of this generation: show the no-content view when the server returned
                // nothing, else the list, and attach the adapter. Later pages only append, and the
                // adapter already exists because a non-empty list implies setAdapter ran.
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

            // Error responses leave the list and views unchanged.
            @Override
            public void onErrorResponse(List<NotificationResponse.Result> list, String errorMsg, String serverError) {
            }

            @Override
            public void onError(int httpCode, String serverError) {
                // Only a failed first page shows the alert. Retry repeats offset 0, and Back does
                // nothing further here, so the screen stays in place.
                if (totalItem == 0)
                    DialogUtils.showResponseAlert(serverError, ResourceManager.loadString(context, R.string.retry_txt), ResourceManager.loadString(context, R.string.back_txt), null, new DialogUtils.AlertCallback() {
                        @Override
                        public void onPositive() {
                            getList(0);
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

    /**
     * Override method for refresh action.
     */
    @Override
    public void onRefresh() {
        // A swipe is forwarded to the refresh icon's click handler, so both paths share one reset.
        // If the icon is not visible, nothing is reloaded and only a log line is written.
        if (refresh_icon.getVisibility() == View.VISIBLE) {
            refresh_icon.performClick();
            AppLogger.i(TAG, "Refreshing");
        } else {
            AppLogger.i(TAG, "Already refreshing");
        }
    }
}
