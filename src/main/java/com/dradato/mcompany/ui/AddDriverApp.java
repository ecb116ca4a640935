/*
 * Hosts AddUpdateDriverScreen for adding or editing a driver. The mode flag and driver record come
 * from intent extras under the fragment's own keys and are handed to the fragment; the action bar
 * title is set to match. The fragment asks for permission and starts the crop screen through this
 * activity, so the matching results arrive here and are passed back to the fragment.
 */
package com.dradato.mcompany.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.response.mcompany.DriverListingResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;

public class AddDriverApp extends BaseActivity {

    private final String TAG = AddDriverApp.class.getSimpleName();

    private AddUpdateDriverScreen addUpdateDriverScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_manager_app);
        AppController.setCurrentActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Both extras must be present; otherwise no fragment is added and addUpdateDriverScreen
        // stays null.
        if (bundle != null && bundle.containsKey(AddUpdateDriverScreen.IS_UPDATING) && bundle.containsKey(AddUpdateDriverScreen.DAO)) {
            boolean isUpdating = bundle.getBoolean(AddUpdateDriverScreen.IS_UPDATING);
            addUpdateDriverScreen = AddUpdateDriverScreen.getInstance(bundle.getBoolean(AddUpdateDriverScreen.IS_UPDATING)
                    , (DriverListingResponse.Result) bundle.getSerializable(AddUpdateDriverScreen.DAO));
            // Added under the fragment's TAG in R.id.screen_frame; replace keeps a single form in
            // that container.
            getSupportFragmentManager().beginTransaction().replace(R.id.screen_frame, addUpdateDriverScreen, AddUpdateDriverScreen.TAG).commit();
            if(isUpdating){
                getSupportActionBar().setTitle("Edit Driver Details");
            }else {
                getSupportActionBar().setTitle(R.string.add_driver_details);
            }
        } else {
            AppLogger.e(TAG, "In-valid parameter to start activity");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty.
            case 1002: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addUpdateDriverScreen.showImgeSelectorPopup();
                } else {
                    Toast.makeText(AddDriverApp.this, "You have denied the permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, because the crop screen is started with this activity as host and its
        // result lands here; the fragment filters by request code.
        addUpdateDriverScreen.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back button and closes the form without saving.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
