/*
 * Hosts the seller registration screen: on creation it shows SellerRegistrationScreen in
 * screen_frame under an up-enabled action bar titled from resources. It also registers itself with
 * AppController on each resume and passes activity results to that fragment.
 */
package com.dradato.ui.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.ResourceManager;

public class SellerRegistrationApp extends BaseActivity {
   private SellerRegistrationScreen sellerRegistrationScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.register_as_seller));
        sellerRegistrationScreen = SellerRegistrationScreen.getInstance();
        // Runs on every onCreate, including recreation, so the field always refers to the fragment
        // placed by this activity instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_frame, sellerRegistrationScreen, SellerRegistrationScreen.TAG).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The action-bar up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so AppController refers to this activity whenever it comes back to
        // the foreground.
        AppController.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes each result on to the fragment explicitly, before the default handling, so the
        // fragment's own onActivityResult sees it.
        sellerRegistrationScreen.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
