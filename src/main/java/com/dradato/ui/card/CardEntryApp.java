/*
 * Activity that hosts the card list: it registers itself as the current activity on create and on
 * every resume and places CardScreen in its container. AddCardDialog casts its context to this
 * class to return a card as the result.
 */
package com.dradato.ui.card;

import android.os.Bundle;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;

public class CardEntryApp extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that BaseActivity applies the saved language and analytics
        // before the layout is inflated.
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_card_entry_app);
        AppController.setCurrentActivity (this);
        getSupportActionBar ().setTitle (getString (R.string.select_card));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportFragmentManager ().beginTransaction ().replace (R.id.card_entry_screen, CardScreen.getInstance (), CardScreen.TAG).commit ();
    }

    @Override
    protected void onResume() {
        super.onResume ();
        AppController.setCurrentActivity (this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back button.
        if (item.getItemId () == android.R.id.home)
            onBackPressed ();
        return super.onOptionsItemSelected (item);
    }
}
