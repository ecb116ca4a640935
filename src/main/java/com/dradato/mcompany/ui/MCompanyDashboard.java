/*
 * Shows the manager dashboard counts, online drivers against all drivers and today's deliveries,
 * fetched from the service layer. A fetch is posted 500 ms after the fragment is created and runs
 * again when the sync menu item is tapped; onDestroy removes any pending delayed fetch. Tapping
 * the drivers area opens the driver list activity.
 */
package com.dradato.mcompany.ui;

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

public class MCompanyDashboard extends Fragment {
    public static final String TAG = MCompanyDashboard.class.getSimpleName();
    /**
     * Stored in onAttach and used for the service call, string loading and intents while the
     * fragment is attached.
     */
    private Context context;
    private Handler handler;

    private View manager_lay;
    private TextView td_rev;
    private TextView mgr_count;

    private TextView online_driver_count;
    private TextView del_count;

    public MCompanyDashboard() {
    }

    /**
     * Returns a new fragment each call, with no arguments.
     */
    public static MCompanyDashboard getInstance() {

        return new MCompanyDashboard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Handler is created in onCreate and posts to the thread running it; the 500 ms delay
        // lets onCreateView assign the text views that populateData writes before the fetch
        // starts.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, so the delayed fetch cannot run
        // after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.company_driver_dash, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {

        online_driver_count = (TextView) view.findViewById(R.id.online_driver_count);
        del_count = (TextView) view.findViewById(R.id.del_count);


        view.findViewById(R.id.drivers_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MDriverListApp.class));
            }
        });

    }

    /**
     * The progress dialog is shown and hidden around the request; only success updates the screen,
     * while the error, no-connectivity and unknown-exception callbacks leave it unchanged.
     */
    private void getData() {

        ServiceManager.INSTANCE.managerDashboard(context, new CallBack2<DashboardResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(DashboardResponse baseResponse, String message) {
                populateData(baseResponse);
            }

            @Override
            public void onError(int errorStatusCode, String errorMessage) {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void fallingInUnknownException() {

            }
        });
    }

    /**
     * Writes online over total drivers, e.g. onlineDriver 3 and allDriver 10 give "3 / 10", and
     * passes todayTotalDeliveries straight to setText; any exception, such as a missing result, is
     * logged and the views keep their old text.
     */
    private void populateData(DashboardResponse baseResponse) {
        try {
            online_driver_count.setText(baseResponse.result.onlineDriver + " / " + baseResponse.result.allDriver);
            del_count.setText(baseResponse.result.todayTotalDeliveries);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreate set setHasOptionsMenu(true).
        inflater.inflate(R.menu.sync, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The sync item fetches at once, without the startup delay.
        if (item.getItemId() == R.id.sync_menu) {
            getData();

        }
        return super.onOptionsItemSelected(item);
    }
}
