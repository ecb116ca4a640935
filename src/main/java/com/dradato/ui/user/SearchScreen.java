/*
 * Runs a paged search over either products or shops and shows the rows in one RecyclerView through
 * the inner adapter. The arguments set by getInstance fix the search text, category, shop and
 * search type. onCreateView sends the first request at offset 0, and the EndlessScroller attached
 * in setUpView asks for later pages using the loaded item count as the offset. Every response
 * passes through populateData, which fills the list shared with the adapter and switches between
 * the rows and the empty view. A local "CART_UPDATE" broadcast, registered from onCreate to
 * onDestroy, refreshes the cart badge in the options menu.
 */
package com.dradato.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.manager.FilterManager;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.AllShopsResponse;
import com.dradato.networking.response.SearchResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.user.anim.CartAnimationUtils;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.ui.utils.ProductUtils;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class SearchScreen extends Fragment {

    public static final String TAG = SearchScreen.class.getSimpleName();
    /**
     * Bundle keys for the arguments that getInstance writes and onCreateView reads back; the
     * values are keys only, not data.
     */
    public static final String SEARCH_STRING = "ss";
    public static final String CATEGORY_ID = "1";
    public static final String SHOP_ID = "2";
    /**
     * Holds PRODUCT_SEARCH_TYPE or SHOP_SEARCH_TYPE; a missing key reads as product search, and an
     * empty searchType is also treated as product search everywhere below.
     */
    public static final String SEARCH_TYPE = "searchType";
    public static final String PRODUCT_SEARCH_TYPE = "search_product";
    public static final String SHOP_SEARCH_TYPE = "search_shop";

    /**
     * Never reassigned, so onCreateView always asks for offset 0; the parameters named offset in
     * searchFromApi and populateData shadow this field.
     */
    private int offset = 0;
    /**
     * Page size sent with every request; with pages of 10, the scroller's later requests use
     * offsets 10, 20, 30 and so on.
     */
    private final int LIMIT = 10;
    private String type = "";
    private String textToSearch = null;
    private String categoryId = "";
    private String shopId = "";
    private String searchType = "";
    private RecyclerView search_list;
    private ProductListingAdapter adapter;
    private Context context;
    /**
     * The same list instance is handed to the adapter in onCreate, so rows added here are the rows
     * the adapter shows, and each change must be followed by an adapter notify call.
     */
    private ArrayList<Object> searchProductArrayList;
    /**
     * Empty-state view that takes the list's place when a search returns no rows.
     */
    private View no_c_text;
    // The paging listener of the current layout manager; a fresh search starts it over.
    private EndlessScroller scroller;
    /**
     * Found in the cart menu item's action view; null until onCreateOptionsMenu runs.
     */
    private ImageView cartIconView;
    private TextView textCartItemCount;

    /**
     * Get instance of SearchScreen class by passing value
     *
     * @param search_text text to search for
     * @return instance of the search screen
     */
    public static SearchScreen getInstance(String search_text, String categoryId, String shopId) {
        Bundle b = new Bundle();
        b.putString(SEARCH_STRING, search_text);
        b.putString(CATEGORY_ID, categoryId);
        b.putString(SHOP_ID, shopId);
        SearchScreen searchScreen = new SearchScreen();
        searchScreen.setArguments(b);
        return searchScreen;
    }

    /**
     * Get instance of SearchScreen class by passing value
     *
     * @param search_text text to search for
     * @return instance of the search screen
     */
    public static SearchScreen getInstance(String search_text, String categoryId, String shopId, String searchType) {
        Bundle b = new Bundle();
        b.putString(SEARCH_STRING, search_text);
        b.putString(CATEGORY_ID, categoryId);
        b.putString(SHOP_ID, shopId);
        b.putString(SEARCH_TYPE, searchType);
        SearchScreen searchScreen = new SearchScreen();
        searchScreen.setArguments(b);
        return searchScreen;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        LocalBroadcastManager.getInstance(context).registerReceiver(cartReceiver,
                new IntentFilter("CART_UPDATE"));


        //Initializing searchProductArrayList
        searchProductArrayList = new ArrayList<>();
        adapter = new ProductListingAdapter(context, searchProductArrayList);
    }

    /**
     * Sends the first request before setUpView builds the views; each new view starts again at
     * offset 0, and populateData then replaces the earlier rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initializing view
        View v = inflater.inflate(R.layout.search_screen, container, false);

        //Get the search text from typed in SearchBox
        final Bundle b = getArguments();
        // Without SEARCH_STRING no request is sent and searchType stays empty, which setUpView
        // handles as a product search.
        if (b != null && b.containsKey(SEARCH_STRING)) {
            textToSearch = b.getString(SEARCH_STRING);
            categoryId = b.getString(CATEGORY_ID, "");
            shopId = b.getString(SHOP_ID, "");
            searchType = b.getString(SEARCH_TYPE, PRODUCT_SEARCH_TYPE);

            //Extract Min and max price filters
            String minPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MIN_PRICE);
            String maxPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MAX_PRICE);

            // Calling API to fetch products
            searchFromApi(offset, textToSearch, minPrice, maxPrice);
        }
        setUpView(v);

        return v;

    }

    /**
     * Products get a vertical two-column grid and shops a single vertical list. Both get an
     * EndlessScroller kept in the scroller field, whose onLoadMore uses the current item count as
     * the next offset.
     */
    private void setUpView(View v) {
        //Initializing ui for showing products Grid view
        search_list = (RecyclerView) v.findViewById(R.id.search_list);

        //Initializing No contents view for showing no products view
        no_c_text = v.findViewById(R.id.no_c_text);

        //Initializing search screen Grid view with two column
        if (searchType.isEmpty() || searchType.equals(PRODUCT_SEARCH_TYPE)) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(search_list.getContext(), 2);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            search_list.setLayoutManager(gridLayoutManager);
            search_list.setAdapter(adapter);
            //Adding pagination on scroll
            search_list.addOnScrollListener(scroller = new EndlessScroller(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, final int totalItemsCount, RecyclerView view) {

                    // FilterManager needs the activity, so a load that fires after the fragment is
                    // detached sends nothing.
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    // Extract filters
                    String minPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MIN_PRICE);
                    String maxPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MAX_PRICE);
                    // The item count is the next offset: with 20 rows loaded, the request asks for
                    // offset 20 and limit 10.
                    searchFromApi(totalItemsCount, textToSearch, minPrice, maxPrice);
                }

                @Override
                public void moveToTop(int position) {

                }
            });
        } else if (searchType.equals(SHOP_SEARCH_TYPE)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(search_list.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            search_list.setLayoutManager(linearLayoutManager);
            search_list.setAdapter(adapter);
            //Adding pagination on scroll
            search_list.addOnScrollListener(scroller = new EndlessScroller(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, final int totalItemsCount, RecyclerView view) {

                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    // Extract filters
                    String minPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MIN_PRICE);
                    String maxPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MAX_PRICE);
                    searchFromApi(totalItemsCount, textToSearch, minPrice, maxPrice);
                }

                @Override
                public void moveToTop(int position) {

                }
            });
        }

        //Handling onclick event on adapter item
        RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            // The cast must match what the list holds: product searches store SearchProduct rows
            // and shop searches store Shop rows, as the search type decides in searchFromApi.
            @Override
            public void onItemClick(View view, int position) {
                if (searchType.isEmpty() || searchType.equals(PRODUCT_SEARCH_TYPE)) {
                    Intent intent = new Intent(context, ProductDetailApp.class);
                    intent.putExtra("product_id", ((SearchProduct) adapter.getItemAtPosition(position)).productId);
                    intent.putExtra("shop_id", ((SearchProduct) adapter.getItemAtPosition(position)).shopId);
                    startActivity(intent);
                } else if (searchType.equals(SHOP_SEARCH_TYPE)) {
                    // The shop detail screen receives both the id and the name as extras.
                    Shop shop = ((Shop) adapter.getItemAtPosition(position));
                    Intent intent = new Intent(context, ShopDetailApp.class);
                    intent.putExtra("shop_id", shop.shopId);
                    intent.putExtra("shop_name", shop.shopName);
                    startActivity(intent);
                }


            }
        });
        search_list.addOnItemTouchListener(recyclerItemClickListener);
    }

    /**
     * Sends one page request for the current search type. The offset decides whether the result
     * replaces the list (0) or is appended to it. The callbacks capture offset, so each response
     * is handled with the offset it was requested for.
     */
    public void searchFromApi(final int offset, String productNameString, final String minPrice, String maxPrice) {
        // The word searched now is the one the next pages ask for.
        textToSearch = productNameString;

        // Clears the field itself, so later pages of the same search also leave out the shop id;
        // for example, with both ids "5", shopId becomes "" and stays "".
        if (categoryId.equals(shopId)) {
            //Same id given for category and shop, so clear the shop id
            shopId = "";
        }

        if(searchType.isEmpty() || searchType.equals(PRODUCT_SEARCH_TYPE)) {
            // Numbers go as strings: offset 20 is sent as "20" and LIMIT as "10".
            ServiceManager.INSTANCE.searchProducts(context, productNameString, offset + "", LIMIT + "", categoryId, shopId, minPrice, maxPrice, new CallBack2<SearchResponse>() {
                @Override
                public void onLoadingStarted() {
                    // The blocking progress dialog appears only for the first page, so later pages
                    // load while scrolling without it; onLoadingEnd hides it after every request.
                    if (offset == 0) {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(SearchResponse response, String message) {
                    //Populating products data
                    populateData(offset, response.result.products);
                }

                @Override
                public void onError(int code, String message) {
                    // Server errors, unknown exceptions and lost connectivity all end the same
                    // way, as a failed page with this offset.
                    onSearchFailed(offset);
                }

                @Override
                public void fallingInUnknownException() {
                    onSearchFailed(offset);
                }

                @Override
                public void networkConnectivityNotFound() {
                    onSearchFailed(offset);
                }
            });
        } else if(searchType.equals(SHOP_SEARCH_TYPE)) {
            // Shop search sends the search text as the fifth argument and an empty third argument;
            // the category, shop id and price filters are not sent here.
            ServiceManager.INSTANCE.getAllShops(context, offset + "", LIMIT +"", "", productNameString, new CallBack2<AllShopsResponse>() {
                @Override
                public void onLoadingStarted() {
                    if (offset == 0) {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(AllShopsResponse response, String message) {
                    AppLogger.i(TAG, response.toString());
                    // The shop rows are the result list itself, with no nested field.
                    populateData(offset, response.result);
                }

                @Override
                public void onError(int code, String message) {
                    onSearchFailed(offset);
                }

                @Override
                public void fallingInUnknownException() {
                    onSearchFailed(offset);
                }

                @Override
                public void networkConnectivityNotFound() {
                    onSearchFailed(offset);
                }
            });
        }

    }

    /**
     * With list size 10 and 10 new rows, insertStart is 10 and insertEnd, which is a count rather
     * than an end index, is 10, so positions 10 to 19 are announced. The empty view is chosen from
     * the total size, so an empty later page keeps the rows visible, while an empty first page
     * shows no_c_text.
     */
    private void populateData(int offset, List<?> result) {
        if (offset == 0) {
            searchProductArrayList.clear();
            // The adapter is told about the clear before new rows are added, so it does not keep
            // positions from the old rows.
            adapter.notifyDataSetChanged();
            // The last word's paging may still wait on its empty last page; the new word pages from its start.
            scroller.resetState();
        }
        if (!result.isEmpty()) {
            int insertStart = searchProductArrayList.size(), insertEnd = result.size();
            searchProductArrayList.addAll(result);
            adapter.notifyItemRangeInserted(insertStart, insertEnd);
        }
        if (searchProductArrayList.size() == 0) {
            showNoContent();
        } else {
            showList();
        }
    }

    /**
     * A failed request is shown as an empty page; before the views exist there is nothing to show.
     * After a failed later page the next scroll asks for it again.
     */
    private void onSearchFailed(int offset) {
        // A failed first page clears any earlier rows and shows the empty view through
        // populateData.
        if (scroller != null) {
            populateData(offset, new ArrayList<Object>());
            if (offset > 0) scroller.resetState();
        }
    }

    /**
     * Showing product search list
     */
    private void showList() {
        // no_c_text and search_list swap visibility, so only one of them is on screen at a time.
        search_list.setVisibility(View.VISIBLE);
        no_c_text.setVisibility(View.GONE);
    }

    /**
     * Showing no products found a view
     */
    private void showNoContent() {
        search_list.setVisibility(View.GONE);
        no_c_text.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the search and filter items and fills the cart badge. The cart item uses a custom
     * action view, which takes the clicks itself, so its click listener sends them to
     * onOptionsItemSelected by hand.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Initializing and adding menu item on to screen
        inflater.inflate(R.menu.product_listing_menu, menu);

        //Hiding search button from ui
        MenuItem item = menu.findItem(R.id.action_p_search);
        item.setVisible(false);

        final MenuItem menuItem = menu.findItem(R.id.nav__cart);

        //Hiding Filter button from ui
        MenuItem item1 = menu.findItem(R.id.filter);
        item1.setVisible(false);

        View actionView = MenuItemCompat.getActionView(menuItem);
        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
        cartIconView = (ImageView) actionView.findViewById(R.id.cart_icon_view);

        // Before this call the badge views are null; updateCartItemCount catches the exception if
        // a broadcast arrives earlier.
        updateCartItemCount();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Records which icon the toggle item shows. It flips after the icon is chosen, so the first
     * toggle (false) sets the grid_view icon while the adapter switches to list rows.
     */
    boolean isListView = false;

    /**
     * Updating cart item count on UI
     */
    public void updateCartItemCount() {
        try {
            int cartItemCount = LocalPreferences.getCartItemCount(context);
            if (cartItemCount == 0) {
                textCartItemCount.setVisibility(View.INVISIBLE);
            } else {
                textCartItemCount.setVisibility(View.VISIBLE);
            }
            textCartItemCount.setText(cartItemCount + "");

            CartAnimationUtils.shakeCart(cartIconView);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemSelected = item.getItemId();
        switch (menuItemSelected) {
            case R.id.nav__cart:
                //Checking cart item count
                // if cart count is 0 it will showing cart is empty alert
                // otherwise start the Cart screen
                if (LocalPreferences.getCartItemCount(context) > 0) {
                    startActivity(new Intent(context, CartApp.class));
                } else {
                    DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.cart_is_empty), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                }
                break;
            case R.id.toggle_view:
                // Swaps the layout manager and the scroller as well as the row type.
                adapter.toggleItemViewType();
                if (isListView) {
                    item.setIcon(R.mipmap.list_view);
                } else {
                    item.setIcon(R.mipmap.grid_view);
                }
                isListView = !isListView;
                break;

            case R.id.filter:

                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Created with the fragment, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartItemCount();
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters with the same context that onCreate used to register.
        super.onDestroy();
        // Unregister since the ui is destroyed
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cartReceiver);
    }


    /**
     * Provide views to RecyclerView with the list of elements.
     */
    class ProductListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * View type ids returned by getItemViewType; only product rows use them to pick a layout.
         */
        private final int LIST_ITEM = 1;
        private final int GRID_ITEM = 2;
        private Context context;
        /**
         * Same instance as searchProductArrayList; the fragment adds rows and the adapter only
         * reads them.
         */
        private ArrayList<Object> productArrayList;
        /**
         * Starts false, so product rows begin as grid cells, which matches the two-column layout
         * from setUpView.
         */
        private boolean isListType;

        ProductListingAdapter(Context context, ArrayList<Object> productArrayList) {
            this.context = context;
            this.productArrayList = productArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v;

            if (searchType.isEmpty() || searchType.equals(PRODUCT_SEARCH_TYPE)) {
                // create a new view
                if (viewType == LIST_ITEM) {
                    // create a new view
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.product_item_layout, null);
                    return new ListItemViewHolder(v);
                } else {
                    // create a new view
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.product_item_view_grid, null);
                    return new GridItemViewHolder(v);
                }
            } else if (searchType.equals(SHOP_SEARCH_TYPE)) {
                v = LayoutInflater.from(context).inflate(R.layout.shop_v_list_tile, parent, false);
                return new ShopItemViewHolder(v);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ShopItemViewHolder) {
                Shop shop = (Shop) getItemAtPosition(position);
                ((ShopItemViewHolder) holder).prod_title.setText(shop.shopName);
                ((ShopItemViewHolder) holder).prod_decs.setText(shop.description);
                ((ShopItemViewHolder) holder).prod_decs.setVisibility(View.GONE);

                String imageName = shop.imageName;
                // The base address comes from the "dradato.image.url" system property when set,
                // otherwise from the default shown, and the image name is appended. The
                // placeholder is shown while loading and also on error.
                imageName = System.getProperty("dradato.image.url", "https://cdn.example/store-assets/shop/") + imageName;
                GlideApp.with(context).
                        asBitmap().
                        load(imageName).
                        placeholder(R.mipmap.image_loading).
                        error(R.mipmap.image_loading).
                        into(((ShopItemViewHolder) holder).prod_img);
            } else if (holder instanceof ListItemViewHolder) {
                SearchProduct productDto = (SearchProduct) getItemAtPosition(position);
                ((ListItemViewHolder) holder).prod_title.setText(productDto.productName);

                // Show offer price
                ((ListItemViewHolder) holder).prod_price.setText(ProductUtils.getPrice(productDto.productPrice, productDto.discountPrice, productDto.currency));

                // The checkbox is set in both cases because holders are recycled; a reused holder
                // would otherwise keep the previous row's favourite state.
                if (LocalPreferences.isPartOfWishSet(context, productDto.productId)) {
                    ((ListItemViewHolder) holder).prod_fav.setChecked(true);
                } else {
                    ((ListItemViewHolder) holder).prod_fav.setChecked(false);
                }

                GlideApp.with(context).asBitmap().load(System.getProperty("dradato.image.url", "https://cdn.example/store-assets/products/") + productDto.imageName).placeholder(
                        R.mipmap.image_loading).error(R.mipmap.image_loading).into(((ListItemViewHolder) holder).prod_img);
            } else {

                SearchProduct productDto = (SearchProduct) getItemAtPosition(position);
                ((GridItemViewHolder) holder).prod_title.setText(productDto.productName);

                // Show offer price
                ((GridItemViewHolder) holder).prod_price.setText(ProductUtils.getPrice(productDto.productPrice, productDto.discountPrice, productDto.currency));

                if (LocalPreferences.isPartOfWishSet(context, productDto.productId)) {
                    ((GridItemViewHolder) holder).prod_fav.setChecked(true);
                } else {
                    ((GridItemViewHolder) holder).prod_fav.setChecked(false);
                }

                GlideApp.with(context).asBitmap().load(System.getProperty("dradato.image.url", "https://cdn.example/store-assets/products/") + productDto.imageName).placeholder(
                        R.mipmap.image_loading).error(R.mipmap.image_loading).into(((GridItemViewHolder) holder).prod_img);
            }


        }


        @Override
        public int getItemViewType(int position) {
            if (isListType) {
                return LIST_ITEM;
            } else {
                return GRID_ITEM;
            }
        }

        private Object getItemAtPosition(int position) {
            return productArrayList.get(position);
        }


        /**
         * Returns the new isListType. The new scroller starts with empty state, so paging
         * continues from the rows already loaded.
         */
        public boolean toggleItemViewType() {
            isListType = !isListType;
            // Removing the old listener leaves a single scroller; two listeners would each request
            // the same next page.
            search_list.removeOnScrollListener(scroller);
            if (isListType) {
                search_list.setLayoutManager(new LinearLayoutManager(context));
            } else {
                search_list.setLayoutManager(new GridLayoutManager(context, 2));
            }
            // A full refresh makes every row be rebuilt with the new view type.
            adapter.notifyDataSetChanged();

            //Adding pagination on scroll
            if (search_list.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) search_list.getLayoutManager();
                search_list.addOnScrollListener(scroller = new EndlessScroller(gridLayoutManager) {
                    @Override
                    public void onLoadMore(int page, final int totalItemsCount, RecyclerView view) {

                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        // Extract filters
                        String minPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MIN_PRICE);
                        String maxPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MAX_PRICE);
                        searchFromApi(totalItemsCount, textToSearch, minPrice, maxPrice);
                    }

                    @Override
                    public void moveToTop(int position) {

                    }
                });
            } else if (search_list.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) search_list.getLayoutManager();
                search_list.addOnScrollListener(scroller = new EndlessScroller(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int page, final int totalItemsCount, RecyclerView view) {

                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        // Extract filters
                        String minPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MIN_PRICE);
                        String maxPrice = FilterManager.INSTANCE.getFilterValue(getActivity(), FilterManager.TYPE_OF_FILTER.MAX_PRICE);
                        searchFromApi(totalItemsCount, textToSearch, minPrice, maxPrice);
                    }

                    @Override
                    public void moveToTop(int position) {

                    }
                });
            }

            return isListType;

        }

        /**
         * Add more products into the list. This method is used for pagination
         *
         * @param arrayList_c new list of products
         */
        public void addMoreProducts(List<Product> arrayList_c) {
            int insertStart = productArrayList.size() - 1, insertEnd = arrayList_c.size() - 1;
            productArrayList.addAll(arrayList_c);
            notifyItemRangeInserted(insertStart, insertEnd);
        }

        @Override
        public int getItemCount() {
            return productArrayList.size();
        }


        /**
         * Provide a reference to the type of views that you are using
         * (Grid view type).
         */
        class GridItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView prod_img, prod_share;
            private TextView prod_title, prod_price;
            private CheckBox prod_fav;

            /**
             * Looks up the child views once per holder, so binding does not search the view tree
             * for each row.
             */
            public GridItemViewHolder(View v) {
                super(v);
                prod_img = (ImageView) v.findViewById(R.id.prod_img);
                prod_share = (ImageView) v.findViewById(R.id.prod_share);
                prod_title = (TextView) v.findViewById(R.id.prod_title);
                prod_price = (TextView) v.findViewById(R.id.prod_price);
                prod_fav = (CheckBox) v.findViewById(R.id.prod_fav);
            }
        }

        /**
         * Provide a reference to the type of views that you are using
         * (List view type).
         */
        class ListItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView prod_img, prod_share;
            private TextView prod_title, prod_decs, prod_price;
            private CheckBox prod_fav;

            public ListItemViewHolder(View v) {
                super(v);
                prod_img = (ImageView) v.findViewById(R.id.prod_img);
                prod_share = (ImageView) v.findViewById(R.id.prod_share);
                prod_title = (TextView) v.findViewById(R.id.prod_title);
                prod_decs = (TextView) v.findViewById(R.id.prod_decs);
                prod_price = (TextView) v.findViewById(R.id.prod_price);
                prod_fav = (CheckBox) v.findViewById(R.id.prod_fav);
            }
        }

        /**
         * Provide a reference to the type of views that you are using
         * (Shop list view type).
         */
        class ShopItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView prod_img;
            private TextView prod_title, prod_decs;

            /**
             * The shop row layout uses its own view ids, stored in fields named like the product
             * ones.
             */
            public ShopItemViewHolder(View v) {
                super(v);
                prod_img = (ImageView) v.findViewById(R.id._shop_img);
                prod_title = (TextView) v.findViewById(R.id.shop_name);
                prod_decs = (TextView) v.findViewById(R.id.shop_desc);
            }
        }

    }
}
