/*
 * Hosts the two-step order flow in a non-dimming overlay. RideScreen is shown first, and
 * RideScreen2 replaces it with a back-stack entry so Back returns to the first step. closeScreen
 * broadcasts a reset to the home screen before finishing.
 */
package com.dradato.ui.ride;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.home.fragments.HomeScreen;

public class RideDialogApp extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(R.color.white_50);
        setContentView(R.layout.activity_ride_dialog_app);
        // A tap outside the window leaves the flow open instead of finishing the activity.
        setFinishOnTouchOutside(false);
        openRideScreen();
    }

    protected void openRideScreen() {
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_ride,
                RideScreen.getInstance()).commit();
    }

    protected void openRideMobileScreen(Bundle data) {
        getSupportFragmentManager().beginTransaction().addToBackStack(RideScreen2.TAG).replace(R.id.screen_ride,
                RideScreen2.getInstance(data)).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    protected void closeScreen() {
        Intent homeIntent = new Intent(HomeScreen.TAG);
        // The reset broadcast goes out before finish, while this activity still provides the
        // context for LocalBroadcastManager.
        homeIntent.putExtra("action", "reset");
        LocalBroadcastManager.getInstance(this).sendBroadcast(homeIntent);
        finish();
    }
}
