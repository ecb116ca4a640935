/*
 * Hosts the order list screen with a titled action bar and a working up arrow. It registers itself
 * with AppController on create and on every resume, and adds the screen only on a first start.
 */
package com.dradato.ui.user;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;

/**
 * Hosts MyOrderScreen. A "message" extra (set after a placed order) is read by the screen itself
 * from this activity's intent.
 */
public class MyOrderApp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_host);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setTitle(getString(R.string.my_order_txt));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a configuration change the fragment manager restores the screen on its own, so
        // adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_frame, MyOrderScreen.getInstance(), MyOrderScreen.TAG)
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
            // The up arrow is handled as back; the result of super is still returned, so the event
            // falls through to it as well.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
