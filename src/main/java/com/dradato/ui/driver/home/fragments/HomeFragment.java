/*
 * Shows the driver's home dashboard and lets the driver go on or off duty and change vehicle type.
 * The flow starts at onCreateView: setUpView wires the views and restores the duty toggle from the
 * "IS_DRIVER_SERVICE" preference, then fetchDashboardData fills the counters. Any change to the
 * toggle runs updateStatus. It checks location providers and permission, sends the status to the
 * server and starts or stops LocateService. The vehicle dialog sends a choice to the server; on
 * success it stores it in type and refreshes change_vehicle. A providers-changed receiver,
 * registered on resume, can switch the toggle back on while a ride is in progress.
 */
package com.dradato.ui.driver.home.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradato.R;
import com.dradato.constants.DeliveryVehicle;
import com.dradato.dao.User;
import com.dradato.locations.LocateService;
import com.dradato.manager.AppManager;
import com.dradato.manager.DriverRideManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DriverDashboard;
import com.dradato.ui.driver.home.DriverApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DateTimeUtils;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class HomeFragment extends Fragment {

    private final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Set in onAttach and used by every method. Several places cast it to DriverApp, so the host
     * activity must be a DriverApp or those calls throw ClassCastException.
     */
    private Context context;
    private View change_vehicle;
    private TextView total_deliveries,collected_amount,sales_total_deliveries,total_earning,sales_collected_amount,sales_total_earning,session_start_time;
    /**
     * Duty toggle. Its checked state is written to the "IS_DRIVER_SERVICE" preference after every
     * change, and other methods read that preference instead of the button.
     */
    public ToggleButton service_btn;
    private TextView mTextMessage;
    private Switch switch_driver;
    private User user;
    private ImageView type_icon;
    /**
     * True from onLoadingStarted to onLoadingEnd of the dashboard request. While it is set,
     * fetchDashboardData returns at once, so refresh taps during a request are dropped.
     */
    private boolean isFetching = false;
    /**
     * Passed to requestPermissions with the DriverApp activity, so the grant result reaches that
     * activity's onRequestPermissionsResult with this code, not this fragment.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 105;
    /**
     * The "location disabled" prompt. It stays non-null while shown so checkLocation never stacks
     * a second one, and both of its buttons set it back to null.
     */
    AlertDialog alertDialog;

    public static HomeFragment getInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    /**
     * Acts only when both GPS and network providers are on. If a ride is in progress and the
     * toggle is off, it checks the toggle, which fires the checked-change listener and so runs
     * updateStatus(true).
     */
    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //If Action is Location
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (isGpsProviderEnabled && isNetworkProviderEnabled) {

                    if (DriverRideManager.INSTANCE.isRideInProgress() && !service_btn.isChecked()) {
                        service_btn.setChecked(true);
                    }
                }
            }
        }
    };

    /**
     * Tracks registration so register and unregister each run at most once;
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean receiverRegistered;

    private void registerReceiver() {
        //Register BroadcastReceiver once
        //to track gps on/off.
        if (receiverRegistered) return;
        receiverRegistered = true;
        // Registered on the attached context, so it must be unregistered through the same context,
        // as unRegisterReceiver does.
        context.registerReceiver(gpsLocationReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void unRegisterReceiver() {
        //Unregister receiver on destroy.
        if (!receiverRegistered) return;
        receiverRegistered = false;
        context.unregisterReceiver(gpsLocationReceiver);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the whole lifetime of the fragment; nothing here clears it on detach.
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driver_home, container, false);

        setUpView(view);

        // Runs each time the view is created, for example when the fragment comes back from the
        // back stack, so the counters are reloaded each time.
        fetchDashboardData();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_driver_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case R.id.navigation_notifications:
                AppManager.INSTANCE.launchNotificationApp(context);
                break;
                
            case R.id.navigation_refresh:
                // Ignored while an earlier dashboard request is still running, because of the
                // isFetching guard.
                fetchDashboardData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpView(View view) {
        view.findViewById(R.id.del_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        view.findViewById(R.id.upcoming_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DriverApp) context).showUpcomingOrder();
            }
        });

        change_vehicle = view.findViewById(R.id.change_vehicle);
        // The greeting below calls getUserName on this value, so a stored user must exist by the
        // time the view is built.
        user = LocalPreferences.getUser(context);

        service_btn = view.findViewById(R.id.service_btn);
        switch_driver = view.findViewById(R.id.switch_driver);
        session_start_time = view.findViewById(R.id.session_start_time);
        mTextMessage = view.findViewById(R.id.message);
        mTextMessage.setText(getString(R.string.welcome) + " " + user.getUserName());

        total_deliveries = view.findViewById(R.id.total_deliveries);
        total_earning = view.findViewById(R.id.total_earning);
        sales_total_deliveries = view.findViewById(R.id.sales_total_deliveries);
        sales_total_earning = view.findViewById(R.id.sales_total_earning);
        collected_amount = view.findViewById(R.id.collected_amount);
        sales_collected_amount = view.findViewById(R.id.sales_collected_amount);

        // Both branches save service_btn.isChecked() after updateStatus, not isChecked. If
        // updateStatus toggled the button back because location was off or not permitted, the
        // saved value is the reverted state.
        service_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateStatus(true);
                    LocalPreferences.setBoolean(context, "IS_DRIVER_SERVICE", service_btn.isChecked());
                } else {
                    updateStatus(false);
                    LocalPreferences.setBoolean(context, "IS_DRIVER_SERVICE", service_btn.isChecked());
                }
            }
        });

        // setChecked fires the listener above only when it changes the button's state. So
        // restoring an "on" state re-runs updateStatus(true): location checks, the server call and
        // a LocateService start.
        if (LocalPreferences.getBoolean(context, "IS_DRIVER_SERVICE")) {
            service_btn.setChecked(true);
        } else {
            service_btn.setChecked(false);
        }


        change_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle can be changed only while off duty; the check reads the saved
                // preference, not the button.
                if(!LocalPreferences.getBoolean(context, "IS_DRIVER_SERVICE")) {
                    openChangeVehicleDialog();
                }else
                {
                    Toast.makeText(context, ResourceManager.loadString(context,R.string.validate_delivery_update), Toast.LENGTH_SHORT).show();
                        }
            }
        });
    }
    
    /**
     * Current vehicle type as a DeliveryVehicle name. It comes from the dashboard response or a
     * successful vehicle update. It stays empty until then, so the dialog opens with no radio
     * preselected.
     */
    private String type = "";
    
    private void openChangeVehicleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.change_vehicle_lay, null);
        RadioGroup type_grp = view.findViewById(R.id.type_grp);
        
        // Preselection happens before the group listener is attached further down, so checking the
        // current vehicle here sends no update to the server.
        if (DeliveryVehicle.TRUCK.toString().equals(type)) {
            ((RadioButton) view.findViewById(R.id.t_car)).setChecked(true);
        } else if (DeliveryVehicle.BIKE.toString().equals(type)) {
            ((RadioButton) view.findViewById(R.id.t_bike)).setChecked(true);
        } else {
            AppLogger.e(TAG, "No implemented vehicle");
        }
        
        // Tapping the whole row checks its radio button, which goes through the group listener
        // like a direct tap.
        view.findViewById(R.id._car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) view.findViewById(R.id.t_car)).setChecked(true);
            }
        });
        view.findViewById(R.id._bike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) view.findViewById(R.id.t_bike)).setChecked(true);
            }
        });
        
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        
        // One-element array so the anonymous listeners can both read and change it. It starts as
        // the type at opening and holds the last radio the driver picked.
        final String[] vehicleType = {type};
        
        // Runs on any dismissal, including the dismiss in the success callback. Example: opening
        // with TRUCK, picking BIKE and then backing out still refreshes visibility with BIKE.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateSelectedVehicleInformation(vehicleType[0]);
            }
        });
        
        alertDialog.show();
        
        // Attached after show and after preselection, so each new pick sends a server request at
        // once. Tapping the already checked radio fires nothing.
        type_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                
                if (checkedId == R.id.t_car) {
                    vehicleType[0] = DeliveryVehicle.TRUCK.toString();
                    updateDriverVehicle(DeliveryVehicle.TRUCK.toString(), alertDialog);
                } else if (checkedId == R.id.t_bike) {
                    vehicleType[0] = DeliveryVehicle.BIKE.toString();
                    updateDriverVehicle(DeliveryVehicle.BIKE.toString(), alertDialog);
                }
            }
        });
    }
    
    /**
     * Both known vehicle types show the change-vehicle control; anything else, including the empty
     * initial type or null, logs and hides it. Example: type "" hides it.
     */
    private void updateSelectedVehicleInformation(String vehicleType) {
        if (DeliveryVehicle.TRUCK.toString().equals(vehicleType)) {
            change_vehicle.setVisibility(View.VISIBLE);

        } else if (DeliveryVehicle.BIKE.toString().equals(vehicleType)) {
            change_vehicle.setVisibility(View.VISIBLE);

        } else
        {
            AppLogger.e(TAG, "In-valid vehicle type while populating");
            change_vehicle.setVisibility(View.INVISIBLE);
        }
    }
    
    private void updateDriverVehicle(String vehicleType, AlertDialog dialog) {
        // An invalid type is logged and no request is made, so the dialog stays open.
        if (!StringUtils.isValid(vehicleType)) {
            AppLogger.e(TAG, "In-valid vehicle type");
            return;
        }
        
        ServiceManager.INSTANCE.driverUpdateVehicleType(context, vehicleType, new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context,R.string.loading_message));
            }
            
            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }
            
            @Override
            public void networkConnectivityNotFound() {
                Toast.makeText(context,ResourceManager.loadString(context,R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void fallingInUnknownException() {
                Toast.makeText(context, ResourceManager.loadString(context,R.string.try_again_txt), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onSuccess(BaseResponse model, String message) {
                // Only a true status dismisses the dialog and stores the new type; otherwise the
                // dialog stays open for another pick. The server's message is shown either way.
                if (model.getStatus()) {
                    dialog.dismiss();
                    updateSelectedVehicleInformation(vehicleType);
                    // Stored so the next dialog preselects this vehicle and onResume shows the
                    // right state.
                    type = vehicleType;
                }
                Toast.makeText(context, model.getMessage(), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onError(int code, String message) {
                Toast.makeText(context, ResourceManager.loadString(context,R.string.try_again_txt), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies visibility from the stored type, which a dialog or a dashboard load may have
        // changed while the fragment was in the background.
        updateSelectedVehicleInformation(type);
        // Runs on every resume, but registers the receiver only once; it is unregistered in onDestroy.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only on destroy, so the receiver stays active while the fragment is paused
        // or stopped and may still change service_btn then.
        unRegisterReceiver();
    }

    public boolean checkLocationPermission()
    {
        // Either fine or coarse location is enough to count as granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED ||
        ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        return false;

    }

    public void makePermissionRequest(){
        // The request is asynchronous; updateStatus has already reverted the toggle, so the driver
        // must toggle again after granting.
        ActivityCompat.requestPermissions((DriverApp) context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);
    }

    /**
     * Runs every time service_btn changes, including calls to setChecked from code. If location is
     * off or not permitted, toggle() puts the button back. The checked-change listener is still
     * running then, so it is not called again, and it saves the reverted state.
     */
    private void updateStatus(final boolean status) {
        // Providers are checked first, then permission; in both cases the toggle is reverted
        // before any server call. Example: switching on with GPS and network both off shows the
        // settings prompt, turns the button back off, and the listener saves false.
        if(!checkLocation())
        {
            service_btn.toggle();
            return;
        }
        else if(!checkLocationPermission())
        {
            makePermissionRequest();
            service_btn.toggle();
            return;
        }
        // The service is started or stopped only after the server accepts the new status.
        ServiceManager.INSTANCE.driverStatusChange(context, status, new CallBack<Boolean>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress("Updating status...");
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(Boolean result, String message) {
                if (status) {
                    // Called on every successful "on" update, including ones from restoring the
                    // toggle or resuming a ride.
                    context.startService(new Intent(context, LocateService.class));
                } else {
                    context.stopService(new Intent(context, LocateService.class));
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The alert offers a retry that re-runs updateStatus with the same status, so
                // location and permission are checked again before the new request.
                DialogUtils.showResponseAlert(errorMessage, ResourceManager.loadString(context,R.string.retry_txt), null, null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        updateStatus(status);
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            }

            @Override
            public void onErrorResponse(Boolean result, String error, String errorCode) {

            }
        });
    }

    private void populateData(String sessionStart, String totalDeliveries, String totalEarning,
                              String salesTotalDeliveries, String salesTotalEarning, String collectedAmount,
                              String salesCollectedAmount,String isVehicleExist,String type) {
        // A date that cannot be read, or any exception while formatting it, hides the session
        // start time instead of showing raw text.
        try {
            String date = DateTimeUtils.getReadableDate(sessionStart);
            if (StringUtils.isValid(date)) {
                session_start_time.setText(date);
            } else {
                session_start_time.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            session_start_time.setVisibility(View.INVISIBLE);
        }
        // Counts and amounts are shown as received, without formatting.
        total_deliveries.setText(totalDeliveries);
        total_earning.setText(totalEarning);
        sales_total_deliveries.setText(salesTotalDeliveries);
        sales_total_earning.setText(salesTotalEarning);
        collected_amount.setText(collectedAmount);
        sales_collected_amount.setText(salesCollectedAmount);
        
        // Only the exact string "1" counts as a registered vehicle; any other value, including
        // null, hides the change-vehicle control whatever type says.
        if ("1".equals(isVehicleExist)) {
            this.type = type;
            updateSelectedVehicleInformation(type);
        } else {
            change_vehicle.setVisibility(View.INVISIBLE);
        }
    }

    private void fetchDashboardData() {
        if (isFetching) {
            AppLogger.i(TAG, "Request of dashboard data is in progress");
            return;
        }

        ServiceManager.INSTANCE.getDriverDashboard(context, new CallBack<DriverDashboard.Result>() {
            @Override
            public void onLoadingStarted() {
                isFetching = true;
            }

            @Override
            public void onLoadingEnd() {
                isFetching = false;
            }

            @Override
            public void onSuccess(DriverDashboard.Result result, String message) {
                try {
                    AppLogger.i(TAG, result.toString());

                    // A valid order id means a ride is still open. It is recorded first so the
                    // ride screen opened below has an id.
                    String orderId = result.getOrderId();
                    if (StringUtils.isValid(orderId)) {
                        DriverRideManager.INSTANCE.setRideId(orderId);

                        if (!service_btn.isChecked()) {
                            // Checking the toggle fires its listener, so updateStatus(true) runs
                            // before the ride screen is opened.
                            service_btn.setChecked(true);
                            DriverRideManager.INSTANCE.openRideInProgress();
                        } else {
                            DriverRideManager.INSTANCE.openRideInProgress();
                            AppLogger.i(TAG, "Already service is ON");
                        }

                    } else {
                        // No open order, so any earlier ride state is cleared.
                        DriverRideManager.INSTANCE.resetRideInProgress();
                        AppLogger.i(TAG, "No need to resume not order in progress found");
                    }
                    // Stored even when no vehicle exists; populateData only shows the control when
                    // isVehicleExist is "1".
                    type = result.getVehicleType();
                    String isVehicleExist = result.getIsVehicleExist();
                    populateData(result.getCurrentSessionStart(), result.getTotalNormalDelivery(), result.getTotalNormalEarning(),
                            result.getTotalSalesDelivery(), result.getTotalSalesEarning(), result.getCollectorDeliveryAmount(), result.getCollectorSalesAmount(),
                            isVehicleExist, type);
                } catch (Exception e) {
                    // Any exception while populating is logged, and views not yet filled keep
                    // their previous values.
                    AppLogger.e(TAG, "Exception while populating data to driver dashboard", e);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onErrorResponse(DriverDashboard.Result result, String error, String errorCode) {

            }
        });
    }

    /**
     * Each provider is checked in its own try, so an exception from one counts as that provider
     * being off. The method returns false and shows the prompt only when both are off.
     */
    private Boolean checkLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        if (!gps_enabled && !network_enabled) {

            // Not cancelable, so only its two buttons close it, and both reset alertDialog so a
            // later check can show it again.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogStyle);
            dialog.setCancelable(false);
            dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    // Opens the system location settings. The toggle has already been reverted, so
                    // the driver must switch on again after enabling a provider.
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    context.startActivity(myIntent);

                    alertDialog=null;

                }

            });

            dialog.setNegativeButton(context.getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    alertDialog=null;

                }

            });

            // updateStatus can run several times in a row, for example from the listener and the
            // receiver; this keeps a single prompt on screen.
            if(alertDialog == null)
            {
                alertDialog = dialog.create();
                alertDialog.show();

            }

            return false;
        }
        return true;
    }
    
}
