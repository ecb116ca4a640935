/*
 * Shows one shop's details in a hosted screen, titled with the name from the intent. The
 * deep_linking flag changes back and up: instead of returning to the previous screen, the app is
 * restarted at Splash in a new task.
 */
package com.dradato.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.splash.Splash;
import com.dradato.utils.StringUtils;

/**
 * Shows ShopDetailsScreen for the "shop_id" extra, titled with "shop_name" until the shop's own
 * name arrives. Opened from a link ("deep_linking"), back restarts the app at Splash.
 */
public class ShopDetailApp extends BaseActivity {
    private boolean isDeepLinking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_host);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Without a shop_id nothing is added, and the frame stays empty.
        if (bundle != null && bundle.containsKey("shop_id")) {
            String shopName = bundle.getString("shop_name");
            // Absent means an ordinary in-app open.
            isDeepLinking = bundle.getBoolean("deep_linking", false);
            if (StringUtils.isValid(shopName)) {
                setTitle(shopName);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_frame, ShopDetailsScreen.getInstance(this, bundle.getString("shop_id"), shopName),
                            ShopDetailsScreen.TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed, so the up arrow also follows the deep-link rule.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A deep link may have been the only screen in the task, so plain back would leave the
        // app; Splash is started in a cleared new task instead and this screen is finished.
        if (isDeepLinking) {
            Intent toStart = new Intent(this, Splash.class);
            toStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(toStart);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
