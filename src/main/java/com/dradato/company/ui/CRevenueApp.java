/*
 * Hosts CompanyRevenueScreen in the revenue_frame container under its TAG, with a titled action
 * bar whose up arrow behaves like back. AppController's current activity is set both on create and
 * on resume, so it points back here whenever this screen returns to the foreground.
 */
package com.dradato.company.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;

public class CRevenueApp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crevenue_app);
        AppController.setCurrentActivity(this);

        getSupportActionBar().setTitle(getString(R.string.company_rev_app));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // replace runs only on first creation; on recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.revenue_frame,
                    CompanyRevenueScreen.getInstance(), CompanyRevenueScreen.TAG).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item still goes to the superclass after onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
