/*
 * Shows one offer: its banner image and a two-column grid of its products, fetched ten at a time
 * as the page is scrolled to the bottom. The activity's product list is the same ArrayList the
 * adapter holds, so total, set from the adapter's count after each page, is the next request's
 * offset, and an empty list marks the first page. A local broadcast named CART_UPDATE refreshes
 * the cart badge in the action bar, and each product tile toggles a wish-list entry through the
 * service and mirrors it in LocalPreferences.
 */
package com.dradato.ui.user.offer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.user.OfferResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.custome.AppImageView34;
import com.dradato.ui.user.CartApp;
import com.dradato.ui.user.ProductDetailApp;
import com.dradato.ui.user.SearchProduct;
import com.dradato.ui.user.anim.CartAnimationUtils;
import com.dradato.ui.utils.ProductUtils;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OfferDetailsApp extends BaseActivity {

    /**
     * Intent extra keys written by launch and read back in onCreate.
     */
    private static final String OFFER_ID = "offerId";
    private static final String OFFER_TITLE = "offerTitle";
    public static final String TAG = OfferDetailsApp.class.getSimpleName();

    private String offerId = "";
    private ArrayList<SearchProduct> productArrayList;
    private RecyclerView offer_product_list;
    private ProductListingAdapter productListingAdapter;

    /**
     * Products received so far, used as the offset of the next page request.
     */
    private int total = 0;

    /**
     * Page size sent with every request.
     */
    final private int LIMIT = 10;
    /**
     * True while a page request is pending; getData returns early while it is set.
     */
    private boolean isLoading = false;
    private ImageView img_offer;


    private TextView textCartItemCount;
    private ImageView cartIconView;


    /**
     * Starts this activity with the offer id and the title shown in the action bar.
     */
    public static void launch(Context context, String offerId, String offerTitle) {
        Intent intent = new Intent(context, OfferDetailsApp.class);
        intent.putExtra(OfferDetailsApp.OFFER_ID, offerId);
        intent.putExtra(OfferDetailsApp.OFFER_TITLE, offerTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offer_details_app);

        // Registered here and unregistered in onDestroy, so the badge follows cart updates for the
        // whole life of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(cartReceiver,
                new IntentFilter("CART_UPDATE"));

        AppController.setCurrentActivity(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reads the id and title put there by launch.
        offerId = getIntent().getExtras().getString(OFFER_ID);

        String offerTitle = getIntent().getExtras().getString(OFFER_TITLE);

        getSupportActionBar().setTitle(offerTitle);

        productArrayList = new ArrayList<>();
        // The adapter keeps this same list object, so products it appends are visible here and the
        // isEmpty checks in the callbacks tell whether the first page has arrived.
        productListingAdapter = new ProductListingAdapter(this, productArrayList);
        // init must run first: populateResponse uses img_offer and the adapter, both set up there.
        init();
        getData();
    }

    private void init() {

        img_offer = (ImageView) findViewById(R.id.img_offer);

        offer_product_list = (RecyclerView) findViewById(R.id.offer_product_list);
        GridLayoutManager layoutManager = new GridLayoutManager(offer_product_list.getContext(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // With nested scrolling off, the outer NestedScrollView scrolls the banner and grid
        // together and its listener drives paging.
        offer_product_list.setNestedScrollingEnabled(false);
        offer_product_list.setLayoutManager(layoutManager);
        offer_product_list.setAdapter(productListingAdapter);

        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nested_sv_offer_details);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrolled to the bottom: load the next page of products
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // Reached when scrollY equals the largest possible scroll, child height minus
                    // viewport height; e.g. a 2400-pixel child in a 1600-pixel view triggers at
                    // exactly 800. getData ignores the call if a page is already loading.
                    getData();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points AppController at this activity again after returning to it.
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.shop_detail_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.nav__cart);

        // The menu item uses a custom action view, which does not pass its clicks to
        // onOptionsItemSelected on its own; the listener below forwards them.
        View actionView = MenuItemCompat.getActionView(menuItem);

        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
        cartIconView = (ImageView) actionView.findViewById(R.id.cart_icon_view);

        // The badge views exist only from here on, so this is the first call that can show the
        // count.
        updateCartItemCount();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });


        return true;
    }

    /**
     * Reads the stored cart count, hides the badge at 0 (INVISIBLE keeps its space) and shakes the
     * cart icon on every call. If the menu has not been created yet the badge views are null, and
     * the resulting exception is caught and logged.
     */
    public void updateCartItemCount() {
        try {
            int cartCount = LocalPreferences.getCartItemCount(OfferDetailsApp.this);
            if (cartCount == 0) {
                textCartItemCount.setVisibility(View.INVISIBLE);
            } else {
                textCartItemCount.setVisibility(View.VISIBLE);
            }

            textCartItemCount.setText("" + cartCount);
            CartAnimationUtils.shakeCart(cartIconView);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home goes back, then still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.nav__cart) {
            // Opens the cart only when the stored count is above 0; otherwise shows an empty-cart
            // alert with an okay button.
            if (LocalPreferences.getCartItemCount(this) > 0) {
                Intent intent = new Intent(this, CartApp.class);
                startActivity(intent);
            } else {

                DialogUtils.showResponseAlert(
                        ResourceManager.loadString(this, R.string.cart_is_empty),
                        ResourceManager.loadString(this, R.string.okay_txt),
                        null,
                        null,
                        null
                );
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the page starting at offset total with LIMIT items; isLoading blocks a second
     * request while one is pending, and each success, error or connectivity callback clears it.
     */
    private void getData() {
        if (isLoading) return;
        isLoading = true;
        ServiceManager.INSTANCE.offerDetails(this,
                offerId,
                "" + total,
                "" + LIMIT,
                new CallBack2<OfferResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        // The blocking progress dialog shows only for the first page; later pages
                        // load without it.
                        if (productArrayList.isEmpty()) {
                            DialogUtils.showApiProgress(ResourceManager.loadString(OfferDetailsApp.this, R.string.loading_message));
                        }
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void networkConnectivityNotFound() {
                        isLoading = false;
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void fallingInUnknownException() {
                        isLoading = false;
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(OfferResponse data, String message) {
                        DialogUtils.hideApiProgress();
                        // The flag is cleared only after the new products are added, so total is
                        // already updated when the next scroll can start a request.
                        populateResponse(data);
                        isLoading = false;
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        isLoading = false;
                        DialogUtils.hideApiProgress();

                    }
                });
    }

    private void populateResponse(OfferResponse offerResponse) {
        try {
            // The banner is set up once, on the first page; an invalid image URL hides its card.
            if (productArrayList.isEmpty()) {

                if (StringUtils.isValid(offerResponse.result.imageUrl)) {
                    findViewById(R.id.image_card_offer).setVisibility(View.VISIBLE);
                    GlideApp
                            .with(img_offer)
                            .asBitmap()

                            .centerCrop()

                            .dontAnimate()
                            .load(offerResponse.result.imageUrl)
                            .placeholder(R.mipmap.image_loading)
                            .error(R.mipmap.image_loading)
                            .into(img_offer);
                } else {
                    findViewById(R.id.image_card_offer).setVisibility(View.GONE);
                }

            }

            productListingAdapter.addMoreProducts(offerResponse.result.productListing);
            // Next offset: two pages of 10 give 20. If the result or its listing is missing, the
            // exception is logged and total stays unchanged, so the same page is asked for again.
            total = productListingAdapter.getItemCount();
        } catch (Exception e) {
            AppLogger.e(TAG, e.getMessage());
        }
    }


    /**
     * Binds SearchProduct entries to grid tiles, with wish-list toggling and a tap opening product
     * details.
     */
    class ProductListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private Context context;
        private ArrayList<SearchProduct> productArrayList;


        ProductListingAdapter(Context context, ArrayList<SearchProduct> productArrayList) {
            this.context = context;
            this.productArrayList = productArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_view_grid, null);
            return new GridItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


            final SearchProduct product = (SearchProduct) getItemAtPosition(position);
            final GridItemViewHolder gridItemViewHolder = (GridItemViewHolder) holder;

            gridItemViewHolder.prod_title.setText(product.productName);


            gridItemViewHolder.prod_price.setText(
                    ProductUtils.getPrice(
                            product.productPrice,
                            product.discountPrice,
                            product.currency

                    )
            );
            // Tiles are recycled, so the heart is set from the local wish set on every bind rather
            // than left over from a previous product.
            if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                gridItemViewHolder.prod_fav.setChecked(true);

            } else {
                gridItemViewHolder.prod_fav.setChecked(false);
            }

            gridItemViewHolder.prod_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local wish set decides which call to make; the CheckBox has already
                    // toggled itself when this runs, so each callback sets the checked state
                    // explicitly, undoing the toggle on failure.
                    if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                        // remove from the wish listing service api call
                        removeFromWishList(product.productId, product.shopId, gridItemViewHolder.prod_fav);
                    } else {
                        // add to wish list service api call
                        addToWishList(product.productId, product.shopId, product.productPrice, gridItemViewHolder.prod_fav);
                    }
                }
            });

            gridItemViewHolder.p_grid_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; notifyDataSetChanged rebinds every
                    // tile, so it stays current as pages are appended.
                    performClick(position);
                }
            });

            // Image location is the system property dradato.image.url, or a built-in default when
            // unset, followed by the product's imageName.
            GlideApp.with(gridItemViewHolder.prod_img.getContext())
                    .asBitmap()
                    .dontAnimate()
                    .load(System.getProperty("dradato.image.url", "https://cdn.shop.example/products/") + product.imageName)
                    .placeholder(R.mipmap.image_loading)
                    .error(R.mipmap.image_loading)
                    .into(gridItemViewHolder.prod_img);

        }

        private void performClick(int position) {
            Intent intent = new Intent(context, ProductDetailApp.class);
            // Reads the product through the outer adapter field, which holds this same adapter
            // instance; its id, category id and shop id go to the details screen.
            intent.putExtra("product_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).productId);
            intent.putExtra("category_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).categoryId);
            intent.putExtra("shop_id", ((SearchProduct) productListingAdapter.getItemAtPosition(position)).shopId);

            startActivity(intent);
        }

        /**
         * Adds the product on the server; only on success is the id stored locally and the box
         * checked, and each failure path unchecks it and shows a toast.
         */
        private void addToWishList(String productId, String shopId, String price, final CheckBox prod_fav) {
            // Without a valid id no request is made.
            if (!StringUtils.isValid(productId)) return;

            ServiceManager.INSTANCE.userAddToWishList(context, productId, shopId, new CallBack2<BaseResponse>() {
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
                public void onSuccess(BaseResponse data, String message) {
                    prod_fav.setChecked(true);

                    LocalPreferences.addToWishList(context, productId);

                    Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    prod_fav.setChecked(false);
                }
            });
        }

        /**
         * Mirror of addToWishList: success removes the id from the local set and unchecks;
         * failures re-check the box.
         */
        void removeFromWishList(String productId, String shopId, final CheckBox prod_fav) {
            if (!StringUtils.isValid(productId)) return;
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
                public void onSuccess(BaseResponse data, String message) {

                    Toast.makeText(context, data.getMessage(), Toast.LENGTH_SHORT).show();
                    LocalPreferences.removeFromWishSet(context, productId);
                    prod_fav.setChecked(false);
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    prod_fav.setChecked(true);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Returns Object, so callers cast to SearchProduct.
         */
        private Object getItemAtPosition(int position) {
            return productArrayList.get(position);
        }


        public void addMoreProducts(List<SearchProduct> products) {
            // Appends to the list shared with the activity and redraws every tile.
            productArrayList.addAll(products);
            notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            return productArrayList.size();
        }

        /**
         * Holds the views of one grid tile, looked up once per inflated layout.
         */
        class GridItemViewHolder extends RecyclerView.ViewHolder {

            private View p_grid_lay;
            private CheckBox prod_fav;
            private AppImageView34 prod_img;
            private TextView prod_price, prod_title;
            private ImageView prod_share;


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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartReceiver);
    }


    /**
     * Any CART_UPDATE local broadcast refreshes the badge count.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartItemCount();
        }
    };

}
