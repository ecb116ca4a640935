/*
 * Pages through the shops of one product type and opens a shop's details when its row is tapped.
 * onCreate loads offset 0, and each later page is requested from the scroll listener with the
 * count of rows already loaded as its offset. Each successful answer appends to the shared shops
 * list, which the adapter reads directly, and then toggles the empty-state text. Tapping a row
 * passes that shop's id and name to ShopDetailApp.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.AllShopsResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.utils.EndlessScrollListener;
import com.dradato.ui.utils.RecyclerItemClickListener;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all shops of the "productType" extra ("view all" on a home shop section), LIMIT per page.
 * A tap opens the shop.
 */
public class ShopApp extends BaseActivity {

    /**
     * Page size sent with every request, as a string.
     */
    private static final int LIMIT = 10;
    /**
     * The same list object is handed to the adapter, so rows added here are what the adapter
     * binds; changes must be followed by a notify call.
     */
    private final ArrayList<Shop> shops = new ArrayList<>();
    private ShopAdapter adapter;
    /**
     * Stays empty when the intent carries no productType, and that empty value is then sent as the
     * filter.
     */
    private String productType = "";
    /**
     * Shown instead of shop_list when no shop has been loaded.
     */
    private View no_c_text;
    private RecyclerView shop_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_screen);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("productType") != null) {
            productType = getIntent().getExtras().getString("productType");
        }
        // The title is changed only for a valid type; otherwise the default activity title stays.
        if (StringUtils.isValid(productType)) {
            getSupportActionBar().setTitle(productType);
        }

        no_c_text = findViewById(R.id.no_c_text);
        shop_list = (RecyclerView) findViewById(R.id.search_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        shop_list.setLayoutManager(layoutManager);
        adapter = new ShopAdapter(this, shops);
        shop_list.setAdapter(adapter);
        shop_list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The offset is the number of rows already loaded: with 10 rows the request asks
                // for rows 10 to 19. Zero rows means the first page has not arrived yet, so
                // nothing is asked.
                int totalItems = getTotalItemCount();
                if (totalItems > 0) {
                    getShops(totalItems);
                }
            }
        });
        shop_list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions come from the adapter, which reads this same list, so they index it
                // directly.
                Shop shop = shops.get(position);
                Intent intent = new Intent(ShopApp.this, ShopDetailApp.class);
                intent.putExtra("shop_id", shop.shopId);
                intent.putExtra("shop_name", shop.shopName);
                startActivity(intent);
            }
        }));
        // The first page is loaded here; the scroll listener starts out waiting for it.
        getShops(0);
    }

    private void getShops(final int offset) {
        // getAllShops takes offset, limit, productType and search text in that order.
        ServiceManager.INSTANCE.getAllShops(this, offset + "", LIMIT + "", productType, "", new CallBack2<AllShopsResponse>() {
            @Override
            public void onLoadingStarted() {
                // Only the first page blocks the screen with a progress dialog; later pages load
                // quietly while the user scrolls.
                if (offset == 0) {
                    DialogUtils.showApiProgress(ResourceManager.loadString(ShopApp.this, R.string.loading_message));
                }
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(AllShopsResponse response, String message) {
                // A null or empty page adds nothing, which is how the last page ends the paging.
                if (response.result != null && !response.result.isEmpty()) {
                    // Rows are appended, so the inserted range begins at the old size: 10 rows
                    // plus a page of 10 notifies positions 10 to 19.
                    int start = shops.size();
                    shops.addAll(response.result);
                    adapter.notifyItemRangeInserted(start, response.result.size());
                }
                // The visibility toggle runs on every success, so an empty first page shows the
                // no-content text.
                boolean empty = shops.isEmpty();
                no_c_text.setVisibility(empty ? View.VISIBLE : View.GONE);
                shop_list.setVisibility(empty ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shop rows in the shop_v_list_tile used by the shop search.
     */
    static class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.Holder> {

        /**
         * Used both to inflate rows and as Glide's context.
         */
        private final Context context;
        /**
         * Not a copy: this is the activity's own list.
         */
        private final List<Shop> shops;

        ShopAdapter(Context context, List<Shop> shops) {
            this.context = context;
            this.shops = shops;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.shop_v_list_tile, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Shop shop = shops.get(position);
            holder.shop_name.setText(shop.shopName);
            holder.shop_desc.setText(shop.description);
            // The description row is hidden when there is no valid text, so the name stands alone.
            holder.shop_desc.setVisibility(StringUtils.isValid(shop.description) ? View.VISIBLE : View.GONE);
            // The image URL is a base read from the system property dradato.image.url, or the
            // built-in base when it is unset, with the shop's imageName appended; the loading
            // image stands in while loading and on failure.
            GlideApp.with(context).asBitmap()
                    .load(System.getProperty("dradato.image.url", "https://cdn.example/store-assets/shop/") + shop.imageName)
                    .placeholder(R.mipmap.image_loading)
                    .error(R.mipmap.image_loading)
                    .into(holder._shop_img);
        }

        @Override
        public int getItemCount() {
            return shops.size();
        }

        /**
         * Looks up the three row views once, so binding does no findViewById.
         */
        static class Holder extends RecyclerView.ViewHolder {
            private final ImageView _shop_img;
            private final TextView shop_name, shop_desc;

            Holder(View v) {
                super(v);
                _shop_img = (ImageView) v.findViewById(R.id._shop_img);
                shop_name = (TextView) v.findViewById(R.id.shop_name);
                shop_desc = (TextView) v.findViewById(R.id.shop_desc);
            }
        }
    }
}
