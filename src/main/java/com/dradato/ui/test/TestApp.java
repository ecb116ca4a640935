/*
 * Shows the activity_test_app2 layout and does nothing else; base setup runs in super.onCreate
 * before the content view is set.
 */
package com.dradato.ui.test;

import android.os.Bundle;

import com.dradato.R;
import com.dradato.ui.base.BaseActivity;

public class TestApp extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_app2);

    }
}
