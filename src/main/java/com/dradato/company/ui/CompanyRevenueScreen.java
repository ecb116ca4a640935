/*
 * A fragment that shows company revenue rows in a RecyclerView, loading them in pages of LIMIT
 * items from ServiceManager.companyRevenue. An EndlessScroller requests further pages as the list
 * scrolls. Pull-to-refresh clears the rows and reloads from offset 0. The fragment and its Adapter
 * share one ArrayList, and the refreshCount generation makes getData drop any reply to a request
 * started before the latest refresh. An empty-state view replaces the list whenever the adapter
 * holds no rows.
 */
package com.dradato.company.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.company.CompanyRevenueResponse;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;

public class CompanyRevenueScreen extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = CompanyRevenueScreen.class.getSimpleName();
    private View no_rev_list;
    private RecyclerView rev_list;
    private Context context;
    /**
     * The start index sent with the next request. It is reset to 0 on refresh and otherwise set
     * from the scroller.
     */
    private int offset = 0;
    private final int LIMIT = 10;
    /**
     * Generation counter: onRefresh increments it, and getData compares it against the value
     * captured when each request was sent.
     */
    private int refreshCount = 0;
    /**
     * This same instance is handed to Adapter, so clearing it in onRefresh also empties the
     * adapter.
     */
    private ArrayList<Revenue> list;
    private Adapter adapter;
    private SwipeRefreshLayout ptr_revenue;

    public static CompanyRevenueScreen getInstance() {
        return new CompanyRevenueScreen();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are created in onCreate rather than in onCreateView, so rows
        // already loaded survive a rebuilt view; setUpView only fetches when the list is empty.
        list = new ArrayList<>();
        adapter = new Adapter(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.revenue_screen, container, false);
        setUpView(view);
        return view;
    }

    /**
     * SHOW ON NO CONTENT
     */
    private void show() {
        no_rev_list.setVisibility(View.VISIBLE);
        rev_list.setVisibility(View.GONE);
    }

    /**
     * Hide on content
     */
    private void hide() {
        no_rev_list.setVisibility(View.GONE);
        rev_list.setVisibility(View.VISIBLE);
    }

    /**
     * Setting up INIT
     *
     * @param view
     */
    private void setUpView(View view) {
        no_rev_list = view.findViewById(R.id.no_content_view);
        ptr_revenue = view.findViewById(R.id.ptr_revenue);
        // Makes sure the pull-to-refresh indicator starts hidden.
        ptr_revenue.setRefreshing(false);
        ptr_revenue.setOnRefreshListener(this);
        rev_list = view.findViewById(R.id.rev_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rev_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rev_list.setLayoutManager(layoutManager);
        rev_list.setAdapter(adapter);
        rev_list.addOnScrollListener(new EndlessScroller(layoutManager) {
            @Override
            public void onLoadMore(int i, int i1, RecyclerView recyclerView) {
                // The second value passed by EndlessScroller becomes the offset for the next page
                // request.
                offset = i1;
                getData(false);
            }

            @Override
            public void moveToTop(int i) {

            }
        });
        if (list.isEmpty()) {
            getData(false);
        }
    }

    /**
     * Api to get data
     *
     * @param isPullToRefresh
     */
    private void getData(final boolean isPullToRefresh) {
        // Captures the generation at send time. Example: a page request goes out at generation 0,
        // then the user pulls to refresh and refreshCount becomes 1. The old reply sees 0 != 1 and
        // is dropped, while the refresh reply carries 1 and is shown.
        final int generation = refreshCount;
        ServiceManager.INSTANCE.companyRevenue(context, "" + offset, "" + LIMIT, new CallBack2<CompanyRevenueResponse>() {
            @Override
            public void onLoadingStarted() {
                // The blocking dialog appears only for a first-page load that did not come from
                // pull-to-refresh; that gesture has its own spinner. Offset is read when this
                // callback runs, not when the request was made.
                if (offset == 0 && !isPullToRefresh) {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }
            }

            @Override
            public void onLoadingEnd() {
                // Every outcome callback stops the pull-to-refresh spinner, so a failed refresh
                // does not leave it spinning.
                if (isPullToRefresh) {
                    ptr_revenue.setRefreshing(false);
                }
                DialogUtils.hideApiProgress();
            }

            @Override
            public void networkConnectivityNotFound() {
                if (isPullToRefresh) {
                    ptr_revenue.setRefreshing(false);
                }
            }

            @Override
            public void fallingInUnknownException() {
                if (isPullToRefresh) {
                    ptr_revenue.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(CompanyRevenueResponse response, String message) {
                if (isPullToRefresh) {
                    ptr_revenue.setRefreshing(false);
                }
                if (generation == refreshCount) {
                    populateData(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (isPullToRefresh) {
                    ptr_revenue.setRefreshing(false);
                }
            }
        });
    }

    /**
     * TO populate data
     * @param response
     */
    void populateData(CompanyRevenueResponse response) {
        try {
            // Appends each returned row through addItem, which notifies one insertion per row. The
            // visibility check then runs on the total count: an empty first page shows
            // no_rev_list, and any rows show the list. An exception, such as a null result, is
            // only logged.
            for (Revenue rev : response.result) {
                adapter.addItem(rev);
            }
            if (adapter.getItemCount() == 0) {
                show();
            } else {
                hide();
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    @Override
    public void onRefresh() {
        // Order matters here. The generation is bumped first so that in-flight replies are
        // discarded. The shared list is cleared and the adapter notified so the RecyclerView holds
        // no stale positions. Offset is reset so the new request fetches the first page.
        refreshCount++;
        list.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        getData(true);
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private ArrayList<Revenue> list;

        public Adapter(Context context, ArrayList<Revenue> list) {
            this.context = context;
            // Keeps a reference to the caller's list rather than a copy, so changes made by the
            // fragment are visible here.
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.revenue_tile, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Holder) holder).onBind(findItemPosition(position), position);
        }

        /**
         * Despite its name, this returns the Revenue stored at the given position.
         */
        Revenue findItemPosition(int position) {
            return list.get(position);
        }

        /**
         * Adds items as the list grows
         *
         * @param revenue
         */
        void addItem(Revenue revenue) {
            list.add(revenue);
            // Notifies only the newly added last position: after an add that brings the size to
            // 10, position 9 is reported as inserted.
            this.notifyItemInserted(list.size() - 1);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView date_rev, amt_rev;

            public Holder(View v) {
                super(v);
                date_rev = v.findViewById(R.id.date_rev);
                amt_rev = v.findViewById(R.id.amt_rev);
            }


            /**
             * A field that fails isValid is shown empty.
             */
            void onBind(Revenue revenue, int position) {
                if (StringUtils.isValid(revenue.rdate)) {
                    date_rev.setText(revenue.rdate);
                } else {
                    date_rev.setText("");
                }

                if (StringUtils.isValid(revenue.revenue)) {
                    amt_rev.setText(revenue.revenue);
                } else {
                    amt_rev.setText("");
                }
            }
        }
    }
}
