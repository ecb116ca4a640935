/*
 * Loads the seller's dashboard through ServiceManager, saves the shop id and shop-created flag to
 * LocalPreferences, and then fills the status line, the five figures and a list of review tiles.
 * onCreateView binds the views and starts a load that shows a modal progress dialog.
 * Pull-to-refresh and the "refresh" broadcast start a load that uses the swipe spinner instead.
 * The receiver is registered in onCreate and removed in onDestroy through the context kept in
 * onAttach, so that context must be set before either call. Results that arrive after the view is
 * gone still update the preferences but skip the views.
 */
package com.dradato.ui.seller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.SellerDashboard;
import com.dradato.utils.AppLogger;
import com.dradato.utils.ConfigUtils;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * The seller's dashboard. It loads seller_dashboard, stores the seller's SHOP_ID and
 * IS_SHOP_CREATED for the other seller screens, shows the shop state, the order and revenue
 * figures and the latest reviews, and opens the shop form and the full review list. TAG is also
 * the local broadcast action CreateShopScreen sends with "action" = "refresh" after a save.
 */
public class SellerDashboardScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * SellerHomeApp also uses this as the fragment tag, and its back handling looks the dashboard
     * up by it.
     */
    public static final String TAG = SellerDashboardScreen.class.getSimpleName();
    /**
     * Set in onAttach, which runs before onCreate needs it for the broadcast registration. Every
     * load callback and Intent uses it as well.
     */
    private Context context;
    /**
     * Stays null until onCreateView runs, and the receiver can fire before that, so both the
     * receiver and onLoadingEnd check it for null.
     */
    private SwipeRefreshLayout ptr_seller_dash;
    private TextView shop_status, today_orders, total_orders, today_revenue, admin_owed, total_feedbacks, no_reviews;
    private Button shop_btn;
    private LinearLayout review_lay;

    /**
     * Lives from onCreate to onDestroy, which can be longer than the view does.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Arrives while the shop form is closing, so the pull-to-refresh spinner shows the
            // reload rather than a progress dialog on the closing activity.
            if ("refresh".equals(intent.getStringExtra("action")) && ptr_seller_dash != null) {
                ptr_seller_dash.setRefreshing(true);
                // Passing true keeps the modal dialog hidden, because the spinner set just above
                // already shows that a load is running.
                getData(true);
            }
        }
    };

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public SellerDashboardScreen() {
    }

    /**
     * Returns a new fragment with no arguments on each call.
     */
    public static SellerDashboardScreen getInstance() {
        return new SellerDashboardScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens only for intents whose action equals TAG, and the unregister in onDestroy pairs
        // with this call.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(TAG));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that onCreate registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot is needed because the fragment manager adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.seller_dashboard_screen, container, false);
        ptr_seller_dash = (SwipeRefreshLayout) view.findViewById(R.id.ptr_seller_dash);
        ptr_seller_dash.setOnRefreshListener(this);
        shop_status = (TextView) view.findViewById(R.id.dash_shop_status);
        shop_btn = (Button) view.findViewById(R.id.dash_shop_btn);
        today_orders = (TextView) view.findViewById(R.id.dash_today_orders);
        total_orders = (TextView) view.findViewById(R.id.dash_total_orders);
        today_revenue = (TextView) view.findViewById(R.id.dash_today_revenue);
        admin_owed = (TextView) view.findViewById(R.id.dash_admin_owed);
        total_feedbacks = (TextView) view.findViewById(R.id.dash_total_feedbacks);
        review_lay = (LinearLayout) view.findViewById(R.id.dash_review_lay);
        no_reviews = (TextView) view.findViewById(R.id.dash_no_reviews);
        view.findViewById(R.id.dash_view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full review list with no extras.
                startActivity(new Intent(context, ViewAllReviewsApp.class));
            }
        });
        shop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SellerCreateShopApp adds its form only when both extras are present.
                Intent intent = new Intent(context, SellerCreateShopApp.class);
                // Both values come from the last successful dashboard response that getData
                // stored.
                intent.putExtra("isEditing", LocalPreferences.getBoolean(context, ConfigUtils.IS_SHOP_CREATED));
                intent.putExtra("shopId", LocalPreferences.getString(context, ConfigUtils.SHOP_ID));
                startActivity(intent);
            }
        });
        // Every new view starts its own load, with the modal dialog.
        getData(false);
        return view;
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows the spinner, so true skips the dialog.
        getData(true);
    }

    /**
     * isRefreshing picks the progress indicator: true relies on the swipe spinner, and false shows
     * the modal dialog. onLoadingEnd clears both, whichever one was used.
     */
    private void getData(final boolean isRefreshing) {
        ServiceManager.INSTANCE.sellerDashboard(context, new CallBack<SellerDashboard>() {
            @Override
            public void onLoadingStarted() {
                if (!isRefreshing)
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                // Clears both indicators unconditionally, because this callback does not know
                // which load started it.
                DialogUtils.hideApiProgress();
                if (ptr_seller_dash != null)
                    ptr_seller_dash.setRefreshing(false);
            }

            @Override
            public void onSuccess(SellerDashboard response, String message) {
                // When result is null, the stored keys and all views keep their previous values.
                if (response.result != null) {
                    // The only writer of these keys: every shop-scoped seller request reads them.
                    LocalPreferences.setString(context, ConfigUtils.SHOP_ID, StringUtils.isValid(response.result.shopId) ? response.result.shopId : "");
                    LocalPreferences.setBoolean(context, ConfigUtils.IS_SHOP_CREATED, response.result.isShopCreated);
                    // The preferences are written before this call, so they are updated even if
                    // populateData returns early because the view is gone.
                    populateData(response.result);
                }
            }

            @Override
            public void onError(int code, String message) {
                // An error without a valid message shows nothing and only ends the loading state.
                if (StringUtils.isValid(message))
                    DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }

            @Override
            public void onErrorResponse(SellerDashboard errorResult, String message, String errorBody) {

            }
        });
    }

    /**
     * Fills the views from one response. Any exception is logged, so a malformed response can
     * leave some views updated and others stale rather than crashing the screen.
     */
    private void populateData(SellerDashboard.Result result) {
        // A response can arrive after the view is destroyed, and then the bound fields point at
        // detached views.
        if (getView() == null) {
            return;
        }
        try {
            // A server message always wins. Without one, the status reads "not created" when
            // isShopCreated is false, whatever isVerified is, and "not verified" when the shop
            // exists but isVerified is false. When the shop is created, verified and there is no
            // message, the line is hidden.
            if (!result.isShopCreated || !result.isVerified || StringUtils.isValid(result.message)) {
                shop_status.setVisibility(View.VISIBLE);
                shop_status.setText(StringUtils.isValid(result.message) ? result.message
                        : ResourceManager.loadString(context, result.isShopCreated ? R.string.seller_shop_not_verified : R.string.seller_shop_not_created));
            } else {
                shop_status.setVisibility(View.GONE);
            }
            // This overload takes a string resource id.
            shop_btn.setText(result.isShopCreated ? R.string.edit_shop : R.string.seller_create_shop);
            // Missing or invalid figures show "0", so an empty todayOrders reads as 0.
            today_orders.setText(figure(result.todayOrders));
            total_orders.setText(figure(result.totalOrders));
            today_revenue.setText(figure(result.todayRevenue));
            admin_owed.setText(figure(result.adminOwed));
            total_feedbacks.setText(figure(result.totalFeedbacks));

            // Clears the old tiles first so that a refresh does not add duplicates.
            review_lay.removeAllViews();
            // A null list and an empty list both show the no-reviews text.
            boolean hasReviews = result.productsReviews != null && !result.productsReviews.isEmpty();
            no_reviews.setVisibility(hasReviews ? View.GONE : View.VISIBLE);
            if (hasReviews) {
                LayoutInflater inflater = LayoutInflater.from(context);
                for (ProductReview review : result.productsReviews) {
                    // Inflating with the parent gives the tile its layout params, but attaching
                    // waits until addView below.
                    View tile = inflater.inflate(R.layout.seller_dash_review_tile, review_lay, false);
                    ((TextView) tile.findViewById(R.id.dash_review_name)).setText(valueOf(review.reviewName));
                    ((TextView) tile.findViewById(R.id.dash_review_rating)).setText("\u2605 " + valueOf(review.rating));
                    ((TextView) tile.findViewById(R.id.dash_review_msg)).setText(valueOf(review.comment));
                    // Without a valid path no image is requested, and the tile keeps whatever its
                    // layout defines.
                    if (StringUtils.isValid(review.imagePath))
                        Picasso.with(context).load(review.imagePath).placeholder(R.mipmap.person_button)
                                .error(R.mipmap.person_button).into((ImageView) tile.findViewById(R.id.dash_review_img));
                    review_lay.addView(tile);
                }
            }
        } catch (Exception e) {
            // Logs the error and leaves the remaining views as they were.
            AppLogger.e(TAG, "Error while showing dashboard", e);
        }
    }

    /**
     * Used for the numeric figures: an invalid value becomes "0".
     */
    private String figure(String value) {
        return StringUtils.isValid(value) ? value : "0";
    }

    /**
     * Used for the review text: an invalid value becomes an empty string.
     */
    private String valueOf(String value) {
        return StringUtils.isValid(value) ? value : "";
    }
}
