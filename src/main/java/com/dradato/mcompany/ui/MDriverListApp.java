/*
 * Hosts the driver listing fragment, either as a plain list or in selection mode. Selection mode
 * and the order data come from the "isSelection" and "DAO" intent extras, and selection mode stays
 * on only when "DAO" is also present, in which case the title changes to the select-driver text.
 * The fragment is created with both values on first creation only, and the up arrow acts as back.
 */
package com.dradato.mcompany.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.ResourceManager;

public class MDriverListApp extends BaseActivity {
    private DriverOrderResponse.Result result;
    private boolean isSelectionMode;

    /**
     * Selection mode starts off and is turned on only through the intent extras.
     */
    public MDriverListApp() {
        isSelectionMode = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_list_app);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setTitle(getString(R.string.title_driver_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isSelection")) {
            isSelectionMode = getIntent().getExtras().getBoolean("isSelection");
        }
        // Without a "DAO" extra selection mode is forced off: e.g. "isSelection" true with no
        // "DAO" gives the plain list with the driver-list title and a null result passed to the
        // fragment.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("DAO")) {
            result = (DriverOrderResponse.Result) getIntent().getExtras().getSerializable("DAO");
        } else {
            isSelectionMode = false;
        }

        if (isSelectionMode) {
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.select_driver));
        }

        // Only on first creation; after a recreation the fragment manager restores the existing
        // listing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.screen_frame, DriverListingScreen.getInstance(isSelectionMode, result), DriverListingScreen.TAG).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow behaves the same as the back button.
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
}
