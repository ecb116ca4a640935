/*
 * Lets the user pick a location by panning a map under a fixed pin, reverse-geocoding the camera
 * centre through GeoCodingService and returning coordinates, address text and building, street and
 * zone fields to the calling activity. setUpView reads starting values from the intent and wires
 * the buttons, then the map arrives asynchronously in onMapReady, which centres the camera and
 * installs a camera-idle listener that starts geocoding. Results come back as a local broadcast,
 * registered in onResume and unregistered in onStop, and update the address view and the pin's
 * tag, which holds the chosen LatLng. Users of type "5" and seller sign-ups get the result
 * directly; all other users first load a delivery-area polyline and have the choice checked by
 * verifyDeliveryAddress.
 */
package com.dradato.ui.address;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.LatLngList;
import com.dradato.networking.response.LatLngListResponse;
import com.dradato.networking.response.user.DeliveryAddressResponse;
import com.dradato.service.GeoCodingService;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

import java.util.ArrayList;

/**
 * An activity to pick address on google map
 */
public class PickAddress extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public static final int REQ_CODE = 107;
    /**
     * Stays null until onMapReady runs, so every click handler that uses the map checks it first.
     */
    private GoogleMap mMap;
    private EditText building_no, zone, street;
    private TextView location_address;
    private Marker source;
    /**
     * The pin's tag carries the currently chosen LatLng, set from the intent, a geocode broadcast
     * or a GPS fix; the select and current-location actions read it back.
     */
    private ImageView pin;
    /**
     * Set after onMapReady moves the camera to the passed-in location, so the first camera-idle
     * event is swallowed and the passed-in address is not overwritten by a geocode.
     */
    private boolean flag = false;
    private final String TAG = PickAddress.class.getSimpleName();
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Guards addTextChangeListener, which is called on every geocode result and on every
     * onMapReady, so the watcher is attached at most once.
     */
    private boolean textChangeListener = false;
    /**
     * Used both as the map's maximum zoom and as the zoom for moveMapToMyLocation.
     */
    private final float MAP_ZOOM = 17.0f;
    /**
     * When true, giveCallBack returns the result without server verification and setUpView skips
     * loading the delivery area.
     */
    private boolean sellerSignUp = false;
    /**
     * When true, the next "source" geocode result finishes the activity at once through
     * giveCallBack; only getCurrentLocation sets it.
     */
    private boolean isManuallyRequested = false;

    /**
     * Listens only for local broadcasts whose action is the simple class name plus "_GEO"; called
     * from every onResume and undone in onStop.
     */
    private void registerGeoCodeReceiver() {
        LocalBroadcastManager.getInstance(PickAddress.this).registerReceiver(geoCodeReceiver, new IntentFilter(TAG + "_GEO"));

    }

    private void unRegisterGeoCodeReceiver() {
        LocalBroadcastManager.getInstance(PickAddress.this).unregisterReceiver(geoCodeReceiver);
    }

    /*
    Activity events
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setUpView, which looks up its views.
        setContentView(R.layout.activity_pick_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpView();
    }

    /**
     * Switched on by the address watcher on any text change, including text set by code.
     */
    private boolean enablePredictiveSearch = false;

    private boolean isEnablePredictiveSearch() {
        return enablePredictiveSearch;
    }

    private void setEnablePredictiveSearch(boolean enablePredictiveSearch) {
        this.enablePredictiveSearch = enablePredictiveSearch;
    }

    /**
     * This method is used add text change listner on textview
     */
    private void addTextChangeListener() {
        if (textChangeListener) {
            return;
        }
        // onTextChanged also fires for programmatic setText, so geocode results enable predictive
        // search too. The clear icon stays visible while any text remains.
        location_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setEnablePredictiveSearch(true);
                if (s.length() > 0) clearAll.setVisibility(View.VISIBLE);
                else clearAll.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        textChangeListener = true;
    }

    /**
     * Clearing the text fires the watcher, which hides the clear icon; the pin tag is left
     * unchanged, so a later select still returns the last coordinates, now with an empty address.
     */
    private void clearLocation() {
        location_address.setText("");
        if (source != null) source.remove();

    }

    private ImageView clearAll;

    /*
        Initialize views
    */
    private void setUpView() {
        pin = (ImageView) findViewById(R.id.pin);
        location_address = (TextView) findViewById(R.id.location_address);
        building_no = (EditText) findViewById(R.id.building_no);
        street = (EditText) findViewById(R.id.street);
        zone = (EditText) findViewById(R.id.zone);
        // Prefills the address fields from the caller; concatenating with "" turns whatever type
        // was stored into text.
        if (getIntent().getExtras() != null) {

            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("BUILDING_NO")) {
                building_no.setText(extras.get("BUILDING_NO") + "");
            }
            if (extras.containsKey("ZONE")) {
                zone.setText(extras.get("ZONE") + "");
            }
            if (extras.containsKey("STREET")) {
                street.setText(extras.get("STREET") + "");
            }
            // Must be read here, before the user-type check at the end of this method uses it.
            if (extras.containsKey("sellerSignUp")) {
                sellerSignUp = extras.getBoolean("sellerSignUp");
            }
        }
        clearAll = (ImageView) findViewById(R.id.clear_all_txt);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLocation();
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Move the map's built-in control (view id 2) to the bottom, above a 200dp margin
        View mapView = mapFragment.getView().findViewById(2);
        mapView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView
                .getLayoutParams();
        // Converts 200dp to pixels with rounding, e.g. density 2.0 gives 400.5, truncated to 400.
        final int px = (int) (200 * getResources().getDisplayMetrics().density + 0.5f);
        params.setMargins(0, 0, 0, px);
        // A rule value of 0 removes the top alignment so the bottom alignment below can take
        // effect.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mapView.setVisibility(View.VISIBLE);
        // onMapReady is called later; until then mMap is null.
        mapFragment.getMapAsync(this);
        findViewById(R.id.user_my_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing before the map is ready or before any location has been stored in
                // the pin tag.
                if (mMap != null && pin.getTag() != null) {
                    LatLng latLng = (LatLng) pin.getTag();
                    giveLocationData(latLng);
                }

            }
        });
        findViewById(R.id.locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    // Fields are checked in the order building, zone, street, and the first empty
                    // one stops with its own toast.
                    if (TextUtils.isEmpty(building_no.getText().toString())) {
                        showToast(getString(R.string.enter_building_no));
                        return;
                    }
                    if (TextUtils.isEmpty(zone.getText().toString())) {
                        showToast(getString(R.string.enter_zone));
                        return;
                    }
                    if (TextUtils.isEmpty(street.getText().toString())) {
                        showToast(getString(R.string.enter_street));
                        return;
                    }
                    // The server turns the typed address into coordinates; onSuccess moves the
                    // camera there and the resulting idle event geocodes the new centre.
                    getDeliveryAddress(PickAddress.this, building_no.getText().toString(), street.getText().toString(), zone.getText().toString());
                }
            }
        });
        // The delivery area is loaded under exactly the condition in which giveCallBack later
        // verifies the address: user type other than "5" and not a seller sign-up.
        if (!LocalPreferences.getUser(PickAddress.this).getUserType().equals("5") && !sellerSignUp) {
            getDeliveryLatLng(this);
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A polyline that arrived before the map was ready is drawn here once and then dropped,
        // without the camera move done in getDeliveryLatLng.
        if (pendingDeliveryArea != null) {
            mMap.addPolyline(pendingDeliveryArea);
            pendingDeliveryArea = null;
        }
        // Zoom is bounded between 1 and MAP_ZOOM (17).
        mMap.setMaxZoomPreference(MAP_ZOOM);
        mMap.setMinZoomPreference(1f);
        // Without either location permission, setup stops before my-location and before the idle
        // listener, so panning does not geocode; onRequestPermissionsResult calls this method
        // again to finish.
        if (ActivityCompat.checkSelfPermission(PickAddress.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PickAddress.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        try {
            // With no extras at all the reads below throw and the catch branch runs; missing keys
            // read as 0.0, which passes isValidLatLng, so the camera then goes to (0, 0).
            Bundle extras = getIntent().getExtras();
            double lat = extras.getDouble("latitude");
            double lng = extras.getDouble("longitude");
            String address = extras.getString("address");
            pin.setTag(new LatLng(lat, lng));
            // Out-of-range input, e.g. latitude 95, uses the fixed fallback centre at zoom 12
            // instead of zoom 14.
            if (!isValidLatLng(lat, lng)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                        (
                                new LatLng(25.2854, 51.5310), 12.0f
                        )
                );
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                        (
                                new LatLng(lat, lng), 14.0f
                        )
                );

            }
            // On the first run the watcher is attached only after this text is set, so the
            // passed-in address does not enable predictive search.
            location_address.setText(address);
            addTextChangeListener();
            DialogUtils.hideApiProgress();
            flag = true;

        } catch (Exception e) {
            AppLogger.e(TAG, "err", e);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                    (
                            new LatLng(25.2854, 51.5310), 12.0f
                    )
            );
            // Looks for a GPS fix to move the camera; false means the fix is not returned to the
            // caller automatically.
            getCurrentLocation(PickAddress.this, false);
        }

        // Setting the listener again on a later onMapReady call replaces the earlier one rather
        // than adding a second.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition center = mMap.getCameraPosition();
                LatLng target = center.target;
                // Skip the first idle event after the camera was moved to the passed-in location
                if (flag) {
                    flag = false;
                    return;
                }
                // The camera target is the point under the centred pin, so this geocodes what the
                // user sees.
                callGeCode(target.latitude, target.longitude, "source");
            }
        });
    }

    /**
     * Holds a delivery-area polyline received while mMap was still null; onMapReady draws and
     * clears it.
     */
    private PolylineOptions pendingDeliveryArea;

    private void getDeliveryLatLng(final Context context) {
        ServiceManager.INSTANCE.getDeliveryLatLng(this, new CallBack2<LatLngListResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(LatLngListResponse latLngList, String message) {
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                if (latLngList != null) {
                    if (latLngList.result != null && latLngList.result.location != null) {
                        // Server coordinates arrive as strings and are parsed in list order, which
                        // is the order the polyline connects them.
                        for (LatLngList location : latLngList.result.location) {
                            points.add(new LatLng(Double.parseDouble(location.lat), Double.parseDouble(location.lng)));
                        }
                        PolylineOptions polylineOptions = new PolylineOptions();
                        polylineOptions.color(getResources().getColor(R.color.cart_clr));
                        polylineOptions.width(6);
                        polylineOptions.zIndex(6);
                        polylineOptions.addAll(points);
                        // The map is not ready yet, so the polyline is parked for onMapReady and
                        // no camera move happens.
                        if (mMap == null) {
                            pendingDeliveryArea = polylineOptions;
                            return;
                        }
                        // The camera is centred on the fourth point (index 3) only when more than
                        // three points exist; with three or fewer the camera stays put.
                        if (points.size() > 3) {
                            moveMapToMyLocation(points.get(3).latitude, points.get(3).longitude);
                        }
                        mMap.addPolyline(polylineOptions);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Shows the server message in a dialog that only the OK button closes.
                new AlertDialog.Builder(context, R.style.popup)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }
        });
    }

    private void getDeliveryAddress(final Context context, String building, String street, String zone) {
        ServiceManager.INSTANCE.getDeliveryAddress(context, building, street, zone, new CallBack2<DeliveryAddressResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(DeliveryAddressResponse loginResponse, String message) {
                // Both coordinates arrive as strings; moveMapToMyLocation needs the map, which the
                // locate button checks before calling.
                moveMapToMyLocation(Double.parseDouble(loginResponse.result.lat), Double.parseDouble(loginResponse.result.lng));
            }

            @Override
            public void onError(int code, String message) {

                new AlertDialog.Builder(context, R.style.popup)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }
        });
    }

    private void moveMapToMyLocation(double lat, double lng) {
        // Builds a camera position at MAP_ZOOM; moving the camera leads to an idle event that
        // geocodes the new centre unless flag is set.
        CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lng)).zoom(MAP_ZOOM).build());
        // No null check here, so callers must only call this once mMap is set.
        mMap.moveCamera(center);
    }

    /*
   Drag listeners
    */
    private void handleDrag(Marker marker) {
        // Compares markers by id, so source must be non-null before this runs.
        if (marker.getId().equals(source.getId())) {
            AppLogger.i(TAG, "Dragging marker of source");
            callGeCode(marker.getPosition().latitude, marker.getPosition().longitude,
                    "source");
        } else {
            AppLogger.e(TAG, "Unknown id of marker dragged");
        }
    }

    /**
     * Finish this activity with return callback
     *
     * @param latitude  - latitude
     * @param longitude - longitude
     * @param address   - address
     */
    private void giveCallBack(final double latitude, final double longitude, final String address) {
        // Users of type "5" and seller sign-ups get the result immediately without the
        // verification call below.
        if (LocalPreferences.getUser(PickAddress.this).getUserType().equals("5") || sellerSignUp) {

            Intent intent = new Intent();
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            intent.putExtra("address", address);
            intent.putExtra("BUILDING_NO", building_no.getText().toString());
            intent.putExtra("STREET", street.getText().toString());
            intent.putExtra("ZONE", zone.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // Coordinates are sent as decimal strings by concatenation, e.g. 25.5 becomes "25.5".
        ServiceManager.INSTANCE.verifyDeliveryAddress(this, latitude + "", longitude + "", new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(PickAddress.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse loginResponse, String message) {
                // Builds the same result as the direct branch above; on error the activity stays
                // open so the user can pick again.
                Intent intent = new Intent();
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("BUILDING_NO", building_no.getText().toString());
                intent.putExtra("STREET", street.getText().toString());
                intent.putExtra("ZONE", zone.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }


            @Override
            public void onError(int code, String message) {

                new AlertDialog.Builder(PickAddress.this, R.style.popup)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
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
     * Last coordinates sent for geocoding; both start at 0.0, so a first request for exactly (0,
     * 0) is skipped.
     */
    double _lat = 0.0, _lng = 0.0;

    private void callGeCode(double lat, double lng, String type) {
        // Exact double comparison: an idle event at the very same centre does not restart the
        // service.
        if (lng  == _lng && lat == _lat) {
            // no need to call again.
            return;
        }
        // The service gets the class tag, the type echoed back in the broadcast, action 1, and the
        // coordinates under "lat" and "long".
        Intent m = new Intent(PickAddress.this, GeoCodingService.class);
        m.putExtra("tag", TAG);
        m.putExtra("type", type);
        m.putExtra("action", 1);
        m.putExtra("lat", lat);
        m.putExtra("long", lng);
        // Updated before the service starts, so a repeat of the same point is dropped even while
        // the first request is still running.
        _lat = lat;
        _lng = lng;
        startService(m);
    }

    private BroadcastReceiver geoCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only action 1, the value callGeCode sends, is handled; other broadcasts are
                // ignored.
                if (extras.getInt("action") == 1) {
                    String address = extras.getString("address");
                    String type = extras.getString("type");
                    double lat = extras.getDouble("lat");
                    double lng = extras.getDouble("lang");
                    // The pin tag is taken from the broadcast, so it follows the geocoded point
                    // rather than the camera.
                    pin.setTag(new LatLng(lat, lng));
                    AppLogger.i(TAG, "Received : " + address);
                    // Only the "source" type updates the view; other types still hide the progress
                    // dialog below.
                    switch (type) {
                        case "source":
                            location_address.setText(address);
                            addTextChangeListener();
                            // After a manual GPS request the geocoded point is returned straight
                            // away, without the user pressing select.
                            if (isManuallyRequested) {
                                giveCallBack(lat, lng, address);
                            }
                            break;
                    }
                    DialogUtils.hideApiProgress();
                }

            }
        }
    };

    /**
     * Bounds are inclusive: latitude 90 and longitude -180 are valid, 90.0001 is not.
     */
    public boolean isValidLatLng(double latitude, double longitude) {
        if (latitude < -90 || latitude > 90) {
            return false;
        }
        if (longitude < -180 || longitude > 180) {
            return false;
        }
        return true;

    }

    public Boolean checkLocation() {
        LocationManager lm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            // An exception from the provider check counts as that provider being disabled.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // Only when both GPS and network providers are off does it prompt and return false.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialogStyle);
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(
                    R.string.gps_network_not_enabled));
            dialog.setPositiveButton(
                    getResources().getString(R.string.open_location_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens system location settings; coming back fires onResume, which
                            // checks again.
                            startActivity(myIntent);
                        }
                    }
            );
            dialog.setNegativeButton(getString(R.string.cancel_txt),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface paramDialogInterface,
                                            int paramInt) {

                        }
                    }
            );
            dialog.show();
            // The dialog is shown without waiting, so false only means a provider was off when
            // checked.
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
        // Registered on each resume and unregistered on each stop, so results only arrive while
        // the activity is visible.
        registerGeoCodeReceiver();
        // With location providers off, the permission request is put off until a later resume.
        if (!checkLocation()) {
            return;
        }
        if (!checkLocationPermission()) {
            makePermissionRequest();
        }
    }


    public boolean checkLocationPermission() {
        // Either fine or coarse permission is enough.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void makePermissionRequest() {
        // Both permissions are requested together; the answer reaches onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterGeoCodeReceiver();
    }

    /*
        Option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pick_address, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves without setting a result.
                onBackPressed();
                break;
            case R.id.action_select:
                // Before any location is known the select action does nothing.
                if (pin.getTag() != null) {
                    LatLng latLng = (LatLng) pin.getTag();
                    giveLocationData(latLng);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void giveLocationData(LatLng latLng) {
        // The address is whatever the address view currently shows, which need not be the geocode
        // of latLng if the user edited or cleared it.
        giveCallBack(latLng.latitude, latLng.longitude, location_address.getText().toString());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Only logs.
        Log.i(TAG, "Google Places API connected.");

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the error code.
        Log.e(TAG, "Google Places API connection failed with error code: "
                + result.getErrorCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-runs map setup regardless of request code or outcome; if permission was denied it
        // stops again at the permission check, and before the map is ready nothing happens here.
        if (mMap != null) onMapReady(mMap);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private LocationManager locationManager;

    /**
     * Any exception, e.g. a device with no GPS provider making getProvider return null, is
     * swallowed and no update is requested.
     */
    private void getCurrentLocation(Context context, boolean isManuallyRequest) {
        try {
            // Stored before any check, so it holds even when the method returns early.
            isManuallyRequested = isManuallyRequest;
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
            final String name = locationManager.getProvider(LocationManager.GPS_PROVIDER).getName();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without permission no updates are requested.
                return;
            }
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        // Only fixes with both latitude and longitude above zero are used; others
                        // are ignored and updates continue.
                        if (location.getLatitude() > 0 && location.getLongitude() > 0) {
                            // called when a new location is found by the provider.
                            Log.i(TAG, "Provider : " + name + " >> Latitude : " + location.getLatitude() + ", longitude : " + location.getLongitude());
                            pin.setTag(new LatLng(location.getLatitude(), location.getLongitude()));
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14.0f));
                            // Updates stop after the first fix that is used.
                            locationManager.removeUpdates(this);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    // called when the provider status changes.
                }

                @Override
                public void onProviderEnabled(String provider) {
                    // called when the provider is enabled by the user.
                }
                @Override
                public void onProviderDisabled(String provider) {
                    // called when the provider is disabled by the user.
                }
            };

            // Asks for GPS fixes at most every 1000 ms and only after 500 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500.0f, locationListener);
        } catch (Exception ex) {
        }
    }
    private LocationListener locationListener;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops GPS updates if no usable fix arrived before the activity closed.
        if(locationManager != null){

            if(locationListener != null){
                locationManager.removeUpdates(locationListener);
            }

        }
    }

    private void initPlaceApi() {
    }
}
