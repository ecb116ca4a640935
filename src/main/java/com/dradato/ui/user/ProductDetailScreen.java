/*
 * Shows one product, fetched from the server by id, with its image pager, price, descriptions,
 * stock hint, seller, rating, variants, tags, comments and related products, and lets the user
 * change the cart and wishlist. getData requests the details and populateProductDetails fills the
 * views; picking another variant replaces productId and fetches again. The local cart in
 * LocalPreferences changes only after a cart request succeeds, while the checkboxes are set from
 * LocalPreferences with the syncingButtons flag raised, so restoring them sends no request.
 * Between onResume and onPause a local "CART_UPDATE" broadcast refreshes the badge, quantity and
 * checkout button. onAttach must store the context before onCreateView binds views and starts the
 * fetch, and onCreateOptionsMenu supplies the badge views that updateCartItemCount writes.
 */
package com.dradato.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.ProductDetailResponse;
import com.dradato.networking.response.user.Tag;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.ui.user.anim.CartAnimationUtils;
import com.dradato.ui.user.bean.ProductVariant;
import com.dradato.ui.utils.ProductUtils;
import com.dradato.ui.utils.QuantityDialogUtils;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.DotsIndicator;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Implements NetworkControlView.CallBack so the retry action on the no-connection or server-error
 * state runs retry(), which fetches the current productId again.
 */
public class ProductDetailScreen extends Fragment implements NetworkControlView.CallBack {
    public static final String TAG = ProductDetailScreen.class.getSimpleName();
    /**
     * These three views are static because the static updateCartItem and updateCartQuantity write
     * to them. They are shared by every instance and hold the views from whichever screen last
     * ran setUpView or onResume.
     */
    private static TextView prod_qty;
    private static View qty_lay;
    private static View desc_container;
    private ViewPager prod_det_slider;
    private DotsIndicator dot_view;
    private TextView p_desc, p_desc_arabic;
    private TextView prod_price;
    private TextView prod_title;
    private CheckBox add_to_cart_btn, prod_fav;
    private CheckBox add_to_wishlist_btn;
    private NetworkControlView base_prod_det_page;
    private Button text_cart, pd_checkout;
    private TextView rating_count;
    private RatingBar rating_product;
    private FrameLayout tags_lay;
    private ChipCloud tags_cloud;
    private TextView item_left;
    private RelativeLayout shopDataContainer;
    private TextView shopData;
    private TextView shopName;
    private TextView shopItemId;
    private LinearLayout variants_lay, variants_lay_body;
    private View increase_qty;
    private View reduce_qty;
    private Context context;
    private TextView textCartItemCount;
    private View wishlist_lay;
    private ImageView cartIconView;
    /**
     * The variant last picked in a spinner. onItemSelected writes it and then reads it at once to
     * decide whether to switch products.
     */
    private ProductVariant cProductVariant;
    /**
     * Null when the screen was made with the one-argument getInstance; a tag chip tap then does
     * nothing.
     */
    private ActionProductDetailsScreen actionProductDetailsScreen;
    /**
     * Registered in onResume and removed in onPause, so it only runs while the screen is resumed.
     * The context parameter here shadows the field. Both branches leave the checkout button hidden
     * but still keep its text, enabled state and color in step with the cart count. For example, 3
     * items give the checkout label followed by " (3 " plus the items label and ")".
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCartItemCount();
            updateCartQuantity(context, productDetails);
            if (LocalPreferences.getCartItemCount(context) > 0) {
                String checkout = context.getString(R.string.checkout);
                int itemCount = LocalPreferences.getCartItemCount(context);
                String items = context.getString(R.string.items);
                pd_checkout.setBackgroundResource(R.color.colorPrimary);
                pd_checkout.setText(checkout + " (" + itemCount + " " + items + ")");
                pd_checkout.setEnabled(true);
                pd_checkout.setVisibility(View.GONE);
            } else {
                pd_checkout.setText(context.getString(R.string.checkout));
                pd_checkout.setEnabled(false);
                pd_checkout.setBackgroundResource(R.color.track_grey);
                pd_checkout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Starts empty. onCreateView replaces it with the "product_id" argument, and a chosen variant
     * replaces it again. The share text, the wish-set checks, updateCartText,
     * populateProductDetails and retry all read this field rather than productDetails.
     */
    private String productId = "";
    private TextView relativeProductsTile;
    private RecyclerView relativeProducts;
    private ImageView share;
    /**
     * Null until the first details response is handled. Most handlers return early while it is
     * null, and updateCartQuantity does nothing then.
     */
    private ProductDetailResponse.Result productDetails;
    /**
     * Maps each variant attribute name to its options, each list led by a "Select" placeholder;
     * null when the variant JSON could not be parsed.
     */
    private HashMap<String, List<ProductVariant>> variantsMap;
    private LinearLayout commentsContainer;
    private RecyclerView commentList;
    private TextView readMore;
    private SlidingImage_Adapter imagesAdapter;
    /**
     * Kept so a later populateProductDetails can remove the previous divider before adding a new
     * one. Without that, each refetch, such as a variant switch, would stack another divider on
     * the related list.
     */
    private DividerItemDecoration relatedDivider;
    /**
     * Kept for the same reason as relatedDivider: without removing the old one, each refetch would
     * add another touch listener and a single tap would start several screens.
     */
    private RecyclerItemClickListener relatedClickListener;
    /**
     * True while the code itself sets the cart or wishlist checkboxes. Every checked-change
     * listener returns at once while it is set, so restoring state after a failure or on resume
     * sends no add or remove request.
     */
    private boolean syncingButtons;

    /**
     * The id travels in the arguments under "product_id", the key onCreateView reads. Arguments
     * are kept when the framework recreates a fragment, unlike plain fields.
     */
    public static ProductDetailScreen getInstance(String productId) {
        ProductDetailScreen pds = new ProductDetailScreen();
        Bundle bn = new Bundle();
        bn.putString("product_id", productId);
        pds.setArguments(bn);
        return pds;
    }

    /**
     * The tag listener is stored as a plain field, not in the arguments, so a fragment the
     * framework recreates comes back without it.
     */
    public static ProductDetailScreen getInstance(String productId, ActionProductDetailsScreen actionProductDetailsScreen) {
        ProductDetailScreen pds = new ProductDetailScreen();
        pds.setActionProductDetailsScreen(actionProductDetailsScreen);
        Bundle bn = new Bundle();
        bn.putString("product_id", productId);
        pds.setArguments(bn);
        return pds;
    }

