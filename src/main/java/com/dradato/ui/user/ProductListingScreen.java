/*
 * Shows a paged list of products for one category or one shop, loaded ten at a time through
 * ServiceManager.searchProducts and drawn by the inner adapter as a two-column grid or a
 * single-column list. onCreateView reads the arguments, sets the titles, asks for the first page
 * at offset total and loads the tag chips. Scrolling the outer NestedScrollView to its bottom asks
 * for the next page at offset total, and populateResponse resets total to the adapter's item count
 * after each success. Refresh, search submit and filter apply or clear empty the shared product
 * list and reload from offset 0. A "CART_UPDATE" local broadcast, registered in onCreate and
 * unregistered in onDestroy, refreshes the cart badge.
 */
package com.dradato.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.bumptech.glide.request.RequestOptions;
import com.dradato.R;
import com.dradato.manager.FilterManager;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.SearchResponse;
import com.dradato.networking.response.user.Tag;
import com.dradato.networking.response.user.TagsResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.AppImageView34;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.seller.OrderSortDialog;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.ui.user.anim.CartAnimationUtils;
import com.dradato.ui.user.cartscreen.TagsListFragment;
import com.dradato.ui.utils.ProductUtils;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import static com.dradato.manager.FilterManager.TYPE_OF_FILTER.CATEGORY;
import static com.dradato.manager.FilterManager.TYPE_OF_FILTER.MAX_PRICE;
import static com.dradato.manager.FilterManager.TYPE_OF_FILTER.MIN_PRICE;

/**
 * Acts as the NetworkControlView callback, whose retry does nothing here, and as the
 * pull-to-refresh listener. The screen's state lives in the fields below and is shared by the
 * outer fragment and its inner adapter.
 */
