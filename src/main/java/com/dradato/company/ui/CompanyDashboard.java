/*
 * A fragment that fetches company dashboard figures from ServiceManager.companyDashboard and shows
 * four counters, substituting "0" or "0 / 0" for missing values. The first request is posted
 * through a Handler 500 ms after onCreate, and onDestroy cancels it if it is still pending. The
 * sync menu item repeats the request on demand. Two tiles start ManagerListApp and CRevenueApp,
 * using the Context saved in onAttach.
 */
package com.dradato.company.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.company.DashboardResponse;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class CompanyDashboard extends Fragment {
    public static final String TAG = CompanyDashboard.class.getSimpleName();
    private TextView cust_text;
    private TextView company_rev;
    private TextView online_driver_count;
    private TextView del_count;
    /**
     * Saved in onAttach and used for the API call, the loading text and both intents.
     */
    private Context context;
    /**
     * Holds only the delayed first request; onDestroy clears it.
     */
    private Handler handler;

    public static CompanyDashboard getInstance() {
        return new CompanyDashboard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would never be invoked,
        // and the sync item would not appear.
        setHasOptionsMenu(true);
        handler = new Handler();
        // The first fetch waits 500 ms after creation rather than starting inside onCreate itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, so a fetch
            // still waiting is dropped once the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.company_m_dash, container, false);
        setUpView(view);
        return view;
    }

    /**
     * Setting up INIT
     *
     * @param view
     */
    private void setUpView(View view) {
        cust_text = (TextView) view.findViewById(R.id.cust_text);
        company_rev = (TextView) view.findViewById(R.id.company_rev);
        online_driver_count = (TextView) view.findViewById(R.id.online_driver_count);
        del_count = (TextView) view.findViewById(R.id.del_count);
        view.findViewById(R.id.m_mgr_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ManagerListApp.class));
            }
        });
        view.findViewById(R.id.m_revenue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CRevenueApp.class));
            }
        });
    }

    /**
     * API TO GET DATA
     */
    private void getData() {
        // Errors, unknown exceptions and missing connectivity are all left empty here, so the
        // counters keep their previous text.
        ServiceManager.INSTANCE.companyDashboard(context, new CallBack2<DashboardResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onSuccess(DashboardResponse response, String message) {
                populateData(response);
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }
        });
    }

    /**
     * Populating
     *
     * @param response
     */
    private void populateData(DashboardResponse response) {
        // Each counter falls back to "0" when its value fails StringUtils.isValid. An exception,
        // for example a null result, is logged, and any counters set before it keep their new
        // values.
        try {
            if (StringUtils.isValid(response.result.managersCount)) {
                // The managers count is written into cust_text.
                this.cust_text.setText(response.result.managersCount);
            } else {
                this.cust_text.setText("0");
            }
            if (StringUtils.isValid(response.result.todayRevenue)) {
                this.company_rev.setText(response.result.todayRevenue);
            } else {
                this.company_rev.setText("0");
            }
            // Online drivers are shown as "online / all": onlineDriver "3" and allDriver "12" give
            // "3 / 12". If either value is invalid, the whole field becomes "0 / 0".
            if (StringUtils.isValid(response.result.onlineDriver)) {
                online_driver_count.setText(response.result.onlineDriver);
                if (StringUtils.isValid(response.result.allDriver)) {
                    // Builds the text by reading back the online count that was written one line
                    // earlier.
                    String x = online_driver_count.getText() + " / " + response.result.allDriver;
                    online_driver_count.setText(x);
                } else {
                    online_driver_count.setText("0 / 0");
                }
            } else {
                this.online_driver_count.setText("0 / 0");
            }
            if (StringUtils.isValid(response.result.todayTotalDeliveries)) {
                this.del_count.setText(response.result.todayTotalDeliveries);
            } else {
                this.del_count.setText("0");
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sync, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A sync tap runs the same request as the initial delayed fetch, including its progress
        // dialog. The result still comes from the superclass method.
        if (id == R.id.sync_menu) {
            getData();
        }
        return super.onOptionsItemSelected(item);
    }
}
