/*
 * Shows the current shop's products in a RecyclerView, loaded page by page from ServiceManager,
 * with pull-to-refresh, endless scrolling, submit-only search, a delete button and an enable
 * toggle on each row. The field list is the single store shared by the network callbacks and the
 * adapter: getData appends each response to it, while onRefresh and performSearch clear it and
 * restart from position 0. The field total carries the position sent with the next request. After
 * each successful load it becomes list.size(), and the scroller overwrites it with its own page
 * value. Adding or editing a product opens SellerAddProductApp with request code 1, and a
 * RESULT_OK reply triggers a full refresh. Delete and status changes go to the server first, and
 * the list changes only when the user confirms the success alert.
 */
package com.dradato.ui.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.dradato.R;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.SellerProductsResponse;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;

public class SellerProductsScreen extends Fragment implements NetworkControlView.CallBack, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = SellerProductsScreen.class.getSimpleName();
    private Context context;
    private SwipeRefreshLayout ptr_seller_prods;
    private NetworkControlView base_seller_prods;
    private RecyclerView seller_prod_list;
    /**
     * Sent as text as the next request's position argument; onRefresh and performSearch reset it
     * to 0, a successful load sets it to list.size(), onLoadMore sets it to the scroller's pages
     * value, and retry only reloads while it is 0.
     */
    private int total = 0;
    // the submitted search, which the next pages keep
    private String query = "";
    /**
     * Rows the adapter draws, in display order; getData appends, productDelete removes by position
     * and productEnable replaces by position.
     */
    private ArrayList<SellerProductsResponse.Result> list;
    private ProductsAdapter adapter;
    /**
     * Null until onCreateOptionsMenu runs, which may be after the first load finishes, so
     * showFilterAndSearch checks both before use.
     */
    private MenuItem searchItem;
    private MenuItem filterItem;
    /**
     * Shown in place of the list when a successful load leaves the list empty.
     */
    private View sel_prod_no_content;


    public SellerProductsScreen() {

    }

    public static SellerProductsScreen getInstance() {
        SellerProductsScreen f = new SellerProductsScreen();
        return f;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Stored here so it is set before onCreateView starts the first request, whose callbacks
        // and the adapter all use it.
        this.context = c;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search, filter and add items
        // never appear.
        setHasOptionsMenu(true);
        // Created once per fragment instance, before any view exists, so the adapter and every
        // network callback share the same list.
        list = new ArrayList<>();
        adapter = new ProductsAdapter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seller_product_screen, container, false);
        setUpView(view);
        // On first creation total is 0 and query is empty, so this requests the first, unfiltered
        // page.
        getData(total, false, query);
        return view;
    }

    private void setUpView(View view) {
        ptr_seller_prods = (SwipeRefreshLayout) view.findViewById(R.id.ptr_seller_prods);
        ptr_seller_prods.setRefreshing(false);
        ptr_seller_prods.setOnRefreshListener(this);
        base_seller_prods = (NetworkControlView) view.findViewById(R.id.base_seller_prods);
        base_seller_prods.addCallbackNetworkControlView(this);
        seller_prod_list = (RecyclerView) view.findViewById(R.id.seller_prod_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(seller_prod_list.getContext());
        seller_prod_list.setLayoutManager(layoutManager);
        seller_prod_list.setAdapter(adapter);
        // onLoadMore stores the scroller's pages value in total and requests with the current
        // query, so later pages stay inside the submitted search.
        seller_prod_list.addOnScrollListener(new EndlessScroller(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int pages, RecyclerView rv) {
                total = pages;
                getData(total, false, query);
            }

            @Override
            public void moveToTop(int i) {

            }
        });

        sel_prod_no_content = view.findViewById(R.id.sel_prod_no_content);
    }


    /**
     * Opens the editor for this product; request code 1 lets onActivityResult refresh the list
     * when the edit is saved.
     */
    private void click(SellerProductsResponse.Result response) {
        Intent intent = new Intent(context, SellerAddProductApp.class);
        intent.putExtra("isEditing", true);
        intent.putExtra("productId", response.productId);
        startActivityForResult(intent, 1);
    }

    private void showListing() {
        seller_prod_list.setVisibility(View.VISIBLE);
        sel_prod_no_content.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 1 reloads; a cancelled editor leaves the list as
        // it is.
        if (requestCode ==1 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    private void showNoContent() {
        seller_prod_list.setVisibility(View.GONE);
        sel_prod_no_content.setVisibility(View.VISIBLE);
    }

    /**
     * key is the search text. isRefreshing marks loads that the swipe spinner tracks, which then
     * stop that spinner and never show the blocking progress dialog.
     */
    private void getData(int next, final boolean isRefreshing, String key) {
        ServiceManager.INSTANCE.sellerProductListing(context, LocalPreferences.getString(context, "SHOP_ID"),
                "10", next + "", key, new CallBack<SellerProductsResponse>() {
            @Override
            public void onLoadingStarted() {
                // The blocking dialog appears only for a first load that is not a refresh; later
                // pages, refreshes and searches load without it.
                if (list.size() == 0 && !isRefreshing)
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
                if (isRefreshing) ptr_seller_prods.setRefreshing(false);
            }

            @Override
            public void onSuccess(SellerProductsResponse response, String s) {
                if (isRefreshing) ptr_seller_prods.setRefreshing(false);

                // A true status appends the page; after a first page of 10 rows, total becomes 10
                // through updateCount, and that is what the next direct getData(total, ...) call
                // sends.
                if (response.getStatus()) {
                    base_seller_prods.hideAll();
                    list.addAll(response.result);
                    updateCount(list.size());
                    adapter.notifyDataSetChanged();
                    // An empty result hides the list and also the search and filter items, since
                    // there is nothing to search.
                    if (list.size() == 0) {
                        showNoContent();
                        showFilterAndSearch(false);
                    } else {
                        showListing();
                        showFilterAndSearch(true);
                    }

                } else {
                    // A false status with rows already on screen keeps them and shows no error.
                    if (list.size() == 0)
                        base_seller_prods.showServerError();
                }
            }

            @Override
            public void onErrorResponse(SellerProductsResponse response, String errorCode, String readableError) {
                if (isRefreshing) ptr_seller_prods.setRefreshing(false);
                // Unlike onSuccess and onError, this shows the server error view even when rows
                // are already listed.
                base_seller_prods.showServerError();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isRefreshing) ptr_seller_prods.setRefreshing(false);
                // Transport errors only replace the screen when nothing is listed; otherwise the
                // loaded rows stay visible.
                if (list.size() == 0)
                    base_seller_prods.showServerError();
            }
        });
    }


    private void updateCount(int count) {
        total = count;
    }


    @Override
    public void onRefresh() {
        // Clears the rows and notifies the adapter before the request, so stale rows vanish at
        // once, then drops the search and reloads from 0. The menu's search-collapse handler and
        // the editor result also call this.
        list.clear();
        adapter.notifyDataSetChanged();
        total = 0;
        query = "";
        getData(total, true,"");
    }


    /**
     * pos is the row's position when the delete was confirmed.
     */
    private void productDelete(String productId, final int pos) {
        // The server call happens right away, but the row leaves the list only when the success
        // alert's positive button is pressed; on failure the list is unchanged.
        ServiceManager.INSTANCE.sellerDeleteProduct(context, productId,
                new CallBack<BaseResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(final BaseResponse response, String s) {
                        DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt),
                                null, null, new DialogUtils.AlertCallback() {
                                    @Override
                                    public void onPositive() {
                                        // Removing at pos and then notifying the removal lets
                                        // RecyclerView animate it and shift every later row up by
                                        // one.
                                        list.remove(pos);
                                        adapter.notifyItemRemoved(pos);
                                    }

                                    @Override
                                    public void onNegative() {

                                    }

                                    @Override
                                    public void onNeutral() {

                                    }
                                });

                    }

                    @Override
                    public void onErrorResponse(BaseResponse response, String errorCode, String readableError) {
                        // Shows the server's message only; the row stays in place.
                        DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt),
                                null, null, null);

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        DialogUtils.showResponseAlert(errorMsg, ResourceManager.loadString(context, R.string.okay_txt),
                                null, null, null);
                    }
                });
    }


    private void productEnable(final SellerProductsResponse.Result productsResponse, final int status, final int pos) {
        // status is sent as text, 1 to enable and 0 to disable, and the row is updated only after
        // the user confirms the success alert.
        ServiceManager.INSTANCE.sellerChangeProductStatus(context, productsResponse.productId, status + "",
                new CallBack<BaseResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(final BaseResponse response, String s) {
                        DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt),
                                null, null, new DialogUtils.AlertCallback() {
                                    @Override
                                    public void onPositive() {
                                        // Stored as text to match the "1" check in
                                        // onBindViewHolder; for example, status 0 becomes "0" and
                                        // the row rebinds unchecked.
                                        productsResponse.isEnabled = status + "";
                                        // Both statuses store the same object back at pos and
                                        // rebind that one row.
                                        if (status==1) {
                                            list.set(pos, productsResponse);
                                            adapter.notifyItemChanged(pos);
                                        } else {
                                            list.set(pos, productsResponse);
                                            adapter.notifyItemChanged(pos);
                                        }
                                    }

                                    @Override
                                    public void onNegative() {

                                    }

                                    @Override
                                    public void onNeutral() {

                                    }
                                });

                    }

                    @Override
                    public void onErrorResponse(BaseResponse response, String errorCode, String readableError) {
                        DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt),
                                null, null, null);

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        DialogUtils.showResponseAlert(errorMsg, ResourceManager.loadString(context, R.string.okay_txt),
                                null, null, null);
                    }
                });
    }


    @Override
    public void retry() {
        // Reloads only while total is 0, which holds before any successful load and after one that
        // returned no rows.
        if (total == 0) getData(total, false, query);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.seller_products_menu, menu);

        // Kept in fields so showFilterAndSearch can show or hide them when later loads finish.
        searchItem = menu.findItem(R.id.action_search);
        filterItem = menu.findItem(R.id.action_filter);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setIconifiedByDefault(true);
        searchView.setIconified(false);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                AppLogger.i(TAG, "onMenuItemActionExpand : ");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                AppLogger.i(TAG, "onMenuItemActionCollapse : ");
                // Collapsing the search view calls onRefresh, which clears the query and reloads
                // the unfiltered list.
                onRefresh();
                return true;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Searches run only on submit; onQueryTextChange returns false, so typing alone
                // sends no request.
                performSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Add mode sends isEditing false and no productId, and it uses the same request code 1, so
        // saving a new product also refreshes the list.
        if (id == R.id.s_add_product) {
            Intent intent = new Intent(context, SellerAddProductApp.class);
            intent.putExtra("isEditing", false);
            startActivityForResult(intent, 1);
        }
        if (id == R.id.action_filter) {
            openFilter();
        }

        return super.onOptionsItemSelected(item);
    }


    private void showFilterAndSearch(boolean show) {
        if (searchItem != null && filterItem != null) {
            if (show) {
                searchItem.setVisible(true);
                filterItem.setVisible(true);
            } else {
                searchItem.setVisible(false);
                filterItem.setVisible(false);
            }
        }
    }


    private void openFilter() {
        // The dialog receives this fragment and is shown through the child fragment manager under
        // its own TAG.
        OrderSortDialog.getInstance(this).show(getChildFragmentManager(), OrderSortDialog.TAG);

    }

    private void performSearch(String query) {
        AppLogger.i(TAG, "Search : " + query);
        // Blank or invalid input is ignored; otherwise a submit of "  shoes " stores "shoes",
        // resets total to 0, clears the rows and requests page 0 with "shoes".
        if (StringUtils.isValid(query)) {
            total = 0;
            this.query = query.trim();
            list.clear();
            adapter.notifyDataSetChanged();
            // isRefreshing is true here, so no blocking dialog appears even though the list is
            // empty.
            getData(total, true, this.query);
        }
    }


    /**
     * Reads the outer list directly and uses one row type; the adapter itself handles row clicks,
     * and each bind attaches fresh delete and toggle listeners.
     */
    class ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        ProductsAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.seller_product_tile, parent, false);
            // The adapter is the shared click listener for every row root, and onClick finds which
            // row was tapped from the view's position.
            v.setOnClickListener(this);
            return new PHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Captured by the listeners made below; since they are re-created on every bind, a
            // recycled holder always acts on the row it currently shows.
            final SellerProductsResponse.Result result = list.get(position);

            PHolder pHolder = (PHolder) holder;
            // The image URL is the image store's base (setting dradato.image.url) followed by imageName.
            Glide.with(context).load(System.getProperty("dradato.image.url", "https://media.example/products/") + result.imageName).into(pHolder.product_image);

            pHolder.title_prod.setText(result.productName);
            pHolder.prod_desc.setText(result.productDescription);
            // With productPrice "25" and currency "USD" this shows "25 USD"; an invalid currency
            // leaves "25 " with a trailing space.
            pHolder.prod_price.setText(result.productPrice+" "+(StringUtils.isValid(result.currency) ? result.currency : ""));
            pHolder.delete_prod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation with yes and no buttons; only yes starts the server
                    // delete.
                    DialogUtils.showResponseAlert(getString(R.string.delete_product_warning_message),
                            ResourceManager.loadString(context, R.string.yes), ResourceManager.loadString(context, R.string.no),
                            null, new DialogUtils.AlertCallback() {
                                @Override
                                public void onPositive() {
                                    // The row's position now, which a delete above it has moved.
                                    productDelete(result.productId, holder.getAdapterPosition());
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

            // Detach the listener so restoring the state does not trigger a status change
            pHolder.enable_switch.setOnCheckedChangeListener(null);
            // isEnabled must be non-null here; only the exact text "1" shows as checked, and any
            // other value shows as unchecked.
            if (result.isEnabled.equals("1")) {
                pHolder.enable_switch.setChecked(true);
            } else {
                pHolder.enable_switch.setChecked(false);
            }

            pHolder.enable_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses the holder's position at toggle time rather than bind time, so a delete
                    // above this row cannot send the wrong index.
                    if (isChecked) {
                        productEnable(result, 1, holder.getAdapterPosition());
                    } else {
                        productEnable(result, 0, holder.getAdapterPosition());
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onClick(View v) {
            try {

                // Returns RecyclerView.NO_POSITION (-1) for a view with no valid position, which
                // makes list.get throw; the catch below logs that instead of crashing.
                int pos = seller_prod_list.getChildLayoutPosition(v);
                SellerProductsResponse.Result response = list.get(pos);
                click(response);
            } catch (Exception e) {
                AppLogger.e(TAG, "Error", e);
            }
        }


        /**
         * Looks up each row's views once, so binding does no findViewById calls.
         */
        class PHolder extends RecyclerView.ViewHolder {
            private ToggleButton enable_switch;
            private ImageView product_image;
            private ImageView delete_prod;
            private TextView title_prod;
            private TextView prod_desc;
            private TextView prod_price;

            public PHolder(View v) {
                super(v);
                enable_switch = (ToggleButton) v.findViewById(R.id.enable_switch);
                product_image = (ImageView) v.findViewById(R.id.product_image);
                delete_prod = (ImageView) v.findViewById(R.id.delete_prod);
                title_prod = (TextView) v.findViewById(R.id.title_prod);
                prod_desc = (TextView) v.findViewById(R.id.prod_desc);
                prod_price = (TextView) v.findViewById(R.id.prod_price);
            }
        }
    }

}
