/*
 * Supplies the fragments for the driver home pager by position: position 0 gives a new home
 * fragment and position 1 a new order fragment.
 */
package com.dradato.ui.driver.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradato.ui.driver.home.fragments.DriverNotificationFragment;
import com.dradato.ui.driver.home.fragments.DriverOrderFragment;
import com.dradato.ui.driver.home.fragments.HomeFragment;

public class DriverPagerAdapter extends FragmentPagerAdapter {

    public DriverPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = HomeFragment.getInstance();
                break;
            case 1:
                fragment = DriverOrderFragment.getInstance();
                break;
            case 2:
                fragment = DriverNotificationFragment.getInstance();
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Only two pages are reported, so getItem is asked for positions 0 and 1 and case 2 is
        // never reached.
        return 2;
    }


}
