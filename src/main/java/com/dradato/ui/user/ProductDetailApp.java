/*
 * Shows the detail screen for the product id from the launch extras and keeps the category and
 * shop ids so tags reported by that fragment open SearchApp with them. A tag is posted after 100
 * ms, and a newer tag cancels the previous one. When the launch was flagged as a deep link, back
 * restarts the app at Splash in a fresh task instead of returning.
 */
package com.dradato.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.splash.Splash;
import com.dradato.utils.StringUtils;

public class ProductDetailApp extends BaseActivity implements ProductDetailScreen.ActionProductDetailsScreen {
    public static final String PRODUCT_ID = "product_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String SHOP_ID = "shop_id";
    private TagSearchTask tagSearchTask;
    private final Handler searchHandler = new Handler();
    private String categoryId;
    private String shopId;
    /**
     * Set from the "deep_linking" extra; decides whether back goes to Splash.
     */
    private boolean isDeepLinking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Without a PRODUCT_ID extra no fragment is added and the ids stay null.
        if (bundle != null && bundle.containsKey(PRODUCT_ID)) {
            String id = bundle.getString(PRODUCT_ID);
            categoryId = bundle.getString(CATEGORY_ID);
            shopId = bundle.getString(SHOP_ID);
            isDeepLinking = bundle.getBoolean("deep_linking", false);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_prod_det, ProductDetailScreen.getInstance(id, this)
                            , ProductDetailScreen.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isDeepLinking) {
            openSplash();
        } else {
            super.onBackPressed();
        }
    }

    private void openSplash() {
        Intent toStart = new Intent(this, Splash.class);
        // NEW_TASK together with CLEAR_TASK drops the existing task so Splash starts as its only
        // activity, and finish closes this screen.
        toStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(toStart);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending tag launches are dropped so none fires after destroy.
        searchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTagSelected(String tag) {
        if (StringUtils.isValid(tag)) {
            // Cancels an unfired earlier tag so that only the latest one opens SearchApp.
            if (tagSearchTask != null) {
                searchHandler.removeCallbacks(tagSearchTask);
            }
            tagSearchTask = new TagSearchTask(tag);
            searchHandler.postDelayed(tagSearchTask, 100);
        }
    }

    /**
     * Opens SearchApp for the captured tag; unlike ProductApp, there is no search box to clear.
     */
    class TagSearchTask implements Runnable {
        private String tag;

        TagSearchTask(String tag) {
            this.tag = tag;
        }

        @Override
        public void run() {
            //move to search activity
            Intent tosearchapp = new Intent(ProductDetailApp.this, SearchApp.class);
            tosearchapp.putExtra("ss", tag);
            tosearchapp.putExtra("1", categoryId);
            tosearchapp.putExtra("2", shopId);
            startActivity(tosearchapp);
        }
    }
}
