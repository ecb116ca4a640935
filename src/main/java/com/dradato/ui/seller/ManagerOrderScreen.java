/*
 * Shows a seller's orders in a paged, searchable list. The list starts again from the first page
 * on resume, pull-to-refresh, retry, closing the search, or a sort change reported by
 * OrderSortDialog. Each page comes from ServiceManager.sellerOrders, which is asked for offset and
 * LIMIT rows plus the current search text, and MOAdapter appends the results. The first page
 * decides whether the empty view or the list is shown, and whether the search and filter menu
 * items are visible. The fields offset and query carry the paging state between getData calls, so
 * every path that starts over sets offset to 0 and clears the rows before fetching.
 */
package com.dradato.ui.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.seller.SellerOrdersResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements NetworkControlView.CallBack and OnRefreshListener so that retry and onRefresh each
 * restart paging; OrderSortDialog also calls onRefresh on this fragment after a sort change.
 */
public class ManagerOrderScreen extends Fragment implements NetworkControlView.CallBack, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Status code that onBind paints red as cancelled; codes 1 and 2 have their own branches, and
     * any other code falls through to delivered.
     */
    public static final int          ORDER_CANCEL_STATUS = 4;
    public static final String       TAG                 = ManagerOrderScreen.class.getSimpleName();
    //region Global variables
    private             Context      context;
    private             MOAdapter adapter;
    //Search
    private             SearchView   searchView;
    private             MenuItem     searchItem;
    private             MenuItem     filterItem;
    //Pagination
    private             int          offset = 0;
    /**
     * Backing rows, shared by reference with MOAdapter. Because of that, onRefresh can clear this
     * list directly, and the adapter's data field, addItem, clearAllItems and getItemCount all
     * work on the same ArrayList.
     */
    private             ArrayList<SellerOrder> list;
    private             RecyclerView m_order_list;
    // normal
    private             SwipeRefreshLayout ptr_manage_order;
    private             NetworkControlView manage_order_base;
    /**
     * Page size, sent to the server as the limit parameter in string form.
     */
    private final int                      LIMIT       = 10;
    //sort
    private             String     lastSort    = "";
    // the submitted search, which the next pages keep
    private             String     query       = "";
    /**
     * Empty-state view, shown instead of m_order_list when the first page returns no orders.
     */
    private             View       no_order;
    //endregion
    //region Getting Instance
    public static ManagerOrderScreen getInstance() {
        return new ManagerOrderScreen();
    }
    //endregion
    //region Life-cycle methods
    //region onAttach
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach because onCreate builds the adapter and reads preferences with it,
        // and Android calls onAttach before onCreate.
        this.context = context;
    }
    //endregion
    //region onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called for this fragment, and
        // searchItem, filterItem and searchView stay null.
        setHasOptionsMenu(true);
        list = new ArrayList<>();
        // The adapter and its rows are created here rather than in onCreateView, so they outlive a
        // rebuilt view. The adapter keeps using the list object it is given.
        adapter = new MOAdapter(context, list);
        // Reads the stored sort under the same key that OrderSortDialog writes for this screen.
        lastSort = LocalPreferences.getString(context, "SELLER_MANAGE_ORDER_SORT");
    }
    //endregion
    //region onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage_order_screen, container, false);
        setUpView(view);
        return view;
    }
    //endregion
    //region Other flow
    /**
     * to setup the UI
     *
     * @param view
     */
    private void setUpView(View view) {
        ptr_manage_order = view.findViewById(R.id.ptr_manage_order);
        // The layout shows its spinner on its own when pulled; getData(true, …) turns it off again
        // in each of its callbacks.
        ptr_manage_order.setRefreshing(false);
        ptr_manage_order.setOnRefreshListener(this);
        manage_order_base = view.findViewById(R.id.manage_order_base);
        no_order = view.findViewById(R.id.no_order);
        m_order_list = view.findViewById(R.id.m_order_list);
        //LinearLayoutManager
        LinearLayoutManager m_effect_manager;
        m_effect_manager = new LinearLayoutManager(m_order_list.getContext());
        m_effect_manager.setOrientation(RecyclerView.VERTICAL);
        m_order_list.setLayoutManager(m_effect_manager);
        m_order_list.setAdapter(adapter);
        //EndlessScrolling with RecyclerView
        m_order_list.addOnScrollListener(new EndlessScroller(m_effect_manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // totalItemsCount rows are already shown, so that count becomes the next offset.
                // With 20 rows loaded, the request asks for offset "20" and limit "10". Pages
                // fetched here carry the submitted search text.
                offset = totalItemsCount;
                getData(false, query);
            }
            @Override
            public void moveToTop(int position) {
            }
        });
        //region Recycler Item click
        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is the adapter position under the touch, so it indexes the same list
                // that the adapter binds.
                SellerOrder sellerOrder = adapter.getItemAtPosition(position);
                Intent intent = new Intent(context, SellerOrderDetailApp.class);
                // This compiles only because SellerOrder is Serializable or Parcelable; the detail
                // screen receives the order under the key "DAO".
                intent.putExtra("DAO",sellerOrder);
                context.startActivity(intent);
            }
        });
        m_order_list.addOnItemTouchListener(recyclerItemClickListener);
        //endregion
    }
    //endregion
    //endregion
    //region Network control view call backs
    //region retry
    @Override
    public void retry() {
        // Starts over from the first page with no search, as onResume does, and drops the previous
        // query.
        offset = 0;
        query = "";
        adapter.clearAllItems();
        getData(false, "");
    }
    //endregion
    //endregion
    //region Background calls
    //region getData
    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page, so coming back from an order's detail shows it once, as
        // it is now.
        offset = 0;
        query = "";
        adapter.clearAllItems();
        getData(false, "");
        // searchItem stays null until onCreateOptionsMenu runs, so this step is skipped before
        // then. Afterwards it collapses the search field that onCreateOptionsMenu left expanded.
        if(searchItem!=null){
            searchView.setIconifiedByDefault(true);
            searchView.setIconified(true);
            searchView.clearFocus();
        }
        //Hide keyboard automatically
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * To fetch the required data
     */
    private void getData(final boolean isRefreshing, String search) {
        // offset is read when each callback runs, not when the request starts. isRefreshing only
        // changes the UI: true skips the full-screen progress dialog and stops the swipe spinner
        // in every outcome. Both numbers are sent as strings, for example offset "0" and limit
        // "10" for the first page.
        ServiceManager.INSTANCE.sellerOrders(context, offset+"", LIMIT+"", search, new CallBack2<SellerOrdersResponse>() {
            @Override
            public void onLoadingStarted() {
                // The blocking dialog appears only for a first-page load that no swipe or search
                // started, so scrolling for more rows loads without it.
                if (offset == 0 && !isRefreshing) DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }
            @Override
            public void onLoadingEnd() {
                if(isRefreshing) ptr_manage_order.setRefreshing(false);
                // hideApiProgress is called even when no dialog was shown, for example after a
                // page-two load.
                DialogUtils.hideApiProgress();
            }
            @Override
            public void networkConnectivityNotFound() {
                // Only the spinner is stopped here; the rows already shown stay as they are.
                if(isRefreshing) ptr_manage_order.setRefreshing(false);
            }
            @Override
            public void fallingInUnknownException() {
                if(isRefreshing) ptr_manage_order.setRefreshing(false);
            }
            @Override
            public void onSuccess(SellerOrdersResponse response, String msg) {
                if(isRefreshing) ptr_manage_order.setRefreshing(false);
                try {
                    // Rows are appended, never replaced, so every restart path must clear the
                    // adapter first or the same page would appear twice.
                    populateData(response.result);
                    // An empty first page means there are no orders, or nothing matches the
                    // search. In that case the empty view replaces the list and search and filter
                    // are hidden. An empty later page leaves the list unchanged.
                    if (offset == 0 && response.result.size() == 0) {
                        showNoContent();
                        showFilterAndSearch(false); //Option Items
                    } else {
                        showListing();
                        showFilterAndSearch(true); //Option Items
                    }
                } catch (Exception e) {
                    // Any exception from adding rows or toggling the menu items is logged and
                    // swallowed, so the screen keeps its last state.
                    AppLogger.e(TAG, "error", e);
                }
            }
            @Override
            public void onError(int responseCode, String message) {
                if(isRefreshing) ptr_manage_order.setRefreshing(false);
            }
        });
    }
    //endregion

    //region show listing
    private void showListing() {
        no_order.setVisibility(View.GONE);
        m_order_list.setVisibility(View.VISIBLE);
    }
    //endregion
    //region show No Content
    private void showNoContent() {
        no_order.setVisibility(View.VISIBLE);
        m_order_list.setVisibility(View.GONE);
    }
    //endregion

    //region populate data to list
    private void populateData(List<SellerOrder> myOrders) {
        try{
            for (SellerOrder order : myOrders) {
                // Each order goes through addItem, which announces a single inserted row.
                adapter.addItem(order);
            }
        }catch(Exception e){
            AppLogger.e(TAG,"Error",e);
        }
    }
    //endregion

    //endregion
    //region SwipeRefresh Methods
    @Override
    public void onRefresh() {
        // Clears the shared list directly, notifies the adapter, and restarts from page one with
        // no search. OrderSortDialog and closing the search also end up here.
        list.clear();
        adapter.notifyDataSetChanged();
        offset = 0;
        query = "";
        // Passing true keeps the progress dialog off, since the swipe spinner already shows
        // progress, and makes each callback stop that spinner.
        getData(true, "");
    }
    //endregion
    //region OptionsMenu
    //region onCreateOptionsMenu
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.option_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        filterItem = menu.findItem(R.id.action_filter);
        // The cast holds only if the menu resource declares the support SearchView as the action
        // view of action_search.
        searchView = (SearchView) searchItem.getActionView();
        //region Expand Search on default
        searchView.setIconifiedByDefault(true);
        // Opens the field expanded but without focus, so the keyboard does not come up when the
        // menu is built.
        searchView.setIconified(false);
        searchView.clearFocus();
        //endregion
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                AppLogger.i(TAG, "onMenuItemActionExpand : ");
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                AppLogger.i(TAG, "onMenuItemActionCollapse : ");
                // Closing the search returns to the full, unfiltered list by reloading from page
                // one.
                onRefresh();
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearch(query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView itself; nothing is fetched until
                // the text is submitted.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }
    //endregion
    //region onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            openFilter();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Search and filter are always shown or hidden together, driven by the first-page result in
     * getData.
     */
    private void showFilterAndSearch(boolean isVisible){
        if(isVisible){
            searchItem.setVisible(true);
            filterItem.setVisible(true);
        }else {
            searchItem.setVisible(false);
            filterItem.setVisible(false);
        }
    }
    //endregion
    //region openFilter
    private void openFilter() {
        // Passes this fragment so the dialog chooses the sort key for this screen and can call
        // onRefresh when the choice changes.
        OrderSortDialog.getInstance(this).show(getChildFragmentManager(), OrderSortDialog.TAG);
    }
    //endregion
    //endregion
    //region perform search
    private void performSearch(final String newQuery) {
        AppLogger.i(TAG, "Search : " + newQuery);
        // Text that StringUtils.isValid rejects is ignored, and the current rows and query stay
        // untouched.
        if (StringUtils.isValid(newQuery)) {
            offset = 0;
            // Trimmed and stored so that onLoadMore sends the same search text for the pages that
            // follow.
            query = newQuery.trim();
            adapter.clearAllItems();
            // Passing true skips the full-screen progress dialog for a search.
            getData(true, query);
        }
    }
    //endregion
    //region Adapter
    class MOAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        //region Local variables
        private Context context;
        /**
         * data is the fragment's list passed in onCreate, so reading data and reading list return
         * the same rows.
         */
        private List<SellerOrder> data;
        //endregion
        //region Constructor
        public MOAdapter(Context context, List<SellerOrder> data) {
            this.context = context;
            this.data = data;
        }
        //endregion
        //region onCreateViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.manage_order_tile, parent, false);
            return new Item(view);
        }
        //endregion
        //region onBindViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Item viewHolder = (Item) holder;
            Object object = getItemAtPosition(position);
            viewHolder.onBind(object, position);
        }
        //endregion
        //region get Item at position
        private SellerOrder getItemAtPosition(int position) {
            // There is no bounds check, so position must come from this adapter's current rows.
            return data.get(position);
        }
        //endregion
        //region getItemCount
        @Override
        public int getItemCount() {
            return list.size();
        }
        //endregion
        //region Adding item
        void addItem(SellerOrder t) {
            list.add(t);
            // Announces only the new last row, so existing holders are not rebound. When a page of
            // 10 arrives after 20 rows, indexes 20 to 29 are inserted one at a time.
            notifyItemInserted(list.size()-1);
        }
        //endregion
        //region Clearing item

        void clearAllItems() {
            list.clear();
            // A full notify is used because every row goes away at once.
            notifyDataSetChanged();
        }
        //endregion
        //region getMore from totalCount
        private int getMore(String totalCount) {
            // Turns the order's item count into the number of items beyond the first: "3" gives 2
            // and "1" gives 0. "0" gives -1, which is raised to 0. Text that Integer.valueOf
            // cannot parse, such as "two" or " 3", gives 0 after being logged.
            int count;
            try {
                count = Integer.valueOf(totalCount) - 1;
                if (count < 0) count = 0;
            } catch (Exception e) {
                count = 0;
                AppLogger.e(TAG, "Error in getting more count", e);
            }
            return count;
        }
        //endregion
        //region Item View Holder
        class Item extends RecyclerView.ViewHolder {
            //region Local variables
            private TextView  order_no;
            private TextView  order_date;
            private TextView  product_title;
            private TextView  product_desc;
            private TextView  order_price;
            private ImageView order_img;
            private View      view_det_btn;
            private TextView  order_status;
            //endregion
            //region Constructor
            public Item(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused for every order later bound to
                // it.
                intView(itemView);
            }
            //endregion
            //region Other Flow
            //region init Views
            private void intView(View view) {
                order_no = view.findViewById(R.id.order_no);
                order_date = view.findViewById(R.id.order_date);
                product_title = view.findViewById(R.id.product_title);
                product_desc = view.findViewById(R.id.product_desc);
                order_price = view.findViewById(R.id.order_price);
                order_img = view.findViewById(R.id.order_img);
                view_det_btn = view.findViewById(R.id.view_det_btn);
                order_status = view.findViewById(R.id.order_status);
            }
            //endregion
            //region onBind
            void onBind(Object object, int position) {
                // onBindViewHolder passes the row as Object. Anything that is not a SellerOrder is
                // logged, and the holder keeps showing its previous content.
                if (object instanceof SellerOrder) {
                    SellerOrder order = (SellerOrder) object;
                    // display order id
                    if (StringUtils.isValid(order.displayOrderId)) { order_no.setText(getString(R.string.user_order_id) + order.displayOrderId); } else { order_no.setText(""); }
                    // order time
                    if (StringUtils.isValid(order.orderTime)) {
                        // DateTimeUtils turns the order time string into the text shown on the
                        // tile.
                        String timeStamp = DateTimeUtils.getReadableDate(order.orderTime);
                        order_date.setText(timeStamp);
                    } else {
                        // Each field writes something even when the value is missing, because a
                        // recycled holder would otherwise keep the text of the order bound before.
                        order_date.setText("");
                    }
                    // product name
                    if (StringUtils.isValid(order.productName)) { product_title.setText(order.productName); } else { product_title.setText(""); }
                    // product count
                    if (StringUtils.isValid(order.productCount)) {
                        // With productCount "3" and productName "Shoes", the description reads
                        // Shoes, the and_symbol text, 2, then the more_txt text. A count of "1"
                        // shows only the name.
                        int count = getMore(order.productCount);
                        if (count == 0) {
                            product_desc.setText(order.productName);
                        } else {
                            product_desc.setText(order.productName + " " + ResourceManager.loadString(context, R.string.and_symbol) + " " + count + " " + getString(R.string.more_txt));
                        }
                    } else {
                        product_desc.setText("");
                    }
                    // order price
                    if (StringUtils.isValid(order.orderPrice)) {
                        // Currency follows after a space when present; without it the price keeps
                        // a trailing space.
                        order_price.setText(order.orderPrice + " " + (StringUtils.isValid(order.currency) ? order.currency : ""));
                    } else {
                        order_price.setText("");
                    }
                    // product image
                    if (StringUtils.isValid(order.imageName)) {
                        // The image base comes from the system property dradato.image.url, with a
                        // built-in default, and imageName is appended to it with no separator
                        // added.
                        GlideApp.with(context)
                                .load(System.getProperty("dradato.image.url", "https://storage.example/products/") + order.imageName)
                                .placeholder(R.mipmap.ic_launcher)
                                .error(R.mipmap.ic_launcher)
                                .into(order_img);
                    } else {
                        // Clearing cancels any load still running for this recycled ImageView, so
                        // an earlier order's image cannot land after the placeholder is set.
                        GlideApp.with(context).clear(order_img);
                        order_img.setImageResource(R.mipmap.ic_launcher);
                    }
                    // Action
                    view_det_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    //region Status

                    Drawable bgShape = ContextCompat.getDrawable(order_status.getContext(), R.drawable.reject_btn);
                    // Code 1 is shown as new (blue), 2 as processing (yellow) and
                    // ORDER_CANCEL_STATUS as cancelled (red). Any other code, 3 included, shows
                    // delivered in green. The same colour tints both the background shape and the
                    // text.
                    if (order.orderStatus == 1) {
                        //NEW
                        bgShape.setColorFilter(order_status.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
                        order_status.setTextColor(order_status.getResources().getColor(R.color.blue));
                        order_status.setText(ManagerOrderScreen.this.getString(R.string.new_string));
                    } else if (order.orderStatus == 2) {
                        //PROCESSING
                        bgShape.setColorFilter(order_status.getResources().getColor(R.color.yellow_new), PorterDuff.Mode.SRC_ATOP);
                        order_status.setTextColor(order_status.getResources().getColor(R.color.yellow_new));
                        order_status.setText(ManagerOrderScreen.this.getString(R.string.processing));
                    } else if (order.orderStatus == ORDER_CANCEL_STATUS) {
                        //CANCELED
                        bgShape.setColorFilter(order_status.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                        order_status.setTextColor(order_status.getResources().getColor(R.color.red));
                        order_status.setText(ManagerOrderScreen.this.getString(R.string.cancelled));
                    } else {
                        //DELIVERED
                        bgShape.setColorFilter(order_status.getResources().getColor(R.color.green_status), PorterDuff.Mode.SRC_ATOP);
                        order_status.setTextColor(order_status.getResources().getColor(R.color.green_status));
                        order_status.setText(ManagerOrderScreen.this.getString(R.string.delivered));
                    }
                    // The tinted shape becomes the badge background. It is set after the branches,
                    // so every status gets one.
                    order_status.setBackground(bgShape);
                    //endregion
                } else {
                    AppLogger.e(TAG, "In-valid object");
                }
            }
            //endregion
            //endregion
        }
        //endregion
    }
    //endregion
}