public class ProductListingScreen extends Fragment implements NetworkControlView.CallBack, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = ProductListingScreen.class.getSimpleName();
    private View no_data_found, filter_btn, toggle_view_btn;
    private SwipeRefreshLayout ptr_product_listing;
    private RecyclerView user_prod_list;
    private ProductListingAdapter productListingAdapter;
    private NetworkControlView base_product_listing;
    /**
     * Set in onAttach, which runs before onCreate, so it is ready for the receiver registration,
     * the adapter and every network call.
     */
    private Context context;
    /**
     * The same list object is handed to the adapter in onCreate and kept there by reference, so
     * clearing it here also empties the adapter's data.
     */
    private ArrayList<SearchProduct> productArrayList;
    private TextView screen_name, textCartItemCount;
    private ImageView cartIconView;
    private SearchView searchView;
    private ChipCloud tagsCloud;
    /**
     * Only refreshes the badge; the count itself is read from LocalPreferences, not from the
     * broadcast intent.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartItemCount();
        }
    };

    /**
     * Stays empty unless the arguments hold a category listing; it is sent with every product
     * search and every tag request.
     */
    private String categoryId = "";
    /**
     * Empty unless set from the arguments; it is passed unchanged to every product search.
     */
    private String shopId = "";
    private String title = "";
    /**
     * Listing kind taken from TYPE_OF_LISTING. Binding and item clicks act only for PRODUCTS,
     * CATEGORY and SHOP, so rows of any other type stay unbound.
     */
    private String type = "";
    /**
     * Number of tags received so far. A value of 0 at the time a batch arrives means that batch
     * replaces the cloud instead of being added to it.
     */
    private int tagsOffset = 0;
    /**
     * Tag objects in chip order, so a chip index maps straight to its Tag; the trailing "more"
     * chip has no entry here.
     */
    private List<Tag> cloudTagsList = new ArrayList<>();
    private ActionProductListingScreen actionProductListingScreen;
    private ImageView view_type_image;
    /**
     * Flips together with the adapter's isListType. Both start false, which means grid mode, and
     * this flag picks which icon to show after a toggle.
     */
    boolean isToggled = false;
    /**
     * Offset for the next page, equal to the number of items in the adapter after the last
     * successful load. For example, after two full pages it is 20, and the next bottom scroll asks
     * for offset "20".
     */
    private int total = 0;
    /**
     * True while a listing request is pending, so reaching the bottom does not ask for the same
     * page again.
     */
    private boolean isLoadingPage = false;
    /**
     * Query of the listing currently shown, used for the following pages.
     */
    private String currentQuery = "";
    /**
     * Filter values captured when the filter dialog opens; applyFilter compares the new values
     * against these three.
     */
    private String currentMinPriceFilterValue = "";
    private String currentMaxPriceFilterValue = "";
    private String currentCategoryFilterValue = "";

    /**
     * Packs the listing parameters into the fragment arguments, which onCreateView reads.
     * productType is stored under a literal key and later becomes title.
     */
    public static ProductListingScreen getInstance(final String typeOfListing, String categoryId, String cateogryName, String shopId, String shopName, String productType) {
        ProductListingScreen productListingScreen = new ProductListingScreen();
        Bundle bundle = new Bundle();
        bundle.putString(ProductApp.TYPE_OF_LISTING, typeOfListing);
        bundle.putString(ProductApp.CATEGORY_ID, categoryId);
        bundle.putString(ProductApp.CATEGORY_NAME, cateogryName);
        bundle.putString(ProductApp.SHOP_ID, shopId);
        bundle.putString(ProductApp.SHOP_NAME, shopName);
        bundle.putString("productType", productType);
        productListingScreen.setArguments(bundle);
        return productListingScreen;
    }

    /**
     * Same arguments as the other factory, plus the tag-selection callback. The callback is kept
     * only in a field, not in the arguments Bundle.
     */
    public static ProductListingScreen getInstance(final String typeOfListing, String categoryId, String cateogryName, String shopId, String shopName, String productType, ActionProductListingScreen actionProductListingScreen) {
        ProductListingScreen productListingScreen = new ProductListingScreen();
        productListingScreen.setActionProductListingScreen(actionProductListingScreen);
        Bundle bundle = new Bundle();
        bundle.putString(ProductApp.TYPE_OF_LISTING, typeOfListing);
        bundle.putString(ProductApp.CATEGORY_ID, categoryId);
        bundle.putString(ProductApp.CATEGORY_NAME, cateogryName);
        bundle.putString(ProductApp.SHOP_ID, shopId);
        bundle.putString(ProductApp.SHOP_NAME, shopName);
        bundle.putString("productType", productType);
        productListingScreen.setArguments(bundle);
        return productListingScreen;
    }

    public void setActionProductListingScreen(ActionProductListingScreen actionProductListingScreen) {
        this.actionProductListingScreen = actionProductListingScreen;
    }

    /**
     * Receives the name of a tag the user picked, either from a chip in the cloud or from
     * TagsListFragment's result.
     */
    public interface ActionProductListingScreen {
        void onTagSelected(String text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreate so the receiver registration and adapter creation there have a
        // context to use.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search, cart, filter and sort items
        // appear.
        setHasOptionsMenu(true);
        // Registered here and removed in onDestroy, so the badge follows cart changes for the
        // whole life of the fragment, not just while its view exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(cartReceiver, new IntentFilter("CART_UPDATE"));
        productArrayList = new ArrayList<>();
        // Built before any view exists so that setUpView can attach it to the RecyclerView.
        productListingAdapter = new ProductListingAdapter(context, productArrayList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_product_listing, container, false);
        // Runs before the arguments are read because the branches below write into screen_name.
        setUpView(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must hold TYPE_OF_LISTING, because type is dereferenced by equals
            // right after this.
            type = bundle.getString(ProductApp.TYPE_OF_LISTING);
            if (bundle.containsKey("productType")) {
                this.title = bundle.getString("productType");
            }
            if (type.equals(ProductApp.CATEGORY)) {
                categoryId = bundle.getString(ProductApp.CATEGORY_ID);
                if (bundle.containsKey(ProductApp.SHOP_ID))
                    shopId = bundle.getString(ProductApp.SHOP_ID);

                String categoryName = bundle.getString(ProductApp.CATEGORY_NAME);
                screen_name.setText(categoryName);
                // The host activity must be a ProductApp, both for this cast and for its support
                // action bar.
                ProductApp app = (ProductApp) context;
                app.getSupportActionBar().setTitle(categoryName);

            } else if (type.equals(ProductApp.SHOP)) {
                shopId = bundle.getString(ProductApp.SHOP_ID);
                String shopName = bundle.getString(ProductApp.SHOP_NAME);
                ProductApp app = (ProductApp) context;
                app.getSupportActionBar().setTitle(shopName);
                screen_name.setText(shopName);
            }
            // Uses total rather than 0. On a new fragment total is 0, so this loads the first
            // page. If the view is rebuilt while the list still holds items, it asks for the page
            // after them instead.
            getListing(type, total, false, "");
            // Reset so that the first tag batch replaces the cloud; the check happens in loadTags'
            // success callback.
            tagsOffset = 0;
            loadTags(tagsOffset);
        }
        return rootView;
    }

    /**
     * Makes the grid or list visible and hides the empty-state view; used after a successful load
     * that left items in the list.
     */
    private void showListing() {
        user_prod_list.setVisibility(View.VISIBLE);
        no_data_found.setVisibility(View.GONE);
    }

    /**
     * Swaps the list for the empty-state view when a load leaves productArrayList with no items.
     */
    private void showNoContent() {
        user_prod_list.setVisibility(View.GONE);
        no_data_found.setVisibility(View.VISIBLE);
    }

    /**
     * When loadFromStart is true, the stored tags and chips are cleared first. An empty or null
     * batch hides the cloud and removes its listener. Otherwise the tag names are added as chips,
     * followed by one "more" chip. For example, tags a, b, c give chips [a, b, c, more], so
     * chips.length is 4: index 3 opens the dialog and indexes 0 to 2 map to cloudTagsList.get(i).
     */
    private void addItemsToTagCloud(ChipCloud cloud, List<Tag> addTags, boolean loadFromStart) {

        if (loadFromStart) {
            cloudTagsList.clear();
            cloud.removeAllViews();
        }
        // Removing the listener here means taps on any chips left from earlier batches do nothing
        // while the cloud is hidden.
        if (addTags == null || addTags.isEmpty()) {
            cloud.setChipListener(null);
            cloud.setVisibility(View.GONE);
        } else {
            cloudTagsList.addAll(addTags);
            final List<String> tagsList = new ArrayList<>(addTags.size());
            for (Tag tag : addTags) {
                tagsList.add(tag.tagName);
            }
            tagsList.add(context.getResources().getString(R.string.plus_10_more));
            String[] chips = tagsList.toArray(new String[tagsList.size()]);
            cloud.addChips(chips);
            cloud.setChipListener(new ChipListener() {
                @Override
                public void chipSelected(int i) {
                    // With no callback set, any chip opens the tag dialog, since there is nobody
                    // to pass the tag name to.
                    if (i == chips.length - 1 || actionProductListingScreen == null) {
                        //Load more clicked
                        AppLogger.d(TAG, "Load more clicked");
                        openDialog();
                    } else {
                        actionProductListingScreen.onTagSelected(cloudTagsList.get(i).tagName);
                    }
                }

                @Override
                public void chipDeselected(int i) {
                }

            });
            cloud.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Open the fragment by creating its instance and dialog
     */
    private void openDialog() {
        // Request code 1 set here is the one onActivityResult matches to read the chosen tag from
        // the "search" extra.
        TagsListFragment tagsListFragment = TagsListFragment.getInstance(this.categoryId);
        tagsListFragment.setTargetFragment(this, 1);
        tagsListFragment.show(getFragmentManager(), TagsListFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, set by openDialog, is handled. A successful result passes its
        // "search" string on to the callback, if there is one.
        switch (requestCode) {
            case 1:
                // get String data from Intent
                if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                    AppLogger.d(TAG, data.getStringExtra("search"));
                    if (actionProductListingScreen != null)
                        actionProductListingScreen.onTagSelected(data.getStringExtra("search"));
                }
                break;
        }
    }

    /**
     * Asks for 10 tags for the current category, starting at offset count. Only onSuccess acts;
     * the other callbacks leave the cloud as it is. Any exception while adding the batch, such as
     * a null tags list, is printed and swallowed.
     */
    private void loadTags(final int count) {
        ServiceManager.INSTANCE.getSearchTags(context, "", categoryId, "10", "" + count, new CallBack2<TagsResponse>() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingEnd() {
            }

            @Override
            public void networkConnectivityNotFound() {
            }

            @Override
            public void fallingInUnknownException() {
            }

            @Override
            public void onSuccess(TagsResponse response, String message) {
                try {
                    // tagsOffset is read before it is increased, so only a batch that arrives
                    // while the offset is 0 clears the cloud first.
                    addItemsToTagCloud(tagsCloud, response.tags, tagsOffset == 0);
                    tagsOffset += response.tags.size();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Finds the views, wires the listeners and attaches the adapter, which must already exist from
     * onCreate. It also installs the bottom-scroll listener that drives paging.
     */
    private void setUpView(View rootView) {
        tagsCloud = rootView.findViewById(R.id.tags_cloud);
        tagsCloud.requestDisallowInterceptTouchEvent(false);
        ptr_product_listing = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_product_listing);
        ptr_product_listing.setOnRefreshListener(this);
        // Starts with no spinner; only pull-to-refresh shows one, and getListing's callbacks stop
        // it when isPTR is set.
        ptr_product_listing.setRefreshing(false);

        toggle_view_btn = rootView.findViewById(R.id.toggle_view_btn);
        filter_btn = rootView.findViewById(R.id.filter_btn);

        screen_name = (TextView) rootView.findViewById(R.id.screen_name);

        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
        // The image shows the mode the next tap switches to. On the first tap isToggled is false,
        // so the adapter switches to list mode and the grid icon is shown.
        toggle_view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productListingAdapter.toggleItemViewType();
                if (isToggled)
                    view_type_image.setImageResource(R.mipmap.list_black);
                else
                    view_type_image.setImageResource(R.mipmap.grid_black);

                isToggled = !isToggled;
            }
        });

        view_type_image = rootView.findViewById(R.id.view_type_image);
        base_product_listing = (NetworkControlView) rootView.findViewById(R.id.base_product_listing);
        base_product_listing.addCallbackNetworkControlView(this);

        no_data_found = rootView.findViewById(R.id.no_data_found);

        user_prod_list = (RecyclerView) rootView.findViewById(R.id.user_prod_list);
        // The starting two-column grid matches the adapter's default isListType of false.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(user_prod_list.getContext(), 2);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Nested scrolling is off so the outer NestedScrollView does the scrolling, and paging
        // relies on that view's scroll listener rather than on the RecyclerView.
        user_prod_list.setNestedScrollingEnabled(false);
        user_prod_list.setLayoutManager(linearLayoutManager);
        user_prod_list.setAdapter(productListingAdapter);

        NestedScrollView nestedScrollViewList = rootView.findViewById(R.id.nested_scrollview_list);
        nestedScrollViewList.setOnScrollChangeListener(
                new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // on scroll change we are checking when users scroll as bottom.
                        if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                            if (!isLoadingPage)
                                getListing(type, total, false, currentQuery);
                        }
                    }
                });
    }

    /**
     * All three listing types open the same product detail screen with the product, category and
     * shop ids of the item. Any other type does nothing. The position is the one captured when the
     * row was bound.
     */
    private void performClick(final int position) {
        if (type.equals(ProductApp.PRODUCTS)) {
            // Open the product detail screen with product id
            final Intent intent = new Intent(context, ProductDetailApp.class);
            intent.putExtra("product_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).productId);
            intent.putExtra("category_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).categoryId);
            intent.putExtra("shop_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).shopId);
            startActivity(intent);
        } else if (type.equals(ProductApp.CATEGORY)) {
            //Open product detail screen
            final Intent intent = new Intent(context, ProductDetailApp.class);
            intent.putExtra("product_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).productId);
            intent.putExtra("category_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).categoryId);
            intent.putExtra("shop_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).shopId);
            startActivity(intent);
        } else if (type.equals(ProductApp.SHOP)) {
            //Open product detail screen
            final Intent intent = new Intent(context, ProductDetailApp.class);
            intent.putExtra("product_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).productId);
            intent.putExtra("category_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).categoryId);
            intent.putExtra("shop_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).shopId);
            startActivity(intent);
        }
    }

    /**
     * Left empty, so the NetworkControlView retry action triggers no reload.
     */
    @Override
    public void retry() {

    }

    /**
     * Empties the list, resets the offset and reloads page 0 with an empty query, which also drops
     * any active search. isPTR true skips the blocking progress dialog and makes the callbacks
     * stop the swipe spinner.
     */
    @Override
    public void onRefresh() {
        productArrayList.clear();
        productListingAdapter.notifyDataSetChanged();
        total = 0;
        getListing(type, 0, true, "");
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        //Inflate your menu
        inflater.inflate(R.menu.product_listing_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.nav__cart);
        View actionView = MenuItemCompat.getActionView(menuItem);
        // The badge and icon views exist only after this point. updateCartItemCount catches and
        // logs the exception thrown when a broadcast arrives before the menu is built.
        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
        cartIconView = actionView.findViewById(R.id.cart_icon_view);
        updateCartItemCount();

        // The cart item uses a custom action view, which takes the touch itself, so its click is
        // forwarded to onOptionsItemSelected by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        MenuItem searchItem = menu.findItem(R.id.action_p_search);

        searchView = (SearchView) searchItem.getActionView();
        // Opens the search view expanded but without focus, so the keyboard does not pop up when
        // the menu is built.
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(false);
        searchView.clearFocus();
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                AppLogger.i(TAG, "onMenuItemActionExpand : ");
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                AppLogger.i(TAG, "onMenuItemActionCollapse : ");
                // Collapsing the search reloads the listing with no query through the same path as
                // pull-to-refresh.
                onRefresh();
                return true; // Return true to collapse action view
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
                // Typing does nothing; a search runs only when the query is submitted.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * A query that StringUtils rejects is ignored. Otherwise the list and offset are reset and
     * page 0 is requested, which also stores the query as currentQuery for later pages.
     */
    private void performSearch(final String query) {
        if (StringUtils.isValid(query)) {
            total = 0;
            productArrayList.clear();
            productListingAdapter.notifyDataSetChanged();
            getListing(type, total, true, query);
        }
    }

    /**
     * Handles the menu actions, including the forwarded cart click. The nav__cart item opens the
     * cart only when LocalPreferences reports at least one item; otherwise it shows an empty-cart
     * alert. The super call's result is what gets returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {


            case R.id.toggle_view:
                productListingAdapter.toggleItemViewType();
                if (isToggled) {
                    view_type_image.setImageResource(R.mipmap.list_view);
                    menuItem.setIcon(R.mipmap.list_view);
                } else {
                    view_type_image.setImageResource(R.mipmap.grid_view);
                    menuItem.setIcon(R.mipmap.grid_view);
                }
                isToggled = !isToggled;
                break;

            case R.id.filter:
                showFilterDialog();
                break;

            case R.id.nav__cart:
                if (LocalPreferences.getCartItemCount(context) > 0)
                    startActivity(new Intent(context, CartApp.class));
                else
                    DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.cart_is_empty), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                break;

            case R.id.sort:
                openSortDialog();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * length is the offset, and the page size is always "10". The min and max price filters are
     * read at call time. Offset 0 marks a first page: it stores the query, shows the blocking
     * progress dialog unless pull-to-refresh is running, and lets a failure show the no-connection
     * or server-error state. A failed later page only clears isLoadingPage, so the next bottom
     * scroll tries again.
     */
    private void getListing(final String type, int length, boolean isPTR, String query) {
        // Set before the request so that scroll events during the call do not start a second
        // request.
        isLoadingPage = true;
        // Later pages keep the query stored by the first page, so paging through search results
        // stays within that search.
        if (length == 0)
            currentQuery = query;
        ServiceManager.INSTANCE.searchProducts(context, query, String.valueOf(length), "10", categoryId, shopId, FilterManager.INSTANCE.getFilterValue(context, MIN_PRICE), FilterManager.INSTANCE.getFilterValue(context, MAX_PRICE), new CallBack2<SearchResponse>() {
            @Override
            public void onLoadingStarted() {
                if (length == 0) {
                    if (!isPTR) {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }
                }
            }

            @Override
            public void onLoadingEnd() {
                // Does not reset isLoadingPage; the success, error and no-connectivity callbacks
                // each do that themselves.
                if (isPTR) {
                    ptr_product_listing.setRefreshing(false);
                }
                DialogUtils.hideApiProgress();
                base_product_listing.hideAll();
            }

            @Override
            public void networkConnectivityNotFound() {
                if (isPTR) {
                    ptr_product_listing.setRefreshing(false);
                }
                isLoadingPage = false;
                if (length == 0)
                    base_product_listing.showNoConnection();
            }

            @Override
            public void fallingInUnknownException() {
                isLoadingPage = false;
                if (isPTR) {
                    ptr_product_listing.setRefreshing(false);
                }
                if (length == 0)
                    base_product_listing.showServerError();
            }

            @Override
            public void onSuccess(SearchResponse product_listing, String message) {
                isLoadingPage = false;
                if (isPTR)
                    ptr_product_listing.setRefreshing(false);
                try {
                    // The header takes the first product's categoryName. An empty or missing
                    // product list throws here, the exception is caught, and the previous header
                    // text stays.
                    screen_name.setText(product_listing.result.products.get(0).categoryName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Appends the page and updates total before the empty check, so the check sees the
                // whole list, not just this page.
                populateResponse(product_listing);
                if (productArrayList.size() == 0) {
                    showNoContent();
                } else {
                    showListing();
                }
            }

            @Override
            public void onError(int code, String message) {
                isLoadingPage = false;
                if (isPTR) {
                    ptr_product_listing.setRefreshing(false);
                }
                if (length == 0)
                    base_product_listing.showServerError();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchView != null) {
            searchView.setIconifiedByDefault(true);
            searchView.setIconified(true);
            searchView.clearFocus();
        }
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Draws the fragment's product list, which it holds by reference, either as list rows or as
     * grid cells depending on isListType. Its handlers for wish list, buy now and item click call
     * back into the fragment's views and methods.
     */
    class ProductListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Values returned by getItemViewType; onCreateViewHolder inflates the list layout for
         * LIST_ITEM and the grid layout for anything else.
         */
        private final int LIST_ITEM = 1;
        private final int GRID_ITEM = 2;
        private Context context;
        private ArrayList<SearchProduct> productArrayList;
        private boolean isListType;

        ProductListingAdapter(Context context, ArrayList<SearchProduct> productArrayList) {
            this.context = context;
            this.productArrayList = productArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            if (viewType == LIST_ITEM) {
                // inflate the layout
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_layout, null);
                return new ListItemViewHolder(itemView);
            }

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_view_grid, null);
            return new GridItemViewHolder(itemView);
        }

        /**
         * Has three matching branches for PRODUCTS, CATEGORY and SHOP, so binding is the same for
         * every listing type. The only difference is that PRODUCTS list rows also log a wish-list
         * analytics event. Grid cells have no buy-now button. Rows of any other type are left
         * unbound.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (type.equals(ProductApp.PRODUCTS)) {
                final SearchProduct product = (SearchProduct) getItemAtPosition(position);
                if (holder instanceof ListItemViewHolder) {
                    final ListItemViewHolder listItemViewHolder = ((ListItemViewHolder) holder);
                    listItemViewHolder.prod_title.setText(product.productName);
                    listItemViewHolder.prod_price.setText(ProductUtils.getPrice(product.productPrice, product.discountPrice, product.currency));
                    // Both the checked and unchecked states are set because holders are reused,
                    // and a recycled checkbox would otherwise keep the state of the product it
                    // showed before.
                    if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                        listItemViewHolder.prod_fav.setChecked(true);
                    } else {
                        listItemViewHolder.prod_fav.setChecked(false);
                    }
                    listItemViewHolder.prod_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Chooses add or remove from the stored wish set at click time, not
                            // from the checkbox. The network callbacks then set the checkbox to
                            // the final outcome.
                            if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                                removeFromWishList(product.productId, product.shopId, listItemViewHolder.prod_fav);
                            } else {
                                // The analytics event is sent before the add request, so it is
                                // logged even if that request later fails.
                                EventGenerator.INSTANCE.addToWishList(LocalPreferences.getUser(context).getUserID(), product.productName, product.currency, product.productPrice, null);
                                addToWishList(product.productId, product.shopId, product.productPrice, listItemViewHolder.prod_fav);
                            }
                        }
                    });
                    listItemViewHolder.buy_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buyNow(product.productId, product.shopId, product.productPrice);
                        }
                    });
                    listItemViewHolder.p_list_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the position captured at bind time to performClick, which
                            // reads the product at that index.
                            performClick(position);
                        }
                    });

                    // set image
                    String imageUrl = System.getProperty("dradato.image.url", "https://images.example/products/") + product.imageName;
                    AppLogger.i(TAG, "Image Url : " + imageUrl);
                    GlideApp.with(listItemViewHolder.prod_img.getContext())
                            .asBitmap()
                            .dontAnimate()
                            .load(imageUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.image_loading)
                                    .error(R.mipmap.image_loading))
                            .into(listItemViewHolder.prod_img);
                } else {
                    final GridItemViewHolder gridItemViewHolder = ((GridItemViewHolder) holder);
                    gridItemViewHolder.prod_title.setText(product.productName);
                    gridItemViewHolder.prod_price.setText(ProductUtils.getPrice(product.productPrice, product.discountPrice, product.currency));
                    if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                        gridItemViewHolder.prod_fav.setChecked(true);
                    } else {
                        gridItemViewHolder.prod_fav.setChecked(false);
                    }
                    gridItemViewHolder.prod_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                                removeFromWishList(product.productId, product.shopId, gridItemViewHolder.prod_fav);
                            } else {
                                addToWishList(product.productId, product.shopId, product.productPrice, gridItemViewHolder.prod_fav);
                            }
                        }
                    });
                    gridItemViewHolder.p_grid_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performClick(position);
                        }
                    });

                    // set image
                    GlideApp.with(gridItemViewHolder.prod_img.getContext())
                            .asBitmap()
                            .dontAnimate()
                            .load(System.getProperty("dradato.image.url", "https://images.example/products/") + product.imageName)
                            .placeholder(R.mipmap.image_loading)
                            .error(R.mipmap.image_loading)
                            .into(gridItemViewHolder.prod_img);
                }
            } else if (type.equals(ProductApp.CATEGORY)) {
                final SearchProduct product = (SearchProduct) getItemAtPosition(position);
                if (holder instanceof ListItemViewHolder) {
                    final ListItemViewHolder listItemViewHolder = ((ListItemViewHolder) holder);
                    listItemViewHolder.prod_title.setText(product.productName);
                    listItemViewHolder.prod_price.setText(ProductUtils.getPrice(product.productPrice, product.discountPrice, product.currency));
                    if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                        listItemViewHolder.prod_fav.setChecked(true);
                    } else {
                        listItemViewHolder.prod_fav.setChecked(false);
                    }
                    listItemViewHolder.prod_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                                removeFromWishList(product.productId, product.shopId, listItemViewHolder.prod_fav);
                            } else {
                                addToWishList(product.productId, product.shopId, product.productPrice, listItemViewHolder.prod_fav);
                            }
                        }
                    });
                    listItemViewHolder.buy_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buyNow(product.productId, product.shopId, product.productPrice);
                        }
                    });
                    listItemViewHolder.p_list_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performClick(position);
                        }
                    });

                    // set image
                    String imageUrl = System.getProperty("dradato.image.url", "https://images.example/products/") + product.imageName;
                    AppLogger.i(TAG, "Image Url : " + imageUrl);
                    GlideApp.with(listItemViewHolder.prod_img.getContext())
                            .asBitmap()
                            .dontAnimate()
                            .load(imageUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.image_loading)
                                    .error(R.mipmap.image_loading))
                            .into(listItemViewHolder.prod_img);
                } else {
                    final GridItemViewHolder gridItemViewHolder = ((GridItemViewHolder) holder);
                    gridItemViewHolder.prod_title.setText(product.productName);
                    gridItemViewHolder.prod_price.setText(ProductUtils.getPrice(product.productPrice, product.discountPrice, product.currency));
                    if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                        gridItemViewHolder.prod_fav.setChecked(true);
                    } else {
                        gridItemViewHolder.prod_fav.setChecked(false);
                    }
                    gridItemViewHolder.prod_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                                removeFromWishList(product.productId, product.shopId, gridItemViewHolder.prod_fav);
                            } else {
                                addToWishList(product.productId, product.shopId, product.productPrice, gridItemViewHolder.prod_fav);
                            }
                        }
                    });
                    gridItemViewHolder.p_grid_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performClick(position);
                        }
                    });

                    // set image
                    GlideApp.with(gridItemViewHolder.prod_img.getContext())
                            .asBitmap()
                            .dontAnimate()
                            .load(System.getProperty("dradato.image.url", "https://images.example/products/") + product.imageName)
                            .placeholder(R.mipmap.image_loading)
                            .error(R.mipmap.image_loading)
                            .into(gridItemViewHolder.prod_img);
                }
            } else if (type.equals(ProductApp.SHOP)) {
                final SearchProduct product = (SearchProduct) getItemAtPosition(position);
                if (holder instanceof ListItemViewHolder) {
                    final ListItemViewHolder listItemViewHolder = ((ListItemViewHolder) holder);
                    listItemViewHolder.prod_title.setText(product.productName);
                    listItemViewHolder.prod_price.setText(ProductUtils.getPrice(product.productPrice, product.discountPrice, product.currency));
                    if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                        listItemViewHolder.prod_fav.setChecked(true);
                    } else {
                        listItemViewHolder.prod_fav.setChecked(false);
                    }
                    listItemViewHolder.prod_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                                removeFromWishList(product.productId, product.shopId, listItemViewHolder.prod_fav);
                            } else {
                                addToWishList(product.productId, product.shopId, product.productPrice, listItemViewHolder.prod_fav);
                            }
                        }
                    });
                    listItemViewHolder.buy_now.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buyNow(product.productId, product.shopId, product.productPrice);
                        }
                    });
                    listItemViewHolder.p_list_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performClick(position);
                        }
                    });

                    // set image
                    String imageUrl = System.getProperty("dradato.image.url", "https://images.example/products/") + product.imageName;
                    AppLogger.i(TAG, "Image Url : " + imageUrl);
                    GlideApp.with(listItemViewHolder.prod_img.getContext())
                            .asBitmap()
                            .dontAnimate()
                            .load(imageUrl)
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.image_loading)
                                    .error(R.mipmap.image_loading))
                            .into(listItemViewHolder.prod_img);
                } else {
                    final GridItemViewHolder gridItemViewHolder = ((GridItemViewHolder) holder);
                    gridItemViewHolder.prod_title.setText(product.productName);
                    gridItemViewHolder.prod_price.setText(ProductUtils.getPrice(product.productPrice, product.discountPrice, product.currency));
                    if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                        gridItemViewHolder.prod_fav.setChecked(true);
                    } else {
                        gridItemViewHolder.prod_fav.setChecked(false);
                    }
                    gridItemViewHolder.prod_fav.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                                removeFromWishList(product.productId, product.shopId, gridItemViewHolder.prod_fav);
                            } else {
                                addToWishList(product.productId, product.shopId, product.productPrice, gridItemViewHolder.prod_fav);
                            }
                        }
                    });
                    gridItemViewHolder.p_grid_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performClick(position);
                        }
                    });

                    // set image
                    GlideApp.with(gridItemViewHolder.prod_img.getContext())
                            .asBitmap()
                            .dontAnimate()
                            .load(System.getProperty("dradato.image.url", "https://images.example/products/") + product.imageName)
                            .placeholder(R.mipmap.image_loading)
                            .error(R.mipmap.image_loading)
                            .into(gridItemViewHolder.prod_img);
                }
            }
        }

        /**
         * Returns at once if StringUtils rejects the product id. On success, the checkbox is
         * checked and the id is added to the local wish set, which later binds and clicks read. On
         * any failure the checkbox is unchecked and a toast explains why.
         */
        private void addToWishList(final String product_id, String shopId, String price, final CheckBox prod_fav) {
            if (!StringUtils.isValid(product_id))
                return;

            ServiceManager.INSTANCE.userAddToWishList(context, product_id, shopId, new CallBack2<BaseResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void networkConnectivityNotFound() {
                    Toast.makeText(context, "No connectivity found", Toast.LENGTH_SHORT).show();
                    prod_fav.setChecked(false);
                }

                @Override
                public void fallingInUnknownException() {
                    Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
                    prod_fav.setChecked(false);
                }

                @Override
                public void onSuccess(BaseResponse response, String message) {
                    prod_fav.setChecked(true);
                    LocalPreferences.addToWishList(context, product_id);
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int code, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    prod_fav.setChecked(false);
                }
            });
        }

        /**
         * Mirror of addToWishList. On success the id is removed from the local wish set and the
         * checkbox is unchecked. On any failure the checkbox is checked again, since the product
         * is still in the wish list.
         */
        void removeFromWishList(final String productId, final String shopId, final CheckBox prod_fav) {
            if (!StringUtils.isValid(productId))
                return;
            ServiceManager.INSTANCE.removeFromUserWishListItem(context, productId, shopId, new CallBack2<BaseResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void networkConnectivityNotFound() {
                    prod_fav.setChecked(true);
                    Toast.makeText(context, "No connectivity found", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void fallingInUnknownException() {
                    prod_fav.setChecked(true);
                    Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(BaseResponse response, String message) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    LocalPreferences.removeFromWishSet(context, productId);
                    prod_fav.setChecked(false);
                }

                @Override
                public void onError(int code, String message) {
                    prod_fav.setChecked(true);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * The type depends only on the adapter-wide flag, so every row uses the same layout until
         * the next toggle.
         */
        @Override
        public int getItemViewType(int position) {
            if (isListType)
                return LIST_ITEM;
            return GRID_ITEM;
        }

        /**
         * Sends the product to the server cart with the quantity already stored locally for it, or
         * 1 if it is not in the cart. On success it rewrites the local entry, animates the cart
         * icon, refreshes the badge and opens the cart screen. The failure callbacks are empty, so
         * the only visible effect is the progress dialog closing.
         */
        private void buyNow(String productId, String shopId, String productPrice) {
            int qty = 1;
            final CartItem cartItem = LocalPreferences.getCartItemByProductId(context, productId);
            if (cartItem != null) {
                int quantity = cartItem.quantity;
                try {
                    qty = Integer.valueOf(quantity);
                } catch (Exception e) {
                    qty = 1;
                }
            }
            final int finalQty;
            finalQty = qty;
            ServiceManager.INSTANCE.userAddToCart(context, productId, finalQty + "", shopId, new CallBack2<BaseResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void networkConnectivityNotFound() {

                }

                @Override
                public void fallingInUnknownException() {

                }

                @Override
                public void onSuccess(BaseResponse response, String message) {

                    // Product details are only known when the product was already in the cart
                    if (cartItem != null) {
                        EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(context).getUserID(), cartItem.productName, cartItem.currency, cartItem.productPrice, null, finalQty + "");
                    }

                    // Only id, quantity and price are set on the new entry, so product details
                    // from the older entry are not carried over.
                    CartItem cartItem = new CartItem();
                    cartItem.productId = productId;
                    cartItem.quantity = finalQty;
                    cartItem.productPrice = productPrice;

                    // Replaces a stored entry, which addToCart would otherwise add this quantity to.
                    LocalPreferences.removeItemFromCart(context, cartItem);
                    LocalPreferences.addToCart(context, cartItem);

                    // cartIconView is set only once the options menu exists.
                    CartAnimationUtils.shakeCartProductDetailPage(cartIconView);
                    updateCartItemCount();
                    startActivity(new Intent(context, CartApp.class));
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }

        /**
         * Returns the item straight from the shared list; callers cast it to SearchProduct.
         */
        private Object getItemAtPosition(int position) {
            return productArrayList.get(position);
        }

        @Override
        public int getItemCount() {
            return productArrayList.size();
        }

        /**
         * A new layout manager is installed and the adapter is attached again, so every holder is
         * recreated with the layout for the new view type. Returns true when list mode is now
         * active.
         */
        public boolean toggleItemViewType() {
            isListType = !isListType;
            user_prod_list.setLayoutManager(isListType ? new LinearLayoutManager(context) : new GridLayoutManager(context, 2));
            user_prod_list.setAdapter(productListingAdapter);
            if (user_prod_list.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) user_prod_list.getLayoutManager();
            } else if (user_prod_list.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager linearLayoutManager = (GridLayoutManager) user_prod_list.getLayoutManager();
            }
            return isListType;
        }

        /**
         * Adds the page to the shared list and redraws every row. A null products list throws
         * here, and populateResponse catches that.
         */
        public void addMoreProducts(List<SearchProduct> products) {
            int m1 = productArrayList.size();
            int m2 = products.size();
            productArrayList.addAll(products);
            notifyDataSetChanged();
        }

        /**
         * Holder for the list layout, the only one with a buy-now button; its image view uses the
         * __prod_img id.
         */
        class ListItemViewHolder extends RecyclerView.ViewHolder {

            private Button buy_now;
            private TextView prod_title, prod_decs, prod_price;
            private AppImageView34 prod_img;
            private ImageView prod_share;
            private CheckBox prod_fav;
            private View p_list_lay;

            public ListItemViewHolder(View itemView) {
                super(itemView);
                p_list_lay = itemView.findViewById(R.id.p_list_lay);
                buy_now = (Button) itemView.findViewById(R.id.buy_now);
                prod_img = (AppImageView34) itemView.findViewById(R.id.__prod_img);
                prod_share = (ImageView) itemView.findViewById(R.id.prod_share);
                prod_title = (TextView) itemView.findViewById(R.id.prod_title);
                prod_decs = (TextView) itemView.findViewById(R.id.prod_decs);
                prod_price = (TextView) itemView.findViewById(R.id.prod_price);
                prod_fav = (CheckBox) itemView.findViewById(R.id.prod_fav);
            }
        }

        /**
         * Holder for the grid layout, which has no buy-now button, so onBindViewHolder wires only
         * wish list and item click for it.
         */
        class GridItemViewHolder extends RecyclerView.ViewHolder {
            private TextView prod_title, prod_price;
            private AppImageView34 prod_img;
            private ImageView prod_share;
            private CheckBox prod_fav;
            private View p_grid_lay;

            public GridItemViewHolder(View itemView) {
                super(itemView);

                p_grid_lay = itemView.findViewById(R.id.p_grid_lay);
                prod_img = (AppImageView34) itemView.findViewById(R.id.prod_img);
                prod_share = (ImageView) itemView.findViewById(R.id.prod_share);
                prod_title = (TextView) itemView.findViewById(R.id.prod_title);
                prod_price = (TextView) itemView.findViewById(R.id.prod_price);
                prod_fav = (CheckBox) itemView.findViewById(R.id.prod_fav);
            }
        }
    }

    /**
     * Reads the count from LocalPreferences, hides the badge when the count is 0 (keeping its
     * space, since it is INVISIBLE), sets the text and shakes the icon. Called from the broadcast,
     * the menu setup and buy now. Any exception, such as the badge views not existing yet, is
     * logged rather than thrown.
     */
    public void updateCartItemCount() {
        try {
            final int count = LocalPreferences.getCartItemCount(context);
            if (count == 0)
                textCartItemCount.setVisibility(View.INVISIBLE);
            else
                textCartItemCount.setVisibility(View.VISIBLE);

            textCartItemCount.setText(count + "");
            CartAnimationUtils.shakeCart(cartIconView);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cartReceiver);
    }

    /**
     * Captures the current filter values before the dialog can change them, so that applyFilter
     * can tell whether anything changed.
     */
    private void showFilterDialog() {
        currentCategoryFilterValue = FilterManager.INSTANCE.getFilterValue(context, CATEGORY);
        currentMinPriceFilterValue = FilterManager.INSTANCE.getFilterValue(context, MIN_PRICE);
        currentMaxPriceFilterValue = FilterManager.INSTANCE.getFilterValue(context, MAX_PRICE);
        FilterScreenDialog.getInstance().show(getChildFragmentManager(), FilterScreenDialog.TAG);
    }

    /**
     * Reloads only if the category, min price or max price filter differs from the values captured
     * when the dialog opened. For example, a min price going from "100" to "200" triggers a
     * reload, while reopening the dialog and applying without changes only logs. The new values
     * must not be null, because equals is called on them.
     */
    protected void applyFilter() {
        //Check previous filer value is different to current one
        final String newCategoryFilterValue = FilterManager.INSTANCE.getFilterValue(context, CATEGORY);
        final String newMinPriceFilterValue = FilterManager.INSTANCE.getFilterValue(context, MIN_PRICE);
        final String newMaxPriceFilterValue = FilterManager.INSTANCE.getFilterValue(context, MAX_PRICE);
        boolean filterChanged = true;
        if (newCategoryFilterValue.equals(currentCategoryFilterValue)) {
            if (newMinPriceFilterValue.equals(currentMinPriceFilterValue)) {
                if (newMaxPriceFilterValue.equals(currentMaxPriceFilterValue)) {
                    filterChanged = false;
                    AppLogger.i(TAG, "No filter changes detected");
                }
            }
        }
        if (filterChanged) {
            //search products by filter
            productArrayList.clear();
            productListingAdapter.notifyDataSetChanged();
            // Reloads from offset 0 with an empty query, which also ends any search. total keeps
            // its old value until the success callback sets it from the new list size.
            getListing(type, 0, false, "");
            Toast.makeText(context, ResourceManager.loadString(context, R.string.applying_filter), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads without comparing values, and leaves the captured filter values as they were.
     */
    protected void clearFilter() {
        productArrayList.clear();
        productListingAdapter.notifyDataSetChanged();
        getListing(type, 0, false, "");
        Toast.makeText(context, ResourceManager.loadString(context, R.string.clearing_filter), Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts only on a SearchResponse. It appends the products and sets total to the adapter's item
     * count, which becomes the next page offset. If an exception occurs while the list is still
     * empty, the server-error state is shown; otherwise the error is only logged.
     */
    private void populateResponse(Object object) {
        try {
            if (object instanceof SearchResponse) {
                SearchResponse searchResponse = (SearchResponse) object;

                productListingAdapter.addMoreProducts(searchResponse.result.products);
                total = productListingAdapter.getItemCount();
            }
        } catch (Exception e) {
            if (total == 0)
                base_product_listing.showServerError();
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * Open sort dialog
     */
    private void openSortDialog() {
        // The dialog is given this fragment and is shown in the child fragment manager, like the
        // filter dialog.
        final OrderSortDialog sortDialog = OrderSortDialog.getInstance(ProductListingScreen.this);
        sortDialog.show(getChildFragmentManager(), OrderSortDialog.TAG);
    }
}
