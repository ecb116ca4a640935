/*
 * A fragment with no view or behaviour of its own; getInstance returns a new instance on each
 * call.
 */
package com.dradato.ui.driver.home.fragments;

import android.support.v4.app.Fragment;

public class DriverNotificationFragment extends Fragment{

    private final String TAG = DriverNotificationFragment.class.getSimpleName();

    public static DriverNotificationFragment getInstance() {
        return (new DriverNotificationFragment());
    }
}
