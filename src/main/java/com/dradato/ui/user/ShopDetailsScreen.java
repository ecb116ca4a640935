/*
 * Shows one shop's page: it fetches the shop's details by id and fills the activity title, a shop
 * number label, an image carousel with position dots, a category grid and a collapsible
 * description, then loads the shop's products ten at a time into a two-column grid. Control runs
 * onCreateView → getData → populateData → getAllProducts → populateAllProducts; later product
 * pages come from the scroll listener when the outer scroll view reaches its bottom, guarded by
 * isFeedsFetchInProgress and offset by total. The three adapters are built in onCreate over lists
 * the fragment also fills directly, so adding to a list and notifying its adapter must go
 * together. A cart badge in the options menu is refreshed whenever a local "CART_UPDATE" broadcast
 * arrives, between registration in onCreate and removal in onDestroy.
 */
package com.dradato.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.SearchResponse;
import com.dradato.networking.response.user.ShopDetailsResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.AppImageView169;
import com.dradato.ui.custome.DotTextView;
import com.dradato.ui.user.anim.CartAnimationUtils;
import com.dradato.ui.utils.ProductUtils;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopDetailsScreen extends Fragment {
    public static final String TAG = ShopDetailsScreen.class.getSimpleName();
    /**
     * Argument keys written by getInstance and read back in onCreateView; KEY_SHOP_ID must be
     * present for any data to load.
     */
    public static final String KEY_SHOP_ID = "shop_id";
    public static final String KEY_SHOP_NAME = "shop_name";
    private Context context;
    private ViewPager imagePager;
    private LinearLayout dot_view;
    private GridLayoutManager gridLayoutManager;
    private View category_lay;
    private View product_lay;
    private View image_pager_lay;
    private ProgressBar progressbar;
    private String shopId;
    private String shopName;
    /**
     * These three lists are the same objects the adapters hold, so items added here or through an
     * adapter are seen by both.
     */
    private ArrayList<Category> categoryArrayList;
    private ArrayList<SearchProduct> productArrayList;
    private ArrayList<String> imageArrayList;
    private CategoryAdapter categoryAdapter;
    private ProductListAdapter productListAdapter;
    private ImagePagerAdapter imagePagerAdapter;
    private TextView shop_id;
    private ImageView share;
    private NestedScrollView nestedScrollview;
    /**
     * Offset sent as the start index of the next product page; it equals the number of products
     * shown so far.
     */
    private int total = 0;
    private TextView textCartItemCount;
    private ImageView cartIconView;
    private ImageButton share_new;
    private View _dec_lay;

    /**
     * Registered in onCreate and unregistered in onDestroy, so badge refreshes only reach this
     * fragment while it is created.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            updateCartItemCount();
        }
    };

    /**
     * Packs the shop id and name into the arguments Bundle, which the framework keeps across
     * fragment re-creation, instead of constructor fields.
     */
    public static ShopDetailsScreen getInstance(Context context, String shopData, String shopName) {
        ShopDetailsScreen shopDetailsScreen = new ShopDetailsScreen();

        Bundle args = new Bundle();
        args.putString(KEY_SHOP_ID, shopData);
        args.putString(KEY_SHOP_NAME, shopName);

        shopDetailsScreen.setArguments(args);

        return shopDetailsScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate, which needs it for the broadcast manager and the adapters; onAttach
        // always runs before onCreate.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is never called, and the cart badge views would
        // stay null.
        setHasOptionsMenu(true);

        LocalBroadcastManager.getInstance(context)
                .registerReceiver(cartReceiver, new IntentFilter("CART_UPDATE"));

        // The lists are created once per fragment here, before any view exists, so the adapters
        // can be handed to the RecyclerViews and pager in setUpView.
        categoryArrayList = new ArrayList<>();
        productArrayList = new ArrayList<>();
        imageArrayList = new ArrayList<>();

        categoryAdapter = new CategoryAdapter(context, categoryArrayList);
        productListAdapter = new ProductListAdapter(context, productArrayList);
        imagePagerAdapter = new ImagePagerAdapter(context, imageArrayList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shop_details_screen, container, false);

        setUpView(root);

        Bundle bundle = getArguments();

        // The request starts only when the arguments carry a shop id that StringUtils accepts;
        // otherwise the screen stays with its layout defaults.
        if (bundle != null) {
            if (bundle.containsKey(KEY_SHOP_ID)) {
                this.shopId = bundle.getString(KEY_SHOP_ID);
                this.shopName = bundle.getString(KEY_SHOP_NAME);
                if (StringUtils.isValid(shopId)) {
                    getData(shopId);
                }
            }
        }

        share = (ImageView) root.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                // Builds a plain-text share message of the shop name followed by a link whose name
                // parameter has spaces turned into underscores, so a shop called "Corner Shop"
                // with id 42 gives name=Corner_Shop and shop=42.
                String msg = shopName + ": https://www.store.example/app?name=" + shopName.replace(" ", "_") + "&shop=" + shopId;
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        nestedScrollview = (NestedScrollView) root.findViewById(R.id.nested_scrollview);
        nestedScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The flag starts true and is cleared when a product page arrives with a result or
                // the request fails. No page is requested by scrolling before the first one loads, and none
                // while a request is pending.
                if (isFeedsFetchInProgress) {
                    return;
                }

                // True only at the very bottom of the outer scroll view: with a content height of
                // 3000 px and a viewport of 1200 px, this matches when scrollY is exactly 1800.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // gridLayoutManager holds the product grid's manager, because setUpView
                    // creates the product grid after the category grid and each creation
                    // overwrites the field.
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                    // Requests the next page when the last adapter item is on screen, e.g. first
                    // visible position 0 with 20 children laid out and 20 items gives 20 >= 20.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        getAllProducts();
                    }
                }
            }
        });

        return root;
    }

    /**
     * Binds the view fields and wires adapters and click handlers; it runs before any data
     * arrives, so every list starts empty and filled sections are made visible later by
     * populateData and populateAllProducts.
     */
    private void setUpView(View root) {
        share_new = (ImageButton) root.findViewById(R.id.share_new);
        _dec_lay = root.findViewById(R.id._dec_lay);
        dot_view = (LinearLayout) root.findViewById(R.id.dot_view);
        imagePager = (ViewPager) root.findViewById(R.id.image_pager);
        category_lay = root.findViewById(R.id.category_lay);
        product_lay = root.findViewById(R.id.product_lay);
        image_pager_lay = root.findViewById(R.id.image_pager_lay);
        progressbar = (ProgressBar) root.findViewById(R.id.progressbar);
        shop_id = (TextView) root.findViewById(R.id.shop_id);
        // Four-column category grid; its layout manager is assigned to gridLayoutManager and then
        // replaced by the product grid's manager a few lines below.
        RecyclerView category_list = setUpNestedScrollRecyclerViewGrid(category_lay, R.id.category_list, 4);
        category_list.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                // A category with a null sub-category list opens the product listing filtered by
                // category and shop; one with sub-categories opens the sub-category screen with
                // the whole Category as the "parent" extra; an empty non-null list does nothing.
                Category category = categoryAdapter.getItemAtPosition(position);
                if (category.subCategoryList == null) {
                    Intent in = new Intent(context, ProductApp.class);
                    in.putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.CATEGORY);
                    in.putExtra(ProductApp.CATEGORY_ID, category.categoryId);
                    in.putExtra(ProductApp.SHOP_ID, shopId);
                    in.putExtra(ProductApp.CATEGORY_NAME, category.categoryName);
                    in.putExtra(ProductApp.SHOP_ID, shopId);
                    in.putExtra(ProductApp.SHOP_NAME, shopName);
                    context.startActivity(in);
                } else {
                    if (category.subCategoryList.size() > 0) {
                        Intent in = new Intent(context, SubCategoryApp.class);
                        in.putExtra("parent", category);
                        context.startActivity(in);
                    }
                }
            }
        }));

        // Two-column product grid, the one whose layout manager drives the paging check in the
        // scroll listener.
        RecyclerView product_list = setUpNestedScrollRecyclerViewGrid(product_lay, R.id.product_list, 2);


        // One horizontal and one vertical divider are both added so every cell of the grid gets
        // separator lines on both axes.
        DividerItemDecoration dividerItemDecorationHorizontal = new DividerItemDecoration(product_list.getContext(),
                DividerItemDecoration.HORIZONTAL);
        dividerItemDecorationHorizontal.setDrawable(context.getResources().getDrawable(R.drawable.product_horizontal_divider));

        DividerItemDecoration dividerItemDecorationVertical = new DividerItemDecoration(product_list.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecorationVertical.setDrawable(context.getResources().getDrawable(R.drawable.product_vertical_divider));
        product_list.addItemDecoration(dividerItemDecorationHorizontal);
        product_list.addItemDecoration(dividerItemDecorationVertical);


        category_list.setAdapter(categoryAdapter);
        product_list.setAdapter(productListAdapter);
        imagePager.setAdapter(imagePagerAdapter);
        // Only page selection matters here: it moves the highlighted dot to the newly shown image.
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setSelectedNavigationDotsImageLayout(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The view-all button opens the product listing in shop mode, carrying the same id and
        // name this screen was created with.
        root.findViewById(R.id.view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductApp.class);
                intent.putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.SHOP);
                intent.putExtra(ProductApp.SHOP_ID, shopId);
                intent.putExtra(ProductApp.SHOP_NAME, shopName);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the shared progress dialog while the shop details request runs and hands a successful
     * response to populateData.
     */
    private void getData(String shopData) {
        ServiceManager.INSTANCE.shopDetails(context, shopData, new CallBack2<ShopDetailsResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void onSuccess(ShopDetailsResponse response, String responseMessage) {
                populateData(response);
            }

            @Override
            public void onError(int statusCode, String responseMessage) {

            }
        });
    }

    /**
     * Fills the screen from the details response inside one try block, so the first exception,
     * such as a null result or details object, is logged and every later step, including the first
     * product request, is skipped.
     */
    private void populateData(ShopDetailsResponse response) {
        try {
            ((ShopDetailApp) getActivity()).setTitle(response.result.details.shopName);
            // Shows the localized shop label followed by the shop's numeric id.
            shop_id.setText(ResourceManager.loadString(context, R.string.shop) + ": " + response.result.details.shopNumId);
            // The share button opens a popup menu with icons forced on through MenuPopupHelper;
            // choosing its share item triggers the click handler of the share view set in
            // onCreateView.
            share_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.inflate(R.menu.action_share);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.share) {
                                share.performClick();
                            }
                            return false;
                        }
                    });
                    MenuPopupHelper menuPopupHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popup.getMenu(), v);
                    menuPopupHelper.setForceShowIcon(true);
                    menuPopupHelper.show();
                }
            });
            // Images arrive as one comma-separated string of file names; each part that
            // StringUtils accepts becomes a pager page, so "a.jpg,b.jpg" gives two pages and two
            // dots.
            if (StringUtils.isValid(response.result.details.images)) {
                for (String image : Arrays.asList(response.result.details.images.split(","))) {
                    if (StringUtils.isValid(image)) {
                        imagePagerAdapter.add(image);
                    }
                }
                // The carousel section is shown only if at least one image was added, and the dot
                // row is rebuilt to match the page count.
                if (imagePagerAdapter != null && imagePagerAdapter.getCount() > 0) {
                    image_pager_lay.setVisibility(View.VISIBLE);
                    addNavigationDotsToImageLayout(imagePagerAdapter.getCount());
                } else {
                    image_pager_lay.setVisibility(View.GONE);
                }
            } else {
                image_pager_lay.setVisibility(View.GONE);
            }

            // Categories are appended to the shared list and the adapter is told its whole data
            // set changed; the category section stays hidden when none arrive.
            if (response.result.categories != null && response.result.categories.size() > 0) {
                categoryArrayList.addAll(response.result.categories);
                categoryAdapter.notifyDataSetChanged();
                category_lay.setVisibility(View.VISIBLE);
            }

            // The first product page is requested only after the details were applied;
            // isFeedsFetchInProgress is still true from its initial value at this point.
            getAllProducts();
            // The description block appears only for a non-empty description, otherwise the whole
            // block is hidden.
            if (response.result != null && response.result.details != null && StringUtils.isValid(response.result.details.shopDescription)) {
                TextView des = (TextView) _dec_lay.findViewById(R.id._dec);
                Button viewMore = (Button) _dec_lay.findViewById(R.id.view_more);
                des.setText(response.result.details.shopDescription);
                _dec_lay.setVisibility(View.VISIBLE);
                viewMore.setVisibility(View.VISIBLE);
                // Runs on every global layout pass, not once, so the button's visibility and its
                // click handler are recomputed each time the tree lays out.
                des.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The button stays visible while the text held by the layout differs from
                        // the description, ignoring case, and becomes invisible when the two
                        // match.
                        if (!des.getLayout().getText().toString().equalsIgnoreCase(response.result.details.shopDescription)) {
                            viewMore.setVisibility(View.VISIBLE);
                        } else {
                            viewMore.setVisibility(View.INVISIBLE);
                        }
                        viewMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles between a five-line limit and no limit; the button label
                                // follows the state, and any limit other than 5 is treated as
                                // expanded.
                                if (des.getMaxLines() == 5) {
                                    des.setMaxLines(Integer.MAX_VALUE);
                                    String desText = des.getText().toString().trim();
                                    // The trimmed text is cleared and set again so the TextView
                                    // lays it out anew under the new line limit.
                                    des.setText("");
                                    des.setText(desText);
                                    viewMore.setText(ResourceManager.loadString(context, R.string.view_less));
                                } else {
                                    des.setMaxLines(5);
                                    String desText = des.getText().toString().trim();
                                    des.setText("");
                                    des.setText(desText);
                                    viewMore.setText(ResourceManager.loadString(context, R.string.view_more));
                                }
                            }
                        });
                    }
                });
            } else {
                _dec_lay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error while populating data", e);
        }

    }

    /**
     * Read only by the scroll listener to block paging; getAllProducts sets it and its callbacks
     * clear it.
     */
    private boolean isFeedsFetchInProgress = true;

    /**
     * Requests one page of this shop's products, sending total as the start offset and "10" as the
     * page size, e.g. after two full pages the offset is "20"; the progress bar is shown for the
     * request's duration.
     */
    private void getAllProducts() {
        isFeedsFetchInProgress = true;
        ServiceManager.INSTANCE.searchProducts(context, "", total + "", "10", "", shopId, "", "", new CallBack2<SearchResponse>() {
            @Override
            public void onLoadingStarted() {
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingEnd() {
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void fallingInUnknownException() {
                isFeedsFetchInProgress = false;
            }

            @Override
            public void networkConnectivityNotFound() {
                isFeedsFetchInProgress = false;
            }

            @Override
            public void onSuccess(SearchResponse response, String responseMessage) {
                populateAllProducts(response);
            }

            @Override
            public void onError(int statusCode, String responseMessage) {
                isFeedsFetchInProgress = false;
            }
        });
    }

    /**
     * Appends the page and sets total to the new product count, e.g. 10 products already shown
     * plus 10 received gives total 20 for the next request; a null response or result changes
     * nothing.
     */
    private void populateAllProducts(SearchResponse response) {
        if (response != null && response.result != null) {
            productListAdapter.addMoreProducts(response.result.products);
            product_lay.setVisibility(View.VISIBLE);
            total = productArrayList.size();
            isFeedsFetchInProgress = false;
        }
    }

    /**
     * Builds each carousel page on demand from the image name list; pages are plain views, so the
     * view itself serves as the page key.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<String> imageList;
        private Context context;

        public ImagePagerAdapter(Context context, List<String> images) {
            this.context = context;
            imageList = images;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with instantiateItem: the page object is the view that was added to the
            // container.
            container.removeView((View) object);
        }

        /**
         * Appends to the list shared with the fragment and notifies the pager so the new page
         * count takes effect.
         */
        protected void add(String image) {
            imageList.add(image);
            notifyDataSetChanged();
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null means the pager keeps no adapter state across save and restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page layout is inflated without attaching so the pager controls when it is
            // added.
            View itemView = LayoutInflater.from(context).inflate(R.layout.slide_image_lay, container, false);
            AppImageView169 prod_img = (AppImageView169) itemView.findViewById(R.id._image);
            // The image URL is the "dradato.image.url" system property, or the default shop base
            // when unset, followed by the trimmed file name, so " b.jpg" loads as "b.jpg"; loading
            // and failure both show the same placeholder.
            GlideApp.with(context).load(System.getProperty("dradato.image.url", "https://s3.ap-south-1.amazonaws.com/example-bucket/shop/") + (imageList.get(position)).trim()).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(prod_img);
            // Index 0 places the new page first among the container's children; the pager
            // positions pages itself, so the index does not change which image shows.
            container.addView(itemView, 0);
            return itemView;
        }
    }

    /**
     * Rebuilds the dot row with one dot per page, the first one in the selected color since the
     * pager starts on page 0.
     */
    private void addNavigationDotsToImageLayout(int dots) {
        try {
            dot_view.removeAllViews();
            for (int i = 0; i < dots; i++) {
                DotTextView textViewDots = new DotTextView(context);
                if (i == 0) {
                    textViewDots.setTextColor(context.getResources().getColor(R.color.slider_dot_selected));
                } else {
                    textViewDots.setTextColor(context.getResources().getColor(R.color.slider_dot_normal));
                }
                dot_view.addView(textViewDots);
            }
        } catch (Exception e) {
            // On any failure while building or recoloring, the dot row is hidden rather than shown
            // partly built.
            dot_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Colors only the dot at the given page index as selected and every other dot as normal; an
     * index past the last dot leaves all dots normal.
     */
    private void setSelectedNavigationDotsImageLayout(int position) {
        try {
            for (int i = 0; i < dot_view.getChildCount(); i++) {
                DotTextView textViewDots = (DotTextView) dot_view.getChildAt(i);
                if (i == position) {
                    textViewDots.setTextColor(context.getResources().getColor(R.color.slider_dot_selected));
                } else {
                    textViewDots.setTextColor(context.getResources().getColor(R.color.slider_dot_normal));
                }
            }
        } catch (Exception e) {
            dot_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Displays the shared category list as tiles with a name and an icon; getItemAtPosition gives
     * the click handler the same Category the tile shows.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<Category> categoryList;

        public CategoryAdapter(Context context, List<Category> categories) {
            this.context = context;
            categoryList = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(context).inflate(R.layout.category_tile, parent, false);
            return new Holder(inflatedView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Holder) holder).onBind(position, categoryList.get(position));
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        public Category getItemAtPosition(int position) {
            return categoryList.get(position);
        }

        class Holder extends RecyclerView.ViewHolder {
            private TextView c_title;
            private ImageView c_image;

            public Holder(View itemView) {
                super(itemView);
                c_title = (TextView) itemView.findViewById(R.id.c_title);
                c_image = (ImageView) itemView.findViewById(R.id.c_image);
            }

            /**
             * Binds only when the item really is a Category; any other object leaves the tile as
             * it was last bound.
             */
            void onBind(int position, Object item) {
                if(item instanceof Category){
                    Category category = (Category) item;
                    c_title.setText(category.categoryName);
                    GlideApp.with(context)
                            .asBitmap()
                            .load(category.iconImage)
                            .placeholder(R.mipmap.image_loading)
                            .error(R.mipmap.image_loading)
                            .into(c_image);
                }
            }
        }
    }

    /**
     * Displays the shared product list; addMoreProducts appends pages to it, and the wish list
     * methods keep each tile's heart checkbox in line with the server result.
     */
    class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<SearchProduct> productList;

        public ProductListAdapter(Context context, List<SearchProduct> products) {
            this.context = context;
            productList = products;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(context).inflate(R.layout.product_item_view_grid, parent, false);
            return new Holder(inflatedView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Holder) holder).onBind(position, productList.get(position));
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private ImageView prod_img;
            private ImageView prod_share;
            private TextView prod_title;
            private TextView prod_price;
            private CheckBox prod_fav;
            private AppCompatRatingBar rating_product;
            private TextView rating_count;

            public Holder(View itemView) {
                super(itemView);
                prod_img = (ImageView) itemView.findViewById(R.id.prod_img);
                prod_share = (ImageView) itemView.findViewById(R.id.prod_share);
                prod_title = (TextView) itemView.findViewById(R.id.prod_title);
                prod_price = (TextView) itemView.findViewById(R.id.prod_price);
                prod_fav = (CheckBox) itemView.findViewById(R.id.prod_fav);
                rating_product = (AppCompatRatingBar) itemView.findViewById(R.id.rating_product);
                rating_count = (TextView) itemView.findViewById(R.id.rating_count);
            }

            void onBind(int position, SearchProduct product) {
                // The rating bar is disabled so it only displays the value and ignores touches.
                rating_product.setEnabled(false);
                prod_title.setText(product.productName);
                prod_price.setText(ProductUtils.getPrice(product.productPrice, product.discountPrice, product.currency));
                // The checkbox reflects the locally stored wish set, not the server, each time a
                // row is bound or rebound.
                if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                    prod_fav.setChecked(true);
                } else {
                    prod_fav.setChecked(false);
                }
                // The stored wish set, not the checkbox state, picks the action; a CheckBox
                // toggles itself before this listener runs, so the request callbacks set the final
                // state.
                prod_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LocalPreferences.isPartOfWishSet(context, product.productId)) {
                            removeFromWishList(product.productId, shopId, prod_fav);
                        } else {
                            addToWishList(product.productId, shopId, product.productPrice, prod_fav);
                        }
                    }
                });
                // Tapping the image opens the product detail screen with the product, category and
                // shop ids taken from the product itself.
                prod_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProductDetailApp.class);
                        intent.putExtra("product_id", product.productId);
                        intent.putExtra("category_id", product.categoryId);
                        intent.putExtra("shop_id", product.shopId);
                        startActivity(intent);
                    }
                });
                // A rating that cannot be parsed, such as null or "abc", shows as 0; "4.5" shows
                // as 4.5 stars.
                try {
                    rating_product.setRating(Float.valueOf(product.rating));
                } catch (Exception e) {
                    rating_product.setRating(0f);
                }
                // A comment count of "12" shows as 12 followed by the ratings label; anything
                // unparsable falls back to 0.
                try {
                    rating_count.setText(Integer.valueOf(product.totalComment) + " " + ResourceManager.loadString(context, R.string.ratings));
                } catch (Exception e) {
                    rating_count.setText("0 " + ResourceManager.loadString(context, R.string.ratings));
                }
                // Uses the same system-property base as the carousel, but with the products folder
                // as the default.
                GlideApp.with(context)
                        .asBitmap()
                        .load(System.getProperty("dradato.image.url", "https://s3.ap-south-1.amazonaws.com/example-bucket/products/") + product.imageName)
                        .placeholder(R.mipmap.image_loading)
                        .error(R.mipmap.image_loading)
                        .into(prod_img);
            }
        }

        /**
         * Sends the add request for a product with a valid id; only success marks the checkbox and
         * records the id locally, and every failure path unchecks it again.
         */
        private void addToWishList(String productId, String shopId, String productPrice, final CheckBox prod_fav) {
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
                    prod_fav.setChecked(false);
                }

                @Override
                public void fallingInUnknownException() {
                    Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
                    prod_fav.setChecked(false);
                }

                @Override
                public void onSuccess(BaseResponse response, String responseMessage) {
                    prod_fav.setChecked(true);
                    LocalPreferences.addToWishList(context, productId);
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int statusCode, String errorRsponse) {
                    Toast.makeText(context, errorRsponse, Toast.LENGTH_SHORT).show();
                    prod_fav.setChecked(false);
                }
            });
        }

        /**
         * Mirror of addToWishList: success removes the id from the local set and unchecks the box,
         * while each failure re-checks it so the tile still shows the product as wished.
         */
        void removeFromWishList(String productId, String shopId, final CheckBox prod_fav) {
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
                public void fallingInUnknownException() {
                    prod_fav.setChecked(true);
                    Toast.makeText(context, "Server error, please try again", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void networkConnectivityNotFound() {
                    prod_fav.setChecked(true);
                    Toast.makeText(context, "No connectivity found", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(BaseResponse response, String responseMessage) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    LocalPreferences.removeFromWishSet(context, productId);
                    prod_fav.setChecked(false);
                }

                @Override
                public void onError(int statusCode, String errorRsponse) {
                    prod_fav.setChecked(true);
                    Toast.makeText(context, errorRsponse, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Appends to the fragment's product list, which is this adapter's list, and notifies only
         * the new range, e.g. 10 existing plus 10 new inserts positions 10 to 19.
         */
        public void addMoreProducts(List<SearchProduct> products) {
            int sizeInit = productArrayList.size();
            int sizeAdded = products.size();
            productArrayList.addAll(products);
            notifyItemRangeInserted(sizeInit, sizeAdded);
        }
    }

    private RecyclerView setUpNestedScrollRecyclerViewLinear(View root, int resId) {
        try {
            RecyclerView recyclerView = (RecyclerView) root.findViewById(resId);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            return recyclerView;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Gives the RecyclerView a grid layout with the given number of columns and stores that
     * manager in gridLayoutManager, so the last call wins; it returns null if the lookup or setup
     * throws.
     */
    private RecyclerView setUpNestedScrollRecyclerViewGrid(View root, int resId, int span) {
        try {
            RecyclerView recyclerView = (RecyclerView) root.findViewById(resId);
            gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), span);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Nested scrolling is turned off so the outer NestedScrollView does all scrolling,
            // which is why paging watches that view's scroll position.
            recyclerView.setNestedScrollingEnabled(false);
            return recyclerView;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Reads the cart count from local preferences, hides the badge at zero, writes the number and
     * shakes the cart icon; before the options menu exists the badge view is null and the
     * resulting exception is only logged.
     */
    public void updateCartItemCount() {
        try {
            int count = LocalPreferences.getCartItemCount(context);
            if (count == 0) {
                textCartItemCount.setVisibility(View.INVISIBLE);
            } else {
                textCartItemCount.setVisibility(View.VISIBLE);
            }
            textCartItemCount.setText(count + "");
            CartAnimationUtils.shakeCart(cartIconView);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * Wires the cart menu item's custom action view: it finds the badge and icon inside it and
     * fills the badge right away.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shop_detail_menu, menu);

        MenuItem cartItem = menu.findItem(R.id.nav__cart);
        View actionView = MenuItemCompat.getActionView(cartItem);
        textCartItemCount = (TextView) actionView.findViewById(R.id.cart_badge);
        cartIconView = (ImageView) actionView.findViewById(R.id.cart_icon_view);
        updateCartItemCount();
        // A custom action view does not route its clicks to onOptionsItemSelected, so this
        // listener forwards them by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(cartItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * For the cart item, an empty cart shows an alert instead of opening the cart screen; every
     * item is then passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav__cart) {
            if (LocalPreferences.getCartItemCount(context) > 0) {
                startActivity(new Intent(context, CartApp.class));
            } else {
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.cart_is_empty), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Unregisters the receiver from onCreate, using the same context it was registered with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(cartReceiver);
    }
}
