/*
 * Hosts the upcoming delivery fragment under the order-listing title with an up arrow. It keeps a
 * reference to the fragment it creates so that activity results are forwarded to it, and registers
 * itself with AppController as the current activity on creation and resume.
 */
package com.dradato.mcompany.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.utils.ResourceManager;

public class UpcomingDeliveryApp extends AppCompatActivity {
    private UpcomingDeliveryScreen upcomingDeliveryScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_delivery_app);

        AppController.setCurrentActivity(this);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.order_listing));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A new fragment replaces the frame on every onCreate, recreation included, and the field
        // keeps that instance for result forwarding.
        upcomingDeliveryScreen = UpcomingDeliveryScreen.getInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_frame, upcomingDeliveryScreen, UpcomingDeliveryScreen.TAG).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes straight to the fragment held in the field, the instance this activity
        // created in onCreate.
        upcomingDeliveryScreen.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }
}