    public void setActionProductDetailsScreen(ActionProductDetailsScreen actionProductDetailsScreen) {
        this.actionProductDetailsScreen = actionProductDetailsScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the later lifecycle calls and callbacks; the framework always calls onAttach
        // first.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, which builds the cart badge.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_prod_det_screen, container, false);
        Bundle extras = this.getArguments();
        // With no arguments productId keeps its empty value and the check below skips the fetch.
        if (extras != null) {
            productId = extras.getString("product_id");
        }
        setUpView(view);
        // The fetch starts only when StringUtils.isValid accepts the id; otherwise the views stay
        // as inflated.
        if (StringUtils.isValid(productId)) {
            getData(productId);
        }
        // A logged-out user gets the plain heart image instead of the checked-state selector; taps
        // still reach the listener, which shows the login dialog.
        if (!LocalPreferences.getBoolean(getContext(), "app_user_login")) {
            add_to_wishlist_btn.setBackgroundResource(R.mipmap.heart);
        } else {
            add_to_wishlist_btn.setBackgroundResource(R.drawable.fav_selector);
        }
        return view;
    }

    /**
     * Shows the low-stock hint only when qty parses as an int of 15 or less. English puts the
     * number before the label, other languages after it. Any exception in the block, such as a
     * null or non-numeric qty making Integer.valueOf throw, hides the hint. For example "7" shows
     * the hint, "40" hides it and "" hides it through the catch.
     */
    private void setItemLeft(String qty) {
        try {
            int qtyInt = Integer.valueOf(qty);
            if (qtyInt <= 15) {
                if (LocalPreferences.getString(context, "language").equals("en")) {
                    item_left.setText(qty + " " + ResourceManager.loadString(context, R.string.left_stock));
                } else {
                    item_left.setText(ResourceManager.loadString(context, R.string.left_stock) + " " + qty);
                }
                item_left.setVisibility(View.VISIBLE);
            } else {
                item_left.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            item_left.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and attaches the listeners. It must run before getData, because
     * populateProductDetails writes to these fields. It also writes the three static views that
     * the static updaters use. Button state is set by updateCartText and updateWishListData before
     * the matching checked-change listeners are attached.
     */
    private void setUpView(View view) {

        wishlist_lay = view.findViewById(R.id.wishlist_lay);
        rating_product = view.findViewById(R.id.rating_product);
        rating_count = view.findViewById(R.id.rating_count);
        tags_cloud = view.findViewById(R.id.tags_cloud);
        tags_lay = view.findViewById(R.id.tags_lay);
        variants_lay = view.findViewById(R.id.variants_lay);
        variants_lay_body = view.findViewById(R.id.variants_lay_body);
        item_left = view.findViewById(R.id.item_left);
        shopDataContainer = view.findViewById(R.id.shop_data_container);
        shopData = view.findViewById(R.id.shop_data);
        shopName = view.findViewById(R.id.shop_name);
        shopItemId = view.findViewById(R.id.shop_item_id);
        pd_checkout = view.findViewById(R.id.pd_checkout);
        commentList = view.findViewById(R.id.comment_list);
        commentsContainer = view.findViewById(R.id.comments_container);
        readMore = view.findViewById(R.id.read_more);
        // Forwards taps to add_to_wishlist_btn; performClick toggles that checkbox, so its
        // checked-change listener does the work. That field is assigned further down, which is
        // fine because a tap can only come after setUpView returns.
        wishlist_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_to_wishlist_btn.performClick();
            }
        });

        // Login comes first, then the cart opens only when the local cart count is above zero;
        // otherwise an alert says the cart is empty.
        pd_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalPreferences.getBoolean(v.getContext(), "app_user_login")) {
                    DialogUtils.showLoginDialog(ProductDetailScreen.this.getContext());
                    return;
                }
                if (LocalPreferences.getCartItemCount(context) > 0) {
                    Intent i = new Intent(context, CartApp.class);
                    startActivity(i);
                } else {
                    DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.cart_is_empty), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                }
            }
        });

        qty_lay = view.findViewById(R.id.qty_lay);

        desc_container = view.findViewById(R.id.desc_container);

        // Layout direction follows the saved app language, not the system locale: "en" gives
        // left-to-right, and any other value gives right-to-left for these three containers.
        String language = LocalPreferences.getString(context, "language");
        // The field is declared lower in the class, next to setDotsView.
        container_for_left_item = (ConstraintLayout) view.findViewById(R.id.container_for_left_item);

        if (language.equals("en")) {
            desc_container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            qty_lay.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            container_for_left_item.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            desc_container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            qty_lay.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            container_for_left_item.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Opens the quantity picker for this product, capped at productQuantityMax. The tap is
        // ignored until the details have loaded.
        qty_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productDetails == null) {
                    return;
                }
                QuantityDialogUtils.showPicker(context, productDetails.productId, productDetails, productDetails.productQuantityMax);
            }
        });

        add_to_wishlist_btn = view.findViewById(R.id.add_to_wishlist_btn);
        reduce_qty = view.findViewById(R.id.reduce_qty);
        increase_qty = view.findViewById(R.id.increase_qty);

        qty_lay = view.findViewById(R.id.qty_lay);

        // The quantity row stays visible in every branch below as well; updateCartText and
        // updateCartQuantity also set it to VISIBLE.
        qty_lay.setVisibility(View.VISIBLE);

        prod_fav = view.findViewById(R.id.prod_fav);
        base_prod_det_page = view.findViewById(R.id.base_prod_det_page);
        // Registers this fragment so the retry action of the error view calls retry().
        base_prod_det_page.addCallbackNetworkControlView(this);

        prod_det_slider = view.findViewById(R.id.prod_det_slider);

        dot_view = view.findViewById(R.id.dot_view);

        // Writes the static field, so updateCartItem and updateCartQuantity now display into this
        // screen's quantity view.
        prod_qty = view.findViewById(R.id.prod_qty);
        text_cart = view.findViewById(R.id.text_cart);
        prod_title = view.findViewById(R.id.prod_title);
        prod_price = view.findViewById(R.id.prod_price);
        p_desc = view.findViewById(R.id.p_desc);
        p_desc_arabic = view.findViewById(R.id.p_desc_arabic);
        add_to_cart_btn = view.findViewById(R.id.add_to_cart_btn);

        // Runs before the add-to-cart listener is attached. productDetails is still null here, so
        // the checkbox and tags come from the local cart alone and no quantity is shown yet.
        updateCartText();
        add_to_cart_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set while updateCartText restores the checkbox; returning here keeps that from
                // sending a cart request.
                if (syncingButtons) {
                    return;
                }
                if (!LocalPreferences.getBoolean(buttonView.getContext(), "app_user_login")) {
                    DialogUtils.showLoginDialog(ProductDetailScreen.this.getContext());
                    return;
                }
                // Checking adds and unchecking removes. Both need loaded details with a valid
                // product id. addToCart is called with isBuyNow false, so success shows a toast
                // instead of opening the cart.
                if (isChecked) {
                    if (ProductDetailScreen.this.productDetails == null || !StringUtils.isValid(ProductDetailScreen.this.productDetails.productId)) {
                        return;
                    }
                    ProductDetailScreen.this.addToCart(productDetails.productId, productDetails.shopId, false);
                } else {
                    if (ProductDetailScreen.this.productDetails == null || !StringUtils.isValid(ProductDetailScreen.this.productDetails.productId)) {
                        return;
                    }
                    ProductDetailScreen.this.removeFromCart(productDetails.productId, productDetails.shopId);
                }
            }
        });
        // Toggles through buyNow, whose branch depends on whether text_cart carries a tag.
        view.findViewById(R.id.text_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalPreferences.getBoolean(v.getContext(), "app_user_login")) {
                    DialogUtils.showLoginDialog(ProductDetailScreen.this.getContext());
                    return;
                }
                buyNow(productDetails);
            }
        });
        // Adds the product only when text_cart has no tag, meaning it is not marked as in the
        // cart. The cart screen then opens at once, without waiting for the add request to finish.
        view.findViewById(R.id._buy_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalPreferences.getBoolean(v.getContext(), "app_user_login")) {
                    DialogUtils.showLoginDialog(ProductDetailScreen.this.getContext());
                    return;
                }
                if (text_cart.getTag() == null && ProductDetailScreen.this.productDetails != null
                        && StringUtils.isValid(ProductDetailScreen.this.productDetails.productId)) {
                    addToCart(productDetails.productId, productDetails.shopId, false);
                }
                startActivity(new Intent(context, CartApp.class));
            }
        });
        prod_det_slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Make the image slider a square as wide as the screen
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The slider is a square the width of the default display in pixels; for example, a
        // display 1080 pixels wide gives a 1080 by 1080 slider.
        int width = size.x;
        int height = width;
        ViewGroup.LayoutParams params = prod_det_slider.getLayoutParams();
        params.width = width;
        params.height = height;
        prod_det_slider.setLayoutParams(params);
        // Sets both wishlist checkboxes from the local wish set before their listeners are
        // attached.
        updateWishListData();
        // Second wishlist toggle. Unlike add_to_wishlist_btn, it uses the productId field, sends
        // no analytics event and asks the local wish set before sending a request.
        prod_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingButtons) {
                    return;
                }
                if (!LocalPreferences.getBoolean(ProductDetailScreen.this.getContext(), "app_user_login")) {
                    DialogUtils.showLoginDialog(ProductDetailScreen.this.getContext());
                    return;
                }
                if (productDetails == null) {
                    return;
                }
                if (isChecked) {
                    // The wish-set checks skip the request when the local wish set already
                    // matches the new state.
                    if (!LocalPreferences.isPartOfWishSet(context, productId))
                        ProductDetailScreen.this.addToWishList(productId, productDetails.shopId);
                } else {
                    if (LocalPreferences.isPartOfWishSet(context, productId))
                        ProductDetailScreen.this.removeFromWishList(productId, productDetails.shopId);
                }
            }
        });
        // Checking records an analytics event before the request is sent, so the event is logged
        // even when the request later fails and the buttons are unchecked again.
        add_to_wishlist_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (syncingButtons) {
                    return;
                }
                if (!LocalPreferences.getBoolean(ProductDetailScreen.this.getContext(), "app_user_login")) {
                    DialogUtils.showLoginDialog(ProductDetailScreen.this.getContext());
                    return;
                }
                if (isChecked) {
                    if (ProductDetailScreen.this.productDetails == null || !StringUtils.isValid(ProductDetailScreen.this.productDetails.productId)) {
                        return;
                    }
                    EventGenerator.INSTANCE.addToWishList(LocalPreferences.getUser(context).getUserID(),
                            productDetails.productName, productDetails.currency, productDetails.productPrice, productDetails.shopName);
                    ProductDetailScreen.this.addToWishList(productDetails.productId, productDetails.shopId);
                } else {
                    if (ProductDetailScreen.this.productDetails == null || !StringUtils.isValid(ProductDetailScreen.this.productDetails.productId)) {
                        return;
                    }
                    ProductDetailScreen.this.removeFromWishList(productDetails.productId, productDetails.shopId);
                }
            }
        });
        // Sends the shown title and a link built from the productId field as plain text through
        // ACTION_SEND. After a variant switch the field holds the variant's id, so the variant is
        // shared.
        share = view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, prod_title.getText().toString() + ": https://www.store.example/app?product=" + productId);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });
        // Related products items
        relativeProducts = view.findViewById(R.id.relative_products);
        // Related products scroll horizontally.
        relativeProducts.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        relativeProductsTile = view.findViewById(R.id.relative_products_tile);
    }

    /**
     * If the product is not in the local cart, only shows _quantity in the static quantity view
     * and sends nothing. Otherwise it moves cItemQuantity one step up or down and sends that as
     * the new total. For example, 2 with add true sends "3" and 2 with add false sends "1". On
     * success the stored entry is replaced and the static quantity view is refreshed. Failures
     * leave the local cart and the display unchanged.
     */
    public static void updateCartItem(Context context, int cItemQuantity, CartItem cartItem, boolean add, String shopId, ProductDetailResponse.Result productDetails, int _quantity) {
        if (!LocalPreferences.isPartOfCart(context, cartItem)) {
            prod_qty.setText("" + _quantity);
            return;
        }
        // The increment changes only this method's copy of the parameter; Java passes ints by
        // value, so the caller's variable is unchanged.
        int newQuantity = add ? ++cItemQuantity : --cItemQuantity;
        ServiceManager.INSTANCE.userAddToCart(context, cartItem.productId, "" + newQuantity, shopId, new CallBack2<BaseResponse>() {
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
                // The stored entry is replaced by the item with the new total, as addToCart and
                // removeFromCart would add it to or take it off the stored quantity.
                cartItem.quantity = newQuantity;
                // Only an increase is reported to analytics; a decrease only updates the stored
                // cart.
                if (add) {
                    EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(context).getUserID(),
                            cartItem.productName, cartItem.currency, cartItem.productPrice, productDetails.shopName, "" + newQuantity);
                }
                LocalPreferences.removeItemFromCart(context, cartItem);
                LocalPreferences.addToCart(context, cartItem);
                updateCartQuantity(context, productDetails);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    /**
     * text_cart's tag holds the product id while the product is marked as in the cart and is null
     * otherwise. That makes this method a toggle: untagged adds, tagged removes. Both branches
     * need loaded details with a valid id.
     */
    private void buyNow(ProductDetailResponse.Result productDetails) {
        if (text_cart.getTag() == null) {
            if (productDetails == null || !StringUtils.isValid(productDetails.productId)) {
                return;
            }
            addToCart(productDetails.productId, productDetails.shopId, false);
        } else {
            if (productDetails == null || !StringUtils.isValid(productDetails.productId)) {
                return;
            }
            removeFromCart(productDetails.productId, productDetails.shopId);
        }

    }

    /**
     * Sends nothing unless add_to_cart_btn carries a tag, meaning the product is marked as in the
     * cart. On success the local entry is removed, the tags are cleared and the quantity display
     * resets. Every failure calls updateCartText, which re-reads the local cart and restores the
     * checkbox with its listener muted.
     */
    private void removeFromCart(String prodiuctId, String shopId) {
        if (add_to_cart_btn.getTag() == null) {
            return;
        }
        ServiceManager.INSTANCE.userRemoveFromCart(context, prodiuctId, shopId, new CallBack2<BaseResponse>() {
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
                updateCartText();
            }

            @Override
            public void fallingInUnknownException() {
                Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
                updateCartText();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                // The entry to remove is described only by its product id; no other field is
                // filled in.
                CartItem cartItem = new CartItem();
                cartItem.productId = prodiuctId;
                /*update text */
                text_cart.setText(ResourceManager.loadString(context, R.string.add_to_cart));
                LocalPreferences.removeItemFromCart(context, cartItem);
                // Clearing both tags makes buyNow, _buy_now and a later addToCart treat the
                // product as not in the cart again.
                add_to_cart_btn.setTag(null);
                text_cart.setTag(null);
                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                updateCartItemCount();
                // Goes back to 1, the value addToCart parses from this view when the product has
                // no cart entry.
                prod_qty.setText("1");
                qty_lay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                updateCartText();
            }
        });
    }

    /**
     * Brings the cart checkbox, tags and button text into line with the local cart, with
     * syncingButtons raised so setChecked sends no request. Presence is checked with a CartItem
     * that carries only productId. If the product is in the cart, the stored quantity is shown
     * too, once details have loaded.
     */
    private void updateCartText() {
        syncingButtons = true;
        CartItem cartItem = new CartItem();
        cartItem.productId = productId;

        if (LocalPreferences.isPartOfCart(context, cartItem)) {
            add_to_cart_btn.setChecked(true);
            add_to_cart_btn.setTag(productId);

            qty_lay.setVisibility(View.VISIBLE);

            text_cart.setTag(productId);
            text_cart.setText(ResourceManager.loadString(context, R.string.remove_from_cart));

            // Does nothing while productDetails is still null, as on the first call from
            // setUpView.
            ProductDetailScreen.updateCartQuantity(context, productDetails);
        } else {
            qty_lay.setVisibility(View.VISIBLE);
            add_to_cart_btn.setChecked(false);
            add_to_cart_btn.setTag(null);
            text_cart.setTag(null);
        }
        syncingButtons = false;
    }

    /**
     * Static, so it writes to the quantity view of whichever screen last bound it. It shows the
     * stored quantity for the product; for example, a stored quantity of 4 shows "4". It returns
     * without change when the details are not loaded or the product has no cart entry. The else
     * branch covers only stored quantities of zero or less.
     */
    private static void updateCartQuantity(Context context, ProductDetailResponse.Result productDetails) {
        if (productDetails == null) {
            return;
        }
        CartItem cartItem = LocalPreferences.getCartItemByProductId(context, productDetails.productId);
        if (cartItem == null) {
            return;
        }

        if (cartItem != null && cartItem.quantity > 0) {
            prod_qty.setText(cartItem.quantity + "");
        } else {
            qty_lay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both wishlist checkboxes follow the local wish set. syncingButtons keeps their listeners
     * from sending add or remove requests.
     */
    private void updateWishListData() {
        syncingButtons = true;
        if (LocalPreferences.isPartOfWishSet(context, productId)) {
            prod_fav.setChecked(true);
            add_to_wishlist_btn.setChecked(true);
        } else {
            prod_fav.setChecked(false);
            add_to_wishlist_btn.setChecked(false);
        }
        syncingButtons = false;
    }

    /**
     * The wishlist callbacks use this to undo an optimistic toggle. Both checkboxes are set so
     * they always agree, with the listeners muted.
     */
    private void setWishChecked(boolean checked) {
        syncingButtons = true;
        prod_fav.setChecked(checked);
        add_to_wishlist_btn.setChecked(checked);
        syncingButtons = false;
    }

    /**
     * Binds the static views to this screen's view again, so the static updaters write to the
     * visible screen even if another instance bound them since. The receiver is registered here
     * and removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        View root = getView();
        prod_qty = root.findViewById(R.id.prod_qty);
        qty_lay = root.findViewById(R.id.qty_lay);
        desc_container = root.findViewById(R.id.desc_container);
        LocalBroadcastManager.getInstance(context).registerReceiver(cartReceiver, new IntentFilter("CART_UPDATE"));
        // Catches up on cart changes made while paused, as the receiver would have.
        updateCartItemCount();
        updateCartText();
        updateCartQuantity(context, productDetails);
        updateWishListData();
        // Same checkout-button update as the receiver; both branches keep the button hidden.
        if (LocalPreferences.getCartItemCount(context) > 0) {

            String checkout = ResourceManager.loadString(context, R.string.checkout) + " (" + LocalPreferences.getCartItemCount(context) + " " + ResourceManager.loadString(context, R.string.items) + ")";
            pd_checkout.setText(checkout);
            pd_checkout.setEnabled(true);
            pd_checkout.setBackgroundResource(R.color.colorPrimary);
            pd_checkout.setVisibility(View.GONE);
        } else {
            pd_checkout.setEnabled(false);
            pd_checkout.setText(ResourceManager.loadString(context, R.string.checkout));
            pd_checkout.setBackgroundResource(R.color.track_grey);
            pd_checkout.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the receiver registered in onResume. Broadcasts sent while paused are missed,
     * and onResume catches up on them.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cartReceiver);
        super.onPause();
    }

    /**
     * Every failure path, including a success response whose status is false, unchecks both
     * wishlist buttons to undo the optimistic check.
     */
    private void addToWishList(String productId, String shopId) {
        // An invalid id returns before any request and leaves the buttons as the user set them.
        if (!StringUtils.isValid(productId)) {
            return;
        }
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
                setWishChecked(false);

            }

            @Override
            public void fallingInUnknownException() {
                Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
                setWishChecked(false);
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                // A true status keeps the check. The local wish set is not written here.
                if (response.getStatus()) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    setWishChecked(false);
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                setWishChecked(false);
            }
        });
    }

    /**
     * Mirror of addToWishList: any failure checks both wishlist buttons again.
     */
    void removeFromWishList(String productId, String shopId) {
        // An invalid id returns at once, leaving both buttons unchecked.
        if (!StringUtils.isValid(productId)) {
            return;
        }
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
                setWishChecked(true);
                Toast.makeText(context, "No connectivity found", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fallingInUnknownException() {
                setWishChecked(true);
                Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                if (response.getStatus()) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    setWishChecked(true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                setWishChecked(true);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A progress dialog is shown for the whole request. No connection and server errors switch
     * base_prod_det_page to its error states, whose retry action calls retry() and so this method
     * again. A success hands the response to populateProductDetails.
     */
    private void getData(String productId) {
        ServiceManager.INSTANCE.userGetProductDetails(context, productId, new CallBack2<ProductDetailResponse>() {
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
                base_prod_det_page.showNoConnection();
            }

            @Override
            public void fallingInUnknownException() {
                base_prod_det_page.showServerError();
            }

            @Override
            public void onSuccess(ProductDetailResponse response, String message) {
                populateProductDetails(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                base_prod_det_page.showServerError();
            }
        });
    }

    /**
     * Appends dots_size radio buttons without removing earlier ones; for example, 3 adds three
     * buttons and shows the group. A size of 0 or 1 hides the group instead.
     */
    private void setDotsView(RadioGroup dot_view, int dots_size) {
        if (dots_size > 1) {
            for (int i = 0; i < dots_size; i++) {
                RadioButton radioBUtton = new RadioButton(dot_view.getContext());
                dot_view.addView(radioBUtton);
            }
            dot_view.setVisibility(View.VISIBLE);
        } else {
            dot_view.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in setUpView, where it gets the same layout direction as the description and
     * quantity containers.
     */
    private ConstraintLayout container_for_left_item;

    /**
     * Fills every view from the response. The whole body is in one try: any exception, such as a
     * null result, a host that is not ProductDetailApp or a null comments list, shows the server
     * error state and logs it, leaving the views filled so far. productDetails is set first, so
     * handlers can use it even when a later step throws.
     */
    private void populateProductDetails(ProductDetailResponse response) {
        try {
            productDetails = response.result;
            ((ProductDetailApp) context).getSupportActionBar().setTitle(response.result.productName);
            prod_title.setText(response.result.productName);

            if (StringUtils.isValid(productDetails.currency)) {
                String currency = productDetails.currency;
            }
            // Starts at 1; the updateCartQuantity call further down replaces it with the stored
            // quantity when the product is already in the cart.
            prod_qty.setText("1");
            String soldBy = getString(R.string.sold_by) + " : ";

            // Here only "ar" gives right-to-left, whereas setUpView gives right-to-left for any
            // language other than "en".
            if (LocalPreferences.getString(context, "language").equals("ar")) {
                shopDataContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                shopDataContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (productDetails.totalComments > 0) {
                rating_count.setText(productDetails.totalComments + " " + ResourceManager.loadString(context, R.string.ratings));
            } else {
                rating_count.setText("");
            }
            // A null or non-numeric rating makes Float.valueOf throw, and the bar falls back to
            // zero stars.
            try {
                rating_product.setRating(Float.valueOf(productDetails.rating));
            } catch (Exception e) {
                rating_product.setRating(Float.valueOf("0"));
            }
            shopData.setText(soldBy);
            shopName.setText(productDetails.shopName);
            shopName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShopDetailApp.class);
                    intent.putExtra("shop_id", productDetails.shopId);
                    intent.putExtra("shop_name", productDetails.shopName);
                    startActivity(intent);
                }
            });

            // Only the id part is colored: the span starts at the length of the label plus " : "
            // and ends at the full length. For example, a label "Item ID" and id "A12" give "Item
            // ID : A12" with the span from 10 to 13. A null id is joined as the text "null".
            SpannableString ss1 = new SpannableString(getString(R.string.item_id) + " : " + productDetails.productIdentityNumber);
            ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_blue_color)),
                    (getString(R.string.item_id) + " : ").length(),
                    (getString(R.string.item_id) + " : " + productDetails.productIdentityNumber).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shopItemId.setText(ss1);

            prod_price.setText(ProductUtils
                    .getPrice(response.result.productPrice, response.result.discountPrice, response.result.currency));
            p_desc.setText(response.result.productDescription);
            p_desc_arabic.setText(response.result.productDescriptionArabic);

            setItemLeft(response.result.remaining);
            String images = response.result.images;

            // images holds comma-separated file names, each prefixed with an image base URL read
            // from a system property with a fixed default. StringTokenizer skips empty tokens, so
            // "a.jpg,,b.jpg" gives two pages. When images is not valid, the pager keeps its
            // previous adapter.
            if (StringUtils.isValid(images)) {
                ArrayList<String> image_url = new ArrayList<>();
                StringTokenizer stringTokenizer = new StringTokenizer(images, ",");
                while (stringTokenizer.hasMoreTokens()) {
                    String url = stringTokenizer.nextToken();
                    AppLogger.i(TAG, "Url : https://s3.ap-south-1.amazonaws.com/example-bucket/products/" + url);
                    image_url.add(System.getProperty("dradato.image.url", "https://s3.ap-south-1.amazonaws.com/example-bucket/products/") + url);
                }
                imagesAdapter = new SlidingImage_Adapter(context, image_url);
                prod_det_slider.setAdapter(imagesAdapter);
                // Binds the dots to the new adapter so their count follows the page count.
                dot_view.setViewPager(prod_det_slider);
                // getChildCount counts the page views the pager has already created, not the
                // adapter's size. Only then does it move to the second page and back, ending on
                // the first page.
                if (prod_det_slider.getChildCount() > 1) {
                    prod_det_slider.setCurrentItem(1);
                    prod_det_slider.setCurrentItem(0);
                }
            }

            // Now that productDetails is set, the stored cart quantity, if any, replaces the 1 set
            // above.
            updateCartQuantity(context, productDetails);
            variantsMap = processVariants(response.result.variant);
            if (variantsMap != null && variantsMap.size() > 0) {
                variants_lay.setVisibility(View.VISIBLE);
                variants_lay_body.setVisibility(View.VISIBLE);
                // Old spinners are cleared so a refetch after a variant switch does not append a
                // second set.
                variants_lay.removeAllViews();
                Set<String> keys = variantsMap.keySet();
                Iterator<String> keysList = keys.iterator();
                int index = 0;
                // spinners[index] follows the order of the keySet iterator. The preselect loop
                // below walks the same unchanged HashMap again, so its key index points at the
                // same spinner.
                Spinner[] spinners = new Spinner[variantsMap.size()];
                while (keysList.hasNext()) {
                    String key = keysList.next();
                    List<ProductVariant> productVariant = variantsMap.get(key);
                    View spnner_lay = LayoutInflater.from(context).inflate(R.layout.variant_spinner_lay, null);
                    TextView v_txt = spnner_lay.findViewById(R.id.v_txt);
                    v_txt.setText(key);
                    Spinner _v_spinner = spnner_lay.findViewById(R.id._v_spinner);
                    _v_spinner.setAdapter(new VariantsAdapter(context, R.layout.variant_drop_down_item, R.id.title_txt, productVariant));
                    spinners[index] = _v_spinner;
                    _v_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Only entries with a valid productId other than the one shown switch
                            // the screen (the preselect below selects the shown one). Picking one
                            // replaces productId and refetches, and populateProductDetails then
                            // rebuilds these spinners.
                            cProductVariant = productVariant.get(position);
                            if (StringUtils.isValid(cProductVariant.productId) && !cProductVariant.productId.equals(productId)) {
                                productId = cProductVariant.productId;
                                getData(productId);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    variants_lay.addView(spnner_lay);
                    index++;
                }
                // Preselect the spinner entry that matches the current product
                Iterator<String> keysList1 = keys.iterator();
                int i = 0;
                boolean found = false;
                // si is the key index and pi the position inside that key's list; they are used
                // only when found is true. For example, with keys iterated as Color then Size and
                // a match at position 2 of Size, si is 1 and pi is 2.
                int si = 0, pi = 1;
                while (keysList1.hasNext()) {
                    String key = keysList1.next();
                    List<ProductVariant> productVariant = variantsMap.get(key);
                    for (int j = 0; j < productVariant.size(); j++) {
                        // Concatenation turns a null productId into the text "null", so equals can
                        // always be called on pid.
                        String pid = "" + this.productId;
                        if (pid.equals(productVariant.get(j).productId)) {
                            found = true;
                            si = i;
                            pi = j;
                            break;
                        }
                    }
                    i++;
                    if (found) {
                        break;
                    }
                }
                if (found) {
                    // Position pi counts the "Select" placeholder at 0, matching the spinner's
                    // adapter. The entry selected carries the shown id, so the spinner listener
                    // does not fetch again.
                    spinners[si].setSelection(pi, false);
                }
            } else {
                variants_lay.setVisibility(View.GONE);
                variants_lay_body.setVisibility(View.GONE);
            }
            if (productDetails.relatedProducts != null && !productDetails.relatedProducts.isEmpty()) {
                final ProductCategoryAdapter productCategoryAdapter = new ProductCategoryAdapter(getString(R.string.more_from_this_shop), productDetails.relatedProducts);
                DividerItemDecoration divider = new DividerItemDecoration(relativeProducts.getContext(),
                        DividerItemDecoration.HORIZONTAL);
                divider.setDrawable(context.getResources().getDrawable(R.drawable.related_products_seperator));
                // The previous divider is removed before the new one is added, so refetches do not
                // stack dividers.
                if (relatedDivider != null) {
                    relativeProducts.removeItemDecoration(relatedDivider);
                }
                relatedDivider = divider;
                relativeProducts.addItemDecoration(divider);
                relativeProducts.setAdapter(productCategoryAdapter);
                // A tap opens another product screen with that item's product, category and shop
                // ids.
                RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(context,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(context, ProductDetailApp.class);
                                intent.putExtra("product_id", productCategoryAdapter.getItemAtPosition(position).productId);
                                intent.putExtra("category_id", productCategoryAdapter.getItemAtPosition(position).categoryId);
                                intent.putExtra("shop_id", productCategoryAdapter.getItemAtPosition(position).shopId);
                                startActivity(intent);
                            }
                        });
                if (relatedClickListener != null) {
                    relativeProducts.removeOnItemTouchListener(relatedClickListener);
                }
                relatedClickListener = recyclerItemClickListener;
                relativeProducts.addOnItemTouchListener(recyclerItemClickListener);
                relativeProducts.setVisibility(View.VISIBLE);
                relativeProductsTile.setVisibility(View.VISIBLE);
            } else {
                relativeProducts.setVisibility(View.GONE);
                relativeProductsTile.setVisibility(View.GONE);
            }
            // User Already Added It In Cart
            if (LocalPreferences.getCartItemByProductId(context, this.productId) != null) {
                add_to_cart_btn.setTag(this.productId);
                qty_lay.setVisibility(View.VISIBLE);
                text_cart.setTag(this.productId);
                text_cart.setText(ResourceManager.loadString(context, R.string.remove_from_cart));
            }
            // The comment list is shown only when the response has comments.
            if (!response.result.comments.isEmpty()) {
                commentsContainer.setVisibility(View.VISIBLE);
                commentList.setLayoutManager(new LinearLayoutManager(context));
                CommentsAdapter commentsAdapter = new CommentsAdapter(response.result.comments);
                commentList.setAdapter(commentsAdapter);
            } else {
                commentsContainer.setVisibility(View.GONE);
            }
            // The read-more link appears only when the server counts more than three comments; for
            // example, 5 shows it and 3 hides it.
            if (response.result.totalComments > 3) {
                readMore.setVisibility(View.VISIBLE);
            } else {
                readMore.setVisibility(View.GONE);
            }
            readMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // productId is read at tap time, so after a variant switch the variant's
                    // comments open.
                    CommentActivity.start(context, productId);
                }
            });

            AppLogger.d(TAG, String.valueOf(productDetails.tagsList));
            if (productDetails.tagsList != null && productDetails.tagsList.size() > 0) {
                tags_lay.setVisibility(View.VISIBLE);
                // Old chips are cleared so a refetch does not duplicate tags.
                tags_cloud.removeAllViews();
                for (Tag tag : productDetails.tagsList) {
                    tags_cloud.addChip(tag.tagName);
                }
                tags_cloud.setChipListener(new ChipListener() {
                    @Override
                    public void chipSelected(int index) {
                        // Chips were added in tagsList order, so the chip index is the index of
                        // its Tag in that list.
                        if (actionProductDetailsScreen != null) {
                            actionProductDetailsScreen.onTagSelected(productDetails.tagsList.get(index).tagName);
                        }
                    }

                    @Override
                    public void chipDeselected(int index) {

                    }
                });
            } else {
                tags_lay.setVisibility(View.GONE);
            }
            // The content-view event is sent only after every view above filled without an
            // exception.
            EventGenerator.INSTANCE.contentView(LocalPreferences.getUser(context).getUserID(),
                    productDetails.productName, productDetails.currency, productDetails.productPrice, productDetails.shopName);
        } catch (Exception e) {
            base_prod_det_page.showServerError();
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * Turns the variant object into attribute name to option list. Each value must be a JSON
     * array, and Gson parses each element into a ProductVariant. Every list starts with a "Select"
     * placeholder, so spinner position 0 is the placeholder. For example, a "Size" key with two
     * elements gives Size mapped to Select, v1, v2. A null object or a non-array value throws; the
     * catch returns null, which the caller treats as no variants.
     */
    HashMap<String, List<ProductVariant>> processVariants(JsonObject variants) {
        try {
            HashMap<String, List<ProductVariant>> variantsMap = new HashMap<>();
            for (Map.Entry<String, JsonElement> variantEntry : variants.entrySet()) {
                String key = variantEntry.getKey();
                List<ProductVariant> vList = new ArrayList<>();
                vList.add(new ProductVariant("Select"));
                JsonArray array = variantEntry.getValue().getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement variantValuesElement = array.get(i);
                    Gson gson = new Gson();
                    ProductVariant variant = gson.fromJson(variantValuesElement, ProductVariant.class);
                    vList.add(variant);
                }
                variantsMap.put(key, vList);
            }
            return variantsMap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Only the dropdown rows are custom; the closed spinner uses ArrayAdapter's own view and the
     * text field given in the constructor.
     */
    class VariantsAdapter extends ArrayAdapter<ProductVariant> {
        private LayoutInflater inflater;

        public VariantsAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<ProductVariant> objects) {
            super(context, resource, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Reuses convertView when given. Entries without a valid productId keep their image slot
         * INVISIBLE, so it still takes space and the names stay aligned. Any exception is printed,
         * and the row is returned as built so far.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.variant_drop_down_item, parent, false);
            }
            try {

                ProductVariant variant = getItem(position);

                TextView variantName = view.findViewById(R.id.title_txt);
                variantName.setText(variant.productName);
                ImageView variantImg = view.findViewById(R.id.v_img);
                if (!StringUtils.isValid(variant.productId)) {
                    variantImg.setVisibility(View.INVISIBLE);
                } else {
                    variantImg.setVisibility(View.VISIBLE);
                }
                String url = System.getProperty("dradato.image.url", "https://s3.ap-south-1.amazonaws.com/example-bucket/products/") + variant.imageUrl;
                // The load is bound to this fragment through Glide, so Glide drops it when the
                // fragment's lifecycle ends. A failed load shows the loading image.
                GlideApp.with(ProductDetailScreen.this)
                        .asBitmap()
                        .dontAnimate()
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.image_loading)
                                .error(R.mipmap.image_loading))
                        .into(variantImg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * When text_cart is tagged, no request is sent: buy-now opens the cart, anything else shows a
     * toast. Without a local entry, the quantity comes from prod_qty, with 1 when it does not
     * parse; with an entry it stays 1. For example, "3" with no entry sends "3". Only a success
     * writes the local cart, tags and text.
     */
    private void addToCart(String prodiuctId, String shopId, boolean isBuyNow) {


        if (text_cart.getTag() != null) {
            if (isBuyNow) {
                startActivity(new Intent(context, CartApp.class));
            } else {
                Toast.makeText(context, "Already added to cart", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        int qty = 1;
        CartItem cartItem = LocalPreferences.getCartItemByProductId(context, prodiuctId);

        if (cartItem == null) {
            String cN = prod_qty.getText().toString();
            try {
                qty = Integer.valueOf(cN);
            } catch (Exception e) {
                qty = 1;
            }

        }
        // An effectively final copy is needed so the callback below can read the quantity that was
        // sent.
        final int finalQty = qty;
        ServiceManager.INSTANCE.userAddToCart(context, prodiuctId, "" + qty, shopId, new CallBack2<BaseResponse>() {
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
                Log.d(TAG, "networkConnectivityNotFound");
                Toast.makeText(context, "No connectivity found", Toast.LENGTH_SHORT).show();
                updateCartText();
            }

            @Override
            public void fallingInUnknownException() {
                Log.d(TAG, "networkConnectivityNotFound");
                Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
                updateCartText();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                // The local cart, tags and button text change only on success. Connectivity,
                // server and error callbacks show a message and restore the buttons.
                EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(context).getUserID(), productDetails.productName,
                        productDetails.currency, productDetails.productPrice, productDetails.shopName, "" + finalQty);

                text_cart.setText(ResourceManager.loadString(context, R.string.remove_from_cart));
                CartItem cartItem = new CartItem();
                cartItem.productId = prodiuctId;
                cartItem.quantity = finalQty;
                cartItem.productPrice = productDetails.productPrice;
                cartItem.maxQuantity = productDetails.productQuantityMax;
                // The stored entry carries the id, quantity sent, price and maximum that
                // updateCartQuantity and the quantity picker read later.
                LocalPreferences.addToCart(context, cartItem);
                CartAnimationUtils.shakeCartProductDetailPage(cartIconView);
                add_to_cart_btn.setTag(prodiuctId);
                text_cart.setTag(prodiuctId);
                updateCartItemCount();
                qty_lay.setVisibility(View.VISIBLE);
                // Reads back the entry just stored, so the quantity view shows finalQty.
                updateCartQuantity(context, productDetails);
                if (!isBuyNow) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(context, CartApp.class));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "onError: " + errorCode + " msg: " + message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                updateCartText();
            }
        });
    }

    /**
     * The cart item uses a custom action view, and taps on an action view do not reach
     * onOptionsItemSelected by themselves, so the listener below forwards them. The badge and icon
     * fields are assigned here; before this runs, updateCartItemCount hits the catch and only
     * logs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_product_detail, menu);
        final MenuItem alertMenuItem = menu.findItem(R.id.nav_cart);

        View rootView = MenuItemCompat.getActionView(alertMenuItem);

        textCartItemCount = (TextView) rootView.findViewById(R.id.cart_badge);
        cartIconView = (ImageView) rootView.findViewById(R.id.cart_icon_view);
        updateCartItemCount();


        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(alertMenuItem);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The badge is INVISIBLE at a count of zero and shows the count otherwise; both the icon and
     * the counter shake on every call. Until onCreateOptionsMenu has run the badge field is null,
     * and the catch logs the error.
     */
    public void updateCartItemCount() {
        try {
            int count = LocalPreferences.getCartItemCount(context);
            Log.d(TAG, "count:" + count);
            if (count == 0) {
                textCartItemCount.setVisibility(View.INVISIBLE);
            } else {
                textCartItemCount.setVisibility(View.VISIBLE);
            }
            textCartItemCount.setText("" + count);
            CartAnimationUtils.shakeCart(cartIconView);
            CartAnimationUtils.shakeCartCounter(textCartItemCount);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }

    }

    /**
     * For the cart item, a logged-out user gets the login dialog and the event is consumed with
     * true. Otherwise the cart opens when it has items, or an empty-cart alert shows, and super's
     * result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.nav_cart) {
            if (!LocalPreferences.getBoolean(getContext(), "app_user_login")) {
                DialogUtils.showLoginDialog(getContext());
                return true;
            }
            if (LocalPreferences.getCartItemCount(context) > 0) {
                Intent i = new Intent(context, CartApp.class);
                startActivity(i);
            } else {
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.cart_is_empty), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the network error view; fetches the current productId, which may be a variant
     * chosen earlier.
     */
    @Override
    public void retry() {
        getData(productId);
    }

    /**
     * Receives the name of a tapped tag chip.
     */
    public interface ActionProductDetailsScreen {
        void onTagSelected(String tag);
    }

    /**
     * One page per image URL. Tapping any page opens the full-screen viewer with the whole list.
     * This adapter's context field shadows the fragment's.
     */
    public class SlidingImage_Adapter extends PagerAdapter {

        private ArrayList<String> IMAGES;
        private LayoutInflater inflater;
        private Context context;

        public SlidingImage_Adapter(Context context, ArrayList<String> IMAGES) {
            this.context = context;
            this.IMAGES = IMAGES;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added, so the pager holds only the pages
            // it keeps.
            view.removeView((View) object);
        }

        @Override
        public int getCount() {
            return IMAGES.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.image_frag_pd_lay, view, false);

            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_pd);
            // An invalid URL skips the load and leaves the layout's own image in place.
            if (StringUtils.isValid(IMAGES.get(position))) {
                GlideApp.with(context)
                        .load(IMAGES.get(position))
                        .placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading)
                        .into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    FullScreenImageActivity.start(getActivity(), IMAGES);
                }
            });
            // Index 0 puts the page first among the pager's children; paging goes by adapter
            // position, not child order.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // A page matches when it is the very view instantiateItem returned.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No state is saved, so restoreState has nothing to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Binds each comment to a row with name, rating and message.
     */
    class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CommentModel> data;

        public CommentsAdapter(List<CommentModel> data) {
            this.data = data;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment_new, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.onBind(data.get(i));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private RatingBar rating_bar;
            private TextView message;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                rating_bar = itemView.findViewById(R.id.rating_bar);
                message = itemView.findViewById(R.id.message);
            }

            /**
             * Empty review text hides the message. An empty rating shows no stars.
             */
            void onBind(CommentModel model) {
                // An empty name hides the name view instead of showing a blank line.
                if (!TextUtils.isEmpty(model.getFullName())) {
                    name.setText(model.getFullName());
                    name.setVisibility(View.VISIBLE);
                } else {
                    name.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(model.getReviewMessage())) {
                    message.setText(model.getReviewMessage());
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(model.getRating())) {
                    rating_bar.setRating(Float.valueOf(model.getRating()));
                } else {
                    rating_bar.setRating(0f);
                }
            }
        }
    }

    /**
     * Related products shown in a horizontal row. uniqueId is only stored and returned by
     * getUniqueId.
     */
    class ProductCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Product> productList;
        private String uniqueId;

        ProductCategoryAdapter(String uniqueId, List<Product> productList) {
            this.productList = productList;
            this.uniqueId = uniqueId;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.product_cat_new, viewGroup, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int i) {
            final Holder holder = (Holder) holder1;
            Product product = this.getItemAtPosition(i);
            holder.p_title.setText(product.productName);
            // Disabled so the stars only display the rating and ignore touches.
            holder.rating_product.setEnabled(false);
            try {
                holder.rating_product.setRating(Float.valueOf(product.rating));
            } catch (Exception e) {
                holder.rating_product.setRating(0);
            }
            try {
                // A non-numeric totalComment makes Integer.valueOf throw and shows a zero count;
                // for example, "12" shows 12 followed by the ratings label.
                holder.rating_count.setText(Integer.valueOf(product.totalComment) + " " + ResourceManager.loadString(context, R.string.ratings));
            } catch (Exception e) {
                holder.rating_count.setText(0 + " " + ResourceManager.loadString(context, R.string.ratings));
            }

            // The currency is appended only when valid; otherwise the price ends with a trailing
            // space.
            String currency = "" + (StringUtils.isValid(product.currency).booleanValue() ? product.currency : "");
            holder.p_price_now.setText(product.productPrice + " " + currency);
            GlideApp.with(context)
                    .asBitmap() //This line makes Glide load the image it only as a bitmap, therefore no more GIFS
                    .load(System.getProperty("dradato.image.url", "https://s3.ap-south-1.amazonaws.com/example-bucket/products/") + product.imageName)
                    .placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(holder.p_img);
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        /**
         * Adds only products whose id is not already in the list. For example, a list with ids 1
         * and 2 given 2 and 3 ends with 1, 2 and 3. Each check walks the whole current list.
         */
        public void addMoreProducts(List<Product> addedProducts) {
            for (int i = 0; i < addedProducts.size(); i++) {
                Product product = addedProducts.get(i);
                boolean addToList = true;
                for (Product addedProductItem : productList) {
                    if (addedProductItem.productId.equals(product.productId)) {
                        addToList = false;
                        break;
                    }
                }

                if (addToList) {
                    productList.add(product);
                }
                notifyItemInserted(productList.size() - 1);
            }
        }

        /**
         * Used both for binding and for the related-item click, so both see the same product at a
         * position.
         */
        private Product getItemAtPosition(int itemPostion) {
            return productList.get(itemPostion);
        }

        public String getUniqueId() {
            return this.uniqueId;
        }

        class Holder
                extends RecyclerView.ViewHolder {

            private ImageView p_img;
            private TextView p_price_now;
            private TextView p_price_before;
            private TextView p_title;
            private RatingBar rating_product;
            private TextView rating_count;

            public Holder(@NonNull View itemView) {
                super(itemView);
                p_img = itemView.findViewById(R.id.p_img);
                p_price_now = itemView.findViewById(R.id.p_price_now);
                p_price_before = itemView.findViewById(R.id.p_price_before);
                p_title = itemView.findViewById(R.id.p_title);
                rating_product = itemView.findViewById(R.id.rating_product);
                rating_count = itemView.findViewById(R.id.rating_count);
            }

        }

    }

}
