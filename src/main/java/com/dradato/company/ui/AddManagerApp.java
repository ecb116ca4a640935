package com.dradato.company.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.response.company.ManagerListingResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;

/**
 * Hosts AddUpdateManagerScreen: adds a manager, or edits the one in the "data" extra when
 * "is_updating" is true. The screen finishes this activity after a successful save.
 */
public class AddManagerApp extends BaseActivity {

    private final String TAG = AddManagerApp.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manager_app);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(AddUpdateManagerScreen.IS_UPDATING)) {
            boolean isUpdating = bundle.getBoolean(AddUpdateManagerScreen.IS_UPDATING);
            getSupportActionBar().setTitle(isUpdating ? R.string.edit_manager_details : R.string.add_manager_details);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.screen_frame, AddUpdateManagerScreen.getInstance(isUpdating,
                                (ManagerListingResponse.Result) bundle.getSerializable(AddUpdateManagerScreen.DAO)),
                                AddUpdateManagerScreen.TAG)
                        .commit();
            }
        } else {
            AppLogger.e(TAG, "In-valid parameter to start activity");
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
