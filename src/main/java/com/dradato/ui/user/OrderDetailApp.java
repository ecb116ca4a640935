/*
 * Hosts the order-detail screen. On creation it reads an order id from the launching intent,
 * places a UOrderDetScreen fragment built for that id into the screen_order_det container, and
 * records whether checkout opened the screen. Both onCreate and onResume register the activity
 * with AppController. Back, from the hardware key or the action bar's home arrow, either returns
 * normally or restarts UserHomeApp in a fresh task.
 */
package com.dradato.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;

public class OrderDetailApp extends BaseActivity {

    /**
     * Extras key under which callers pass the order id.
     */
    public static String ORDER_ID = "orderId";
    private boolean isFromCheckOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppController.setCurrentActivity(this);
        /* Get intent extras and attach fragment to it */
        Bundle extras = this.getIntent().getExtras();
        // Without this key no fragment is attached and the container stays empty.
        if (extras != null && extras.containsKey(ORDER_ID)) {
            String orderId = extras.getString(ORDER_ID);
            if (extras.containsKey("isFromCheckout")) {
                // Stays false when the launching intent omits the flag.
                isFromCheckOut = extras.getBoolean("isFromCheckout");
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.screen_order_det, UOrderDetScreen.getInstance(orderId));
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so that the checkout route applies to it as
        // well; super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(isFromCheckOut){
            Intent intent=new Intent(this,UserHomeApp.class);
            // NEW_TASK together with CLEAR_TASK discards the activities already in the task, so
            // pressing back from home cannot return to the checkout screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else{
            super.onBackPressed();
        }
    }
}
