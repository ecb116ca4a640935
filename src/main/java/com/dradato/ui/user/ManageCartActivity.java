/*
 * Hosts ManageCartFragment in the screen_frame_cart container, with an up button that acts as
 * back. It registers itself with AppController as the current activity on create and again on
 * every resume, and passes each activity result on to the fragment.
 */
package com.dradato.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;

public class ManageCartActivity extends BaseActivity {

    private ManageCartFragment cartScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_cart);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setTitle(getString(R.string.manage_card));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager has restored the fragment, so it is looked up by
        // tag; adding a new one would stack a second copy in the container.
        if (savedInstanceState != null) {
            cartScreen = (ManageCartFragment) getSupportFragmentManager().findFragmentByTag(ManageCartFragment.TAG);
        }
        if (cartScreen == null) {
            cartScreen = ManageCartFragment.getInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.screen_frame_cart, cartScreen, ManageCartFragment.TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment explicitly before the activity's default handling.
        cartScreen.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
