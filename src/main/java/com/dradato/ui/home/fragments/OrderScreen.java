/*
 * Hosts a two-tab pager of sent and received order lists, each tab drawn with a custom view
 * holding a title and a count badge. onCreateView inflates the layout and wires pager, tabs and
 * badges in a fixed order, using the context stored by onAttach. The two child list screens
 * receive this instance through their getInstance methods and push the server's unseen counts into
 * the badges through setSentCount and setReceiveCount. The received list also reads its badge back
 * through getReceiveCount when it decrements it.
 */
package com.dradato.ui.home.fragments;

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
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderScreen extends Fragment {

    private final String TAG = OrderScreen.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Badge views inside the two custom tab views; they stay null until setupTabIcons runs, so the
     * count setters can only be called after onCreateView.
     */
    private TextView sentCount, receiveCount;

    /**
     * Set in onAttach and used for loading strings and inflating tab views during view setup.
     */
    private Context context;


    public static OrderScreen getInstance() {
        return new OrderScreen();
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
        View view = inflater.inflate(R.layout.order_screen, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {

        // The order matters: the adapter is set before setupWithViewPager so the tabs are built
        // from its two pages, and the tabs must exist before setupTabIcons calls getTabAt(0) and
        // getTabAt(1) and finds the badge views the count setters use.
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

        // Starting values: the sent badge is hidden and the received badge shows 5 until each
        // child list's first response replaces them with the server's unseen count.
        setSentCount(0);
        setReceiveCount(5);

    }

    /**
     * The badge text is the only place the count is kept, so it is parsed back from the view; text
     * "3" gives 3, and a parse failure is swallowed and yields 0.
     */
    public int getReceiveCount() {
        int receiveCount = 0;
        try {
            if (StringUtils.isValid(this.receiveCount.getText().toString())) {
                receiveCount = Integer.valueOf(this.receiveCount.getText().toString());
            }
        } catch (Exception e) {
        }
        return receiveCount;
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Insertion order fixes tab positions: sent at 0 and received at 1, the indexes
        // setupTabIcons fills.
        adapter.addFragment(SentOrderScreen.getInstance(OrderScreen.this), ResourceManager.loadString(context, R.string.send_order_text));
        adapter.addFragment(ReceiveOrderScreen.getInstance(OrderScreen.this), ResourceManager.loadString(context, R.string.receive_order_text));
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        String[] tabTit = new String[]{ResourceManager.loadString(context, R.string.send_order_text), ResourceManager.loadString(context, R.string.receive_order_text)};

        // Both tabs inflate the same layout; only the title text and which badge field is kept
        // differ.
        View tabOne = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        final TextView tv_titleOne = tabOne.findViewById(R.id.tv_title);
        sentCount = tabOne.findViewById(R.id.tv_count);
        tv_titleOne.setText(tabTit[0]);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        View tabTwo = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        final TextView tv_titleTwo = tabTwo.findViewById(R.id.tv_title);
        receiveCount = tabTwo.findViewById(R.id.tv_count);
        tv_titleTwo.setText(tabTit[1]);
        tabLayout.getTabAt(1).setCustomView(tabTwo);
    }

    /**
     * Zero or a negative count hides the badge but leaves its old text in place.
     */
    protected void setSentCount(int count) {
        if (count > 0) {
            sentCount.setText("" + count);
            sentCount.setVisibility(View.VISIBLE);
        } else {
            sentCount.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setSentCount, zero also clears the text, so a later getReceiveCount reads no number
     * and returns 0; for example, one unseen order clicked takes the badge from 1 to 0 and hides
     * it.
     */
    protected void setReceiveCount(int count) {
        if (count > 0) {
            receiveCount.setText("" + count);
            receiveCount.setVisibility(View.VISIBLE);
        } else {
            receiveCount.setText("");
            receiveCount.setVisibility(View.GONE);
        }
    }

    /**
     * Pages are kept in insertion order and getItem indexes that list directly, so a position must
     * be below the number of addFragment calls. Titles are stored alongside, but getItem and
     * getCount read only the fragment list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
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

    }
}
