/*
 * Sets up the seller order detail activity: it registers itself with AppController, shows a titled
 * action bar with an up arrow, then picks a SOrderDetailScreen factory from the launch extras and
 * places that screen in the host frame.
 */
package com.dradato.ui.seller;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;

/**
 * Hosts SOrderDetailScreen for one seller order: the whole order row from the order list ("DAO"
 * extra) or only its id from a notification ("orderId" extra).
 */
public class SellerOrderDetailApp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_host);
        // Registered here and again in onResume, so AppController points back at this activity
        // after another one has been in front.
        AppController.setCurrentActivity(this);
        getSupportActionBar().setTitle(getString(R.string.seller_order_detail_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        SOrderDetailScreen screen = null;
        // The row extra is checked first, so when both extras are present the full row wins;
        // instanceof is false on a missing extra, which lets the code fall through to the id
        // check.
        if (bundle != null && bundle.getSerializable("DAO") instanceof SellerOrder) {
            screen = SOrderDetailScreen.getInstance((SellerOrder) bundle.getSerializable("DAO"));
        } else if (bundle != null && bundle.containsKey("orderId")) {
            screen = SOrderDetailScreen.getInstance(bundle.getString("orderId"));
        }
        // With neither extra no screen is added and the frame stays empty.
        if (screen != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_frame, screen, SOrderDetailScreen.TAG)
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
            // The up arrow acts like back, and the item is still passed to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
