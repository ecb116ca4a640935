/*
 * Hosts DeliveryAddressScreen in view or select mode. The mode is read from the MODE extra and
 * defaults to MODE_VIEW when the extras or the key are missing. The fragment is looked up by tag
 * first, so after the activity is re-created the restored fragment is reused and not added again.
 * Results of activities started here are forwarded to that fragment, and the home button acts like
 * back.
 */
package com.dradato.ui.seller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.ResourceManager;

/**
 * To manage the Delivery Address
 */
public class ManageAddressApp extends BaseActivity {

    public static final String TAG = ManageAddressApp.class.getSimpleName();

    private DeliveryAddressScreen deliveryAddressScreen;

    /**
     * Key for the mode extra. Callers put MODE_VIEW or MODE_SELECT under it, and the fragment
     * stores it under the same key in its arguments.
     */
    public static final String MODE = "Type";
    public static final String MODE_VIEW = "VIEW";
    /**
     * In this mode the fragment returns the tapped address as the result and closes this activity.
     */
    public static final String MODE_SELECT = "SELECT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_address_app);

        // Registered as current activity both here and in onResume.
        AppController.setCurrentActivity(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.manage_address));

        deliveryAddressScreen = (DeliveryAddressScreen) getSupportFragmentManager().findFragmentByTag(DeliveryAddressScreen.TAG);
        // Each branch below sets deliveryAddressScreen, so it is never null once onCreate has
        // finished.
        if (deliveryAddressScreen == null) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(MODE)) {
                // The fragment is added only when none is already present.
                deliveryAddressScreen = DeliveryAddressScreen.getInstance(extras.getString(MODE));
                getSupportFragmentManager().beginTransaction().add(R.id.screen_frame_address, deliveryAddressScreen, DeliveryAddressScreen.TAG).commit();
            } else {
                deliveryAddressScreen = DeliveryAddressScreen.getInstance(MODE_VIEW);
                getSupportFragmentManager().beginTransaction().add(R.id.screen_frame_address, deliveryAddressScreen, DeliveryAddressScreen.TAG).commit();
            }
        } else {
            deliveryAddressScreen = DeliveryAddressScreen.getInstance(MODE_VIEW);
            getSupportFragmentManager().beginTransaction().add(R.id.screen_frame_address, deliveryAddressScreen, DeliveryAddressScreen.TAG).commit();
        }
        }

    }

    /**
     * To navigate back using the home button
     *
     * @param item MenuItem
     * @return true/false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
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
        // Each result is given to the fragment, which acts only on request code 1 with RESULT_OK.
        // super then runs the normal dispatch as well.
        deliveryAddressScreen.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


}
