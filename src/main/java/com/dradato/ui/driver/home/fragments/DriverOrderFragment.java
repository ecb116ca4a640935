/*
 * Builds the driver's orders screen: a ViewPager with two child screens, upcoming and delivered,
 * linked to a TabLayout whose tabs use a custom view with a title and a count badge. onAttach must
 * run first because the stored context is used to load strings and inflate the tab views.
 * setUpView sets the pager adapter before linking the tabs and then replaces each tab's view.
 * setUpcomingCount and setOrderCount update the badges afterwards.
 */
package com.dradato.ui.driver.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class DriverOrderFragment extends Fragment {

    private final String TAG = DriverOrderFragment.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;
    private TextView upcomingCount;
    private TextView orderCount;

    public static DriverOrderFragment getInstance() {
        return (new DriverOrderFragment());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.driver_order_screen, container, false);
        setUpView(rootView);
        return rootView;
    }

    private void setUpView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.driver_order_pager);
        // The adapter must be set before setupWithViewPager, which creates one tab per page from
        // it. setupTabIcons then expects tabs 0 and 1 to exist.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.driver_tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(DriverUpcomingScreen.getInstance(this), ResourceManager.loadString(context, R.string.driver_upcoming_order_text));
        adapter.addFragment(DriverOrderScreen.getInstance(this), ResourceManager.loadString(context, R.string.driver_delivered_order_text));
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {

        String[] tabTitle = new String[2];
        tabTitle[0] = ResourceManager.loadString(context, R.string.driver_upcoming_order_text);
        tabTitle[1] = ResourceManager.loadString(context, R.string.my_order_txt);

        //for first tab
        View inflateView = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView tv_title = (TextView) inflateView.findViewById(R.id.tv_title);
        // The count view is kept in a field so that setUpcomingCount can change it later.
        upcomingCount = (TextView) inflateView.findViewById(R.id.tv_count);
        tv_title.setText(tabTitle[0]);
        // The custom view replaces the default tab content, so this title is what the tab shows,
        // not the adapter's page title. Tab 1 therefore shows my_order_txt.
        tabLayout.getTabAt(0).setCustomView(inflateView);

        //for 2nd tab
        View inflateView1 = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView tv_title1 = (TextView) inflateView1.findViewById(R.id.tv_title);
        orderCount = (TextView) inflateView1.findViewById(R.id.tv_count);
        tv_title1.setText(tabTitle[1]);
        tabLayout.getTabAt(1).setCustomView(inflateView1);
    }


    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists run in parallel: the title at index i belongs to the fragment at index i.
         * Only addFragment adds to them, and it always adds to both, so they stay in step.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Needs setupTabIcons to have run first, since that is where upcomingCount is set. A count of
     * 3 shows "3"; a zero or negative count hides the badge.
     */
    protected void setUpcomingCount(int count) {
        if (count > 0) {
            upcomingCount.setText("" + count);
            upcomingCount.setVisibility(View.VISIBLE);
        } else {
            upcomingCount.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the same badge rule to the second tab. Any exception, for example from orderCount
     * not yet being set, is caught and dropped.
     */
    protected void setOrderCount(int count) {
        try {
            if (count > 0) {
                orderCount.setText("" + count);
                orderCount.setVisibility(View.VISIBLE);
            } else {
                orderCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
