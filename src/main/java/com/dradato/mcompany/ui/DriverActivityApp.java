package com.dradato.mcompany.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.StringUtils;

/**
 * Hosts DriverActivityScreen for the "driver_id" extra, titled with the "driver_name" extra.
 */
public class DriverActivityApp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_host);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(DriverActivityScreen.DRIVER_ID)) {
            String driverName = bundle.getString(DriverActivityScreen.DRIVER_NAME);
            if (StringUtils.isValid(driverName)) {
                getSupportActionBar().setTitle(driverName);
            }
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.screen_frame, DriverActivityScreen.getInstance(bundle.getString(DriverActivityScreen.DRIVER_ID)),
                                DriverActivityScreen.TAG)
                        .commit();
            }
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
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
