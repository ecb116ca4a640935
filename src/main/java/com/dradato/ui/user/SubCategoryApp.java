/*
 * Shows one parent category's subcategories as a three-column grid and that category's products as
 * a two-column list that loads in pages of ten as the user scrolls. The parent Category arrives as
 * a Serializable Intent extra. It supplies the toolbar title, the subcategory tiles and the id
 * used for product requests. getData fetches one page starting at offset total, and populateData
 * appends it to homeProducts and advances total. The loading flag, set in getData and cleared in
 * onLoadingEnd, keeps the scroll listener from starting a second request while one is running.
 * Tapping the main category or a tile opens ProductApp, and tapping a product image opens
 * ProductDetailApp.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.ShopHomeResponseNew;
import com.dradato.networking.response.SubCategoryResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryApp extends BaseActivity {

    /**
     * Intent extra key under which the caller must put a Serializable Category; without it no
     * subcategories or products are shown.
     */
    public static final String PARENT_CATEGORY = "parent";
    private ArrayList<Category> dataList;
    private Context context;
    private ProgressBar progress_bar;
    /**
     * Backing list for ProductAdapter, which reads it directly; it is cleared only when a first
     * page (offset 0) succeeds.
     */
    private ArrayList<ShopHomeResponseNew.Result.HomeProducts> homeProducts = new ArrayList<>();
    private ProductAdapter productAdapter;
    private Category category = null;
    /**
     * Number of products received so far, sent as the start offset of the next request; it grows
     * only in populateData.
     */
    private int total = 0;
    /**
     * True from the start of getData until onLoadingEnd; the scroll listener skips requests while
     * it is set.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_sub_category_app);

        progress_bar = findViewById(R.id.progress_bar);
        TextView _toolbar_title = findViewById(R.id._toolbar_title);
        findViewById(R.id.back_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dataList = new ArrayList<>();
        RecyclerView sub_category_list = findViewById(R.id.sub_category_list);
        sub_category_list.setLayoutManager(new GridLayoutManager(sub_category_list.getContext(), 3));
        final SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(this, dataList);
        sub_category_list.setAdapter(subCategoryAdapter);
        // Any exception here is swallowed. If the extras are missing, category stays null and no
        // products are requested. If only subCategoryList is null, the title is already set and
        // products still load.
        try {

            category = (Category) getIntent().getExtras().getSerializable(PARENT_CATEGORY);
            findViewById(R.id.main_cat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the category field at click time, so it uses the category parsed
                    // below.
                    Intent intent = new Intent(SubCategoryApp.this, ProductApp.class);
                    intent.putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.CATEGORY);
                    intent.putExtra(ProductApp.CATEGORY_ID, category.categoryId);
                    intent.putExtra(ProductApp.CATEGORY_NAME, category.categoryName);
                    startActivity(intent);
                }
            });

            List<Category> subCategoryList = category.subCategoryList;

            _toolbar_title.setText(category.categoryName);
            dataList.addAll(subCategoryList);
            subCategoryAdapter.notifyDataSetChanged();

        } catch (Exception ignore) {
        }

        // product list

        RecyclerView sub_category_product_list = findViewById(R.id.sub_category_product_list);
        sub_category_product_list.setLayoutManager(new GridLayoutManager(this, 2));
        productAdapter = new ProductAdapter();
        sub_category_product_list.setAdapter(productAdapter);
        // Requests the first page with offset 0, which shows the full-screen progress dialog
        // instead of the inline bar.
        if (category != null)
            getData(total, category.categoryId);

        final NestedScrollView nestedScrollView = findViewById(R.id.nested_scrollview);
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The last child of the scroll view holds the content, so its bottom edge marks
                // the end of the scrollable area.
                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
                // Distance from the visible bottom to the content's bottom. For example, a child
                // bottom of 2400, a view height of 1800 and scrollY 600 give 0, which loads the
                // next page.
                int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));
                if (diff == 0) {
                    if (category != null && !loading)
                        getData(total, category.categoryId);
                }
            }
        });

    }

    /**
     * The parameter shadows the field. Each callback sees the offset this request was made with,
     * so total == 0 marks the first page even after populateData changes the field.
     */
    private void getData(final int total, String categoryId) {
        loading = true;
        // Offset and page size are passed as strings, and each request asks for at most 10
        // products.
        ServiceManager.INSTANCE.getSubCategoryProducts(context, categoryId, total + "", "10", new CallBack2<SubCategoryResponse>() {
            @Override
            public void onLoadingStarted() {
                // The first page blocks with a dialog, while later pages show only the small
                // progress bar under the list.
                if (total == 0) {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                } else {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingEnd() {
                loading = false;
                DialogUtils.hideApiProgress();
                progress_bar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(SubCategoryResponse response, String message) {
                progress_bar.setVisibility(View.GONE);
                if (total == 0) {
                    // Clearing on the first page makes a fresh load replace the list instead of
                    // appending duplicates.
                    homeProducts.clear();
                }
                populateData(response);
            }

            @Override
            public void onError(int status, String message) {
                progress_bar.setVisibility(View.GONE);
                // Only a failed first page shows the retry error. A later page that fails only
                // hides the bar, and because total is unchanged the next scroll to the bottom asks
                // for the same offset again.
                if (total == 0 && context != null) {
                    DialogUtils.showError(context, getString(R.string.server_error_occurred_ntap_to_retry));
                }
            }

            @Override
            public void networkConnectivityNotFound() {
            }

            @Override
            public void fallingInUnknownException() {
            }
        });
    }

    /**
     * Appends and advances the offset by the products received only when the response carries a
     * product list. Otherwise total is unchanged and the next request repeats the same value.
     */
    private void populateData(SubCategoryResponse response) {
        if (response != null && response.getResult() != null && response.getResult().getProducts() != null) {
            homeProducts.addAll(response.getResult().getProducts());
            total += response.getResult().getProducts().size();
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the same list object as the activity's dataList, so the addAll in onCreate followed by
     * notifyDataSetChanged makes the tiles appear.
     */
    class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Category> dataList;
        private Context context;

        public SubCategoryAdapter(Context context, ArrayList<Category> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater from = LayoutInflater.from(context);
            View view = from.inflate(R.layout.sub_category_tile, null);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Holder) holder).onBind(position, dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            private View sub_cat_lay;
            private ImageView sub_cat_icon;
            private TextView sub_cat_name;

            public Holder(View itemView) {
                super(itemView);
                sub_cat_lay = itemView.findViewById(R.id.sub_cat_lay);
                sub_cat_icon = itemView.findViewById(R.id.sub_c_image);
                sub_cat_name = itemView.findViewById(R.id.sub_c_title);
            }

            /**
             * Loads the icon as a bitmap and shows the loading image both while it loads and if it
             * fails.
             */
            void onBind(final int position, final Category data) {
                GlideApp.with(context)
                        .asBitmap()
                        .load(data.iconImage)
                        .placeholder(R.mipmap.image_loading)
                        .error(R.mipmap.image_loading)
                        .into(sub_cat_icon);
                sub_cat_name.setText(data.categoryName);
                sub_cat_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem(data);
                    }
                });
            }

            /**
             * Opens the same category listing as the main-category button, but for the tapped
             * subcategory's id and name.
             */
            private void onClickItem(final Category data) {
                Intent intent = new Intent(context, ProductApp.class);
                intent.putExtra(ProductApp.TYPE_OF_LISTING, ProductApp.CATEGORY);
                intent.putExtra(ProductApp.CATEGORY_ID, data.categoryId);
                intent.putExtra(ProductApp.CATEGORY_NAME, data.categoryName);
                context.startActivity(intent);
            }

        }
    }

    /**
     * Has no list of its own. Count and items come from the activity's homeProducts, so callers
     * must call notifyDataSetChanged after changing that list.
     */
    class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product,
                    parent, false);
            return new ProductHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ProductHolder) holder).bind(homeProducts.get(position));
        }

        @Override
        public int getItemCount() {
            return homeProducts.size();
        }


        class ProductHolder extends RecyclerView.ViewHolder {

            private ImageView image;
            private TextView title, price;

            ProductHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                title = itemView.findViewById(R.id.title);
                price = itemView.findViewById(R.id.price);
            }

            /**
             * Does nothing for a null entry. Images load through the activity's context field.
             */
            private void bind(final ShopHomeResponseNew.Result.HomeProducts homeProduct) {
                if (homeProduct != null) {
                    GlideApp.with(context).load(homeProduct.getImage()).placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(image);
                    title.setText(homeProduct.getName());
                    // Joins price and currency with a space, so price 25 and currency "USD" show
                    // as "25 USD".
                    price.setText(homeProduct.getPrice() + " " + homeProduct.getCurrency());
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, ProductDetailApp.class);
                            // The detail screen receives the product's link value under the
                            // "product_id" key.
                            intent.putExtra("product_id", homeProduct.getLink());
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

}
