/*
 * Hosts the wish list screen under a titled action bar with an up arrow, registering with
 * AppController on create and on each resume.
 */
package com.dradato.ui.user;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;

/**
 * Hosts WishListScreen, the signed-in buyer's wish list.
 */
public class WishListApp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_host);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setTitle(getString(R.string.my_wish_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped on recreation, since the fragment manager restores the screen itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_frame, WishListScreen.getInstance(), WishListScreen.TAG)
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
            // Up behaves as back, then the item still reaches super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
