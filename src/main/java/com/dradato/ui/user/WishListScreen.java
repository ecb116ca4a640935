/*
 * Shows the user's wish list as a paged RecyclerView with pull-to-refresh, an empty-state view and
 * full-screen error states. One list object is shared by the fragment and its adapter, so getData
 * and the row actions change that list and then notify the adapter. The first page loads with the
 * view, the EndlessScroller asks for more using the current item count as the offset, and retry
 * and refresh start again from zero. Each row can remove its item, move it to the cart, or open
 * the product's detail screen.
 */
package com.dradato.ui.user;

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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.WishListResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.ui.utils.EndlessScroller;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WishListScreen extends Fragment implements NetworkControlView.CallBack, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = WishListScreen.class.getSimpleName();
    /**
     * Wrapper view that shows server-error or no-connection states and calls retry() back through
     * the CallBack interface.
     */
    private NetworkControlView base_wish_list;
    private Context context;
    /**
     * Created once in onCreate and handed to the adapter by reference, so every add or remove here
     * must be followed by a notify call for the rows to match.
     */
    private ArrayList<WishListItem> wishListItems;
    private WishListAdapter wishListAdapter;
    /**
     * Page size sent with each request.
     */
    private final int LIMIT = 10;
    /**
     * Offset of the next request: the number of items already loaded, or zero when starting over.
     */
    private int count = 0;
    private RecyclerView wish_list;
    private LinearLayout no_content;
    private SwipeRefreshLayout ptr_wish_list;

    /**
     * The framework recreates fragments through this public no-argument constructor, so arguments
     * would have to go through a Bundle, not extra constructors.
     */
    public WishListScreen() {
    }

    public static WishListScreen getInstance() {
        WishListScreen wishListScreen = new WishListScreen();
        return wishListScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // List and adapter live as long as the fragment, not its view, so they outlive a view that
        // is destroyed and inflated again.
        wishListItems = new ArrayList<>();
        wishListAdapter = new WishListAdapter(context, wishListItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wishlist_screen, container, false);
        setUpView(view);
        // On first creation the list is empty and the offset is 0, which clears and loads the
        // first page. If the view is rebuilt with 10 items kept, the request asks for offset 10
        // and appends the next page instead of reloading.
        count = wishListItems.size();
        getData(count, LIMIT, false);
        return view;
    }

    private void setUpView(View view) {
        ptr_wish_list = (SwipeRefreshLayout) view.findViewById(R.id.ptr_wish_list);
        base_wish_list = (NetworkControlView) view.findViewById(R.id.base_wish_list);
        base_wish_list.addCallbackNetworkControlView(this);
        ptr_wish_list.setRefreshing(false);
        ptr_wish_list.setOnRefreshListener(this);
        no_content = (LinearLayout) view.findViewById(R.id.no_content);
        wish_list = (RecyclerView) view.findViewById(R.id.wish_list);
        LinearLayoutManager llm = new LinearLayoutManager(wish_list.getContext());
        llm.setOrientation(LinearLayout.VERTICAL);
        wish_list.setLayoutManager(llm);
        wish_list.setAdapter(wishListAdapter);
        // The scroller reports the adapter's item count when more is needed; with 20 items loaded
        // the next call is getData(20, 10, false).
        wish_list.addOnScrollListener(new EndlessScroller(llm) {
            @Override
            public void moveToTop(int lastVisibleItem) {

            }

            @Override
            public void onLoadMore(int current_page, int totalItemCount, RecyclerView view) {
                count = totalItemCount;
                getData(count, LIMIT, false);
            }
        });
    }

    private void showList() {
        wish_list.setVisibility(View.VISIBLE);
        no_content.setVisibility(View.GONE);
    }

    private void showNoContent() {
        wish_list.setVisibility(View.GONE);
        no_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void retry() {
        count = 0;
        getData(count, LIMIT, false);
    }

    /**
     * Offset and limit are sent as decimal strings. forRefresh marks a pull-to-refresh request: it
     * stops the swipe spinner on every outcome and suppresses the loading dialog.
     */
    private void getData(final int offset, int limit, boolean forRefresh) {
        ServiceManager.INSTANCE.getUserWishList(context,
                offset + "",
                limit + "",
                new CallBack2<WishListResponse>() {
                    @Override
                    public void onSuccess(WishListResponse response, String url) {
                        try {
                            if (forRefresh)
                                ptr_wish_list.setRefreshing(false);
                            // A first-page response replaces whatever is shown, so a retry never
                            // duplicates rows.
                            if (offset == 0) {
                                wishListItems.clear();
                                wishListAdapter.notifyDataSetChanged();
                            }
                            // Rows are inserted after the old end: with 10 items already there and
                            // 10 returned, positions 10 to 19 are announced.
                            final int prev = wishListItems.size();
                            wishListItems.addAll(response.result);
                            wishListAdapter.notifyItemRangeInserted(prev, response.result.size());
                            // The empty view is chosen from the adapter count after the insert, so
                            // it shows only when the first page comes back empty.
                            if (wishListAdapter.getItemCount() == 0) {
                                showNoContent();
                            } else {
                                showList();
                            }
                        } catch (Exception e) {
                            AppLogger.e(TAG, "Error", e);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        if (forRefresh)
                            ptr_wish_list.setRefreshing(false);
                        // Only a failed first page replaces the screen with an error state; a
                        // failed later page keeps the rows already loaded.
                        if (offset == 0)
                            base_wish_list.showServerError();
                    }

                    @Override
                    public void networkConnectivityNotFound() {
                        if (forRefresh)
                            ptr_wish_list.setRefreshing(false);
                        if (offset == 0)
                            base_wish_list.showNoConnection();
                    }

                    @Override
                    public void fallingInUnknownException() {
                        if (forRefresh)
                            ptr_wish_list.setRefreshing(false);
                        if (offset == 0)
                            base_wish_list.showServerError();
                    }

                    @Override
                    public void onLoadingStarted() {
                        // The blocking dialog appears only for a first, non-refresh load; refresh
                        // has its own spinner and later pages load silently.
                        if (offset == 0 && !forRefresh)
                            DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }
                });

    }

    /**
     * Adapter showing the wish list items.
     */
    class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * The same list object the fragment fills, not a copy.
         */
        private List<WishListItem> wishListItems;

        WishListAdapter(Context context, List<WishListItem> wishListItems) {
            this.context = context;
            this.wishListItems = wishListItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the one wish list tile layout, which is why onBindViewHolder can cast
            // to Holder.
            View tile_view = LayoutInflater.from(context).inflate(R.layout.wish_list_tile, parent, false);
            Holder holder = new Holder(tile_view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            Holder myHolder = (Holder) holder;
            final WishListItem wishListItem = wishListItems.get(position);
            myHolder.bindValues(wishListItem, position);
        }

        @Override
        public int getItemCount() {
            return wishListItems.size();
        }

        /**
         * pos is the position captured when the row was bound; the row is found again by its item.
         */
        void removeFromWishList(final WishListItem wishListItem, final int pos) {
            ServiceManager.INSTANCE.removeFromUserWishListItem(context,
                    wishListItem.productId,
                    wishListItem.shopId,
                    new CallBack2<BaseResponse>() {

                        @Override
                        public void onLoadingStarted() {
                            DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                        }

                        @Override
                        public void onLoadingEnd() {
                            DialogUtils.hideApiProgress();
                        }

                        @Override
                        public void onSuccess(BaseResponse response, String url) {
                            // WishListItem does not override equals, so indexOf finds this exact
                            // object wherever it now sits, even if earlier rows moved. If it is
                            // already gone, nothing is removed.
                            int index = wishListItems.indexOf(wishListItem);
                            if (index >= 0) {
                                wishListItems.remove(index);
                                notifyItemRemoved(index);
                            }
                        }

                        @Override
                        public void onError(int statusCode, String message) {

                        }

                        @Override
                        public void fallingInUnknownException() {

                        }

                        @Override
                        public void networkConnectivityNotFound() {

                        }
                    });
        }

        /**
         * Adds one unit to the server cart; the local cart, the wish set and the list change only
         * once the server reports success.
         */
        void moveToCart(final WishListItem wishListItem, final int pos) {
            ServiceManager.INSTANCE.userAddToCart(context,
                    wishListItem.productId,
                    "1",
                    wishListItem.shopId,
                    new CallBack2<BaseResponse>() {

                        @Override
                        public void onLoadingStarted() {
                            DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                        }

                        @Override
                        public void onLoadingEnd() {
                            DialogUtils.hideApiProgress();
                        }

                        @Override
                        public void onSuccess(BaseResponse response, String url) {
                            if (response.getStatus()) {
                                // The local cart entry copies the product id and price, with
                                // quantity 1 matching the "1" sent to the server.
                                CartItem cartItem = new CartItem();
                                cartItem.productId = wishListItem.productId;
                                cartItem.quantity = 1;
                                cartItem.productPrice = wishListItem.productPrice;
                                LocalPreferences.addToCart(context, cartItem);
                                int index = wishListItems.indexOf(wishListItem);
                                if (index >= 0) {
                                    wishListItems.remove(index);
                                    // The fragment's adapter field is this same adapter instance,
                                    // so this notifies the rows being shown.
                                    wishListAdapter.notifyItemRemoved(index);
                                }
                                LocalPreferences.removeFromWishSet(context, wishListItem.productId);
                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                                // Reports the add to analytics with the stored user id, the item's
                                // name, currency and price, and quantity "1".
                                EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(context).getUserID(),
                                        wishListItem.productName,
                                        wishListItem.currency,
                                        wishListItem.productPrice,
                                        null,
                                        cartItem.quantity + "");
                            } else {
                                // A false status keeps the item in the wish list and only shows
                                // the server's message.
                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(int statusCode, String message) {

                        }

                        @Override
                        public void networkConnectivityNotFound() {

                        }

                        @Override
                        public void fallingInUnknownException() {

                        }
                    });
        }

        class Holder extends RecyclerView.ViewHolder {
            /**
             * View references looked up once when the tile is inflated, so binding does not search
             * the layout again.
             */
            private ImageView wish_img;
            private TextView _title;
            private TextView _number;
            private RatingBar rating_bar;
            private TextView _price;
            private View remove;
            private View add_to_cart;
            private View v_wish_lay;

            public Holder(View itemView) {
                super(itemView);
                v_wish_lay = itemView.findViewById(R.id.v_wish_lay);
                wish_img = (ImageView) itemView.findViewById(R.id.wish_img);
                _title = (TextView) itemView.findViewById(R.id._title);
                _number = (TextView) itemView.findViewById(R.id._number);
                rating_bar = (RatingBar) itemView.findViewById(R.id.rating_bar);
                _price = (TextView) itemView.findViewById(R.id._price);
                remove = itemView.findViewById(R.id.remove);
                add_to_cart = itemView.findViewById(R.id.add_to_cart);
            }

            void bindValues(final WishListItem wishListItem, final int pos) {
                // The image address is the image base URL (setting dradato.image.url) followed by imageName.
                GlideApp.with(context)
                        .asBitmap()
                        .load(System.getProperty("dradato.image.url", "https://s3.ap-south-1.amazonaws.com/storefront-staging/products/") + wishListItem.imageName)
                        .placeholder(R.mipmap.image_loading)
                        .error(R.mipmap.image_loading)
                        .into(wish_img);
                _title.setText(wishListItem.productName);
                // Price and currency are joined with a space; with price "25" and no valid
                // currency the text is "25 " with a trailing space.
                _price.setText(wishListItem.productPrice + " " + (StringUtils.isValid(wishListItem.currency) ? wishListItem.currency : ""));
                // Listeners are set again on every bind, so a recycled holder acts on its current
                // item, not the one it showed before.
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeFromWishList(wishListItem, pos);
                    }
                });
                add_to_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToCart(wishListItem, pos);
                    }
                });
                v_wish_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the product detail screen with the product, category and shop ids
                        // as extras.
                        Intent product_detail = new Intent(context, ProductDetailApp.class);
                        product_detail.putExtra("product_id", wishListItem.productId);
                        product_detail.putExtra("category_id", wishListItem.categoryId);
                        product_detail.putExtra("shop_id", wishListItem.shopId);
                        startActivity(product_detail);
                    }
                });
            }
        }
    }


    @Override
    public void onRefresh() {
        wishListItems.clear();
        wishListAdapter.notifyDataSetChanged();
        count = 0;
        getData(count, LIMIT, true);
    }
}
