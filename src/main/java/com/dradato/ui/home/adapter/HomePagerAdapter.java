/*
 * Supplies the three pages of a swipeable home pager: position 0 is the order screen, 1 the home
 * screen and 2 the notification screen, each taken from that screen's getInstance.
 */
package com.dradato.ui.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradato.ui.home.fragments.HomeScreen;
import com.dradato.ui.home.fragments.OrderScreen;
import com.dradato.ui.notification.NotificationScreen;

public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return OrderScreen.getInstance();
            case 1:
                return HomeScreen.getInstance();
            case 2:
                return NotificationScreen.getInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; a larger count would ask for a position that returns
        // null.
        return 3;
    }
}
