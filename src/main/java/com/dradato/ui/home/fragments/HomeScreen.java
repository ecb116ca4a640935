/*
 * Runs a home-screen map fragment that keeps a pickup ("source") marker, a destination marker and
 * nearby-driver markers on a GoogleMap, and keeps RideManager in step with the two ride markers.
 * Coordinates arrive from the first location fix, marker drags, Places lookups, the PickAddress
 * screen or a "reset" broadcast. Each path moves a marker through setSourceMarker or
 * setDestinationMarker, and most also start GeoCodingService through callGeCode. The address comes
 * back as a local broadcast on TAG + "_GEO", which fills the text field and re-places the marker.
 * Receivers and the manager singletons are set up in onCreate and released in onDestroy, and most
 * methods need mMap, which is set only in onMapReady.
 */
package com.dradato.ui.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dradato.R;
import com.dradato.manager.NearByServiceManager;
import com.dradato.manager.RideManager;
import com.dradato.networking.response.NearByDriversResponse;
import com.dradato.places.PlaceArrayAdapter;
import com.dradato.service.GeoCodingService;
import com.dradato.ui.address.PickAddress;
import com.dradato.ui.home.HomeApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeScreen extends Fragment implements OnMapReadyCallback,
		NearByServiceManager.Callback {

	/**
	 * Also the base of every broadcast action used here: TAG for reset, TAG + "_GEO" for geocode
	 * replies, TAG + "_LOC" for location requests, and the "tag" extra sent to the geocoding
	 * service.
	 */
	public static final String TAG = HomeScreen.class.getSimpleName();
	/**
	 * Passed with a permission request made on the host activity, so the result is delivered to
	 * that activity's handler, not to this fragment.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
	private final int GOOGLE_API_CLIENT_ID = 0;
	private final int REQ_PLACE = 10;
	/**
	 * onResume connects this client only when it is non-null and neither connecting nor connected;
	 * the Places lookups below pass it to getPlaceById.
	 */
	private GoogleApiClient mGoogleApiClient;
	private PlaceArrayAdapter mPlaceArrayAdapter;
	private PlaceArrayAdapter mPlaceArrayAdapterDestination;
	/**
	 * Null until onMapReady runs; populateDriverDataOnMap checks for that, but the marker and
	 * camera methods dereference it directly.
	 */
	public GoogleMap mMap;
	private AutoCompleteTextView source_address, destination_address;
	private BitmapDescriptor icon_green, icon_yellow;
	/**
	 * Holds the driver markers drawn from the last list, so the next list can remove them all
	 * before drawing its own.
	 */
	private ArrayList<Marker> markerArrayList;
	/**
	 * Set in onAttach and used by almost every method; the casts to HomeApp assume the host
	 * activity is a HomeApp.
	 */
	private Context context;
	/**
	 * Looked up inside the map fragment's view in setUpView; onResume clicks it programmatically.
	 */
	public View locationButton;
	private ImageView dst_location_copy, src_location_copy, paste_destination,
			paste_source;
	/**
	 * Current ride markers, null until first placed and set back to null by a reset; handleDrag
	 * and the geocode reply read their positions.
	 */
	private Marker source, destination;
	/**
	 * While false, the next location change geocodes the fix and moves the source marker; it
	 * becomes true after that first fix and goes back to false when the my-location button is
	 * clicked.
	 */
	private boolean flag = false;
	/**
	 * Becomes true the first time callGeCode shows the loading dialog, so later calls don't show
	 * it again; only the GPS-off broadcast sets it back to false.
	 */
	private boolean isDialogAppear = false;

	public static HomeScreen getInstance() {
		return new HomeScreen();
	}

	private Context getCContext() {
		return context;
	}

	/**
	 * On a "reset" extra it removes the source marker, tells HomeApp the order was placed, forgets
	 * both markers, clears both fields, then geocodes the current fix and puts a new source marker
	 * there. Any exception along the way is logged and the rest of the steps are skipped.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Bundle b = arg1.getExtras();
			if (b != null) {
				if (b.getString("action").equals("reset")) {
					try {

						if (source != null)
							source.remove();
						((HomeApp) getCContext()).onOrderPlaced();
						source = null;
						destination = null;
						source_address.setText("");
						destination_address.setText("");
						Location myLoc = mMap.getMyLocation();
						callGeCode(myLoc.getLatitude(), myLoc.getLongitude(),
								"source");
						setSourceMarker(new LatLng(myLoc.getLatitude(),
								myLoc.getLongitude()));

					} catch (Exception e) {
						AppLogger
								.e(TAG, "Exception while getting address", e);
					}
				}
			}

		}
	};

	/**
	 * Only starts a source lookup; the geocode reply then re-places the source marker at its
	 * existing position, not at these coordinates.
	 */
	private BroadcastReceiver getCurrentLocRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Bundle b = arg1.getExtras();
			callGeCode(b.getDouble("lat"), b.getDouble("long"), "source");

		}
	};
	/**
	 * Handles the geocoding reply that callGeCode asks for; action 1 and the "type" extra mirror
	 * the values callGeCode sends.
	 */
	private BroadcastReceiver geoCodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			if (b != null) {

				try {
					int action = b.getInt("action");
					if (action == 1) {
						String address = b.getString("address");
						String type = b.getString("type");
						AppLogger.i(TAG, "Received : " + address);

						// For a source reply, the marker is re-placed at its own position after
						// setting the text, so setSourceMarker pushes the position again together
						// with the address now in the field.
						if (type.equals("source")) {
							source_address.setText(address);

							// This needs the source marker to exist. If it throws, the catch below
							// logs it and hides the loading dialog.
							RideManager.INSTANCE.setSource(source.getPosition(), address);

							KeyBoardUtils.hideKeyBoard(context,
									source_address);
							setSourceMarker(source.getPosition());

						} else if (type.equals("destination")) {
							destination_address.setText(address);
							RideManager.INSTANCE.setDestination(destination.getPosition(), address);
							KeyBoardUtils.hideKeyBoard(context,
									destination_address);
							setDestinationMarker(destination.getPosition());
						}
						// Runs for every action-1 reply that gets this far, whatever its type.
						DialogUtils.hideLocationLoading();

					}
				} catch (Exception e) {
					AppLogger.e(TAG, "Exception while handling geocode reply", e);
					DialogUtils.hideLocationLoading();
				}
			}
		}
	};

	/**
	 * A sender must use the action TAG + "_GEO" to reach geoCodeReceiver; the local broadcast
	 * manager delivers it only within this process.
	 */
	private void registerGeoCodeReceiver() {
		LocalBroadcastManager.getInstance(context).registerReceiver(
				geoCodeReceiver, new IntentFilter(TAG + "_GEO"));
	}

	private void unRegisterGeoCodeReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				geoCodeReceiver);
	}

	/**
	 * Listens on TAG + "_LOC" for "lat" and "long" extras.
	 */
	private void registerLocReqReceiver() {
		LocalBroadcastManager.getInstance(context).registerReceiver(
				getCurrentLocRequestReceiver, new IntentFilter(TAG + "_LOC"));
	}

	private void unRegisterLocReqReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				getCurrentLocRequestReceiver);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for the rest of the lifecycle; onCreate already relies on it, which works because
		// onAttach runs before onCreate.
		this.context = context;


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		markerArrayList = new ArrayList<>();
		// Passing this as the callback routes each nearby-driver list to onDriverListReceived.
		NearByServiceManager.INSTANCE.init(context, this);
		RideManager.INSTANCE.init(context);
		// Registered once here and unregistered in onDestroy, so broadcasts sent while a screen
		// on top pauses this one still arrive.
		registerReceiverLocation();
		registerReceivers();
		registerGeoCodeReceiver();
		registerLocReqReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setUpView runs before the icons are built; the icons are only needed later, once driver
		// markers are drawn.
		View view = inflater.inflate(R.layout.home_screen, container, false);
		setUpView(view);
		icon_green = BitmapDescriptorFactory
				.fromResource(R.drawable.green_car);
		icon_yellow = BitmapDescriptorFactory
				.fromResource(R.drawable.yellow_car);
		return view;
	}

	/**
	 * Saves the coordinate to preferences as strings, zooms to 17, replaces the source marker and
	 * pushes its position plus the field's current text to RideManager. When a destination also
	 * exists, it then fits both markers in view.
	 */
	private void setSourceMarker(LatLng coordinate){


		LocalPreferences.setString(context, "USER_LAT",""+coordinate.latitude);
		LocalPreferences.setString(context, "USER_LONG",""+coordinate.longitude);

		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 17.0f));
		MarkerOptions source_obj = new MarkerOptions().position(coordinate)
				.title("You");
		if (source != null){

			source.remove();}
		source = mMap.addMarker(source_obj);
		// The field may still hold the old address here; the geocode reply calls setSource again
		// once the new address arrives.
		RideManager.INSTANCE.setSource(source.getPosition(), source_address.getText().toString());
		setBoundsMap();
	}
	/**
	 * Same steps as setSourceMarker, but the marker is green and draggable and nothing is written
	 * to preferences.
	 */
	private void setDestinationMarker(LatLng coordinate){

		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 17.0f));
		MarkerOptions destination_obj = new MarkerOptions().position(coordinate)
				.title("Destination").draggable(true)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		if (destination != null)
			destination.remove();
		destination = mMap.addMarker(destination_obj);
		RideManager.INSTANCE.setDestination(destination.getPosition(), destination_address.getText().toString());
		setBoundsMap();

	}
	/**
	 * A new animateCamera call interrupts the running one, so when both markers exist this bounds
	 * animation, with 100 px padding, replaces the zoom-17 move just started by the caller.
	 */
	private void setBoundsMap(){
		if (source != null && destination != null) {
			LatLng sourceLatLng = source.getPosition();
			LatLng destinationLatLng = destination.getPosition();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(sourceLatLng);
			builder.include(destinationLatLng);
			LatLngBounds bounds = builder.build();
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
		}
	}
	/**
	 * Binds the address fields, moves the my-location button, starts the async map load and wires
	 * the copy icons that paste a shared route from HomeApp.
	 */
	private void setUpView(View view) {

		source_address = (AutoCompleteTextView) view
				.findViewById(R.id.source_address);
		// The source field cannot be typed into; it is edited through the PickAddress screen
		// opened below.
		source_address.setEnabled(false);

		view.findViewById(R.id.edit_location).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current marker position and address are sent only when a source
						// marker exists; otherwise PickAddress opens with no extras.
						Intent intent = new Intent(context, PickAddress.class);
						if (source != null){
							intent.putExtra("latitude", source.getPosition().latitude);
							intent.putExtra("longitude", source.getPosition().longitude);
							intent.putExtra("address", source_address.getText().toString().trim());
						}
						// PickAddress.REQ_CODE must match the request code checked in onActivityResult.
						startActivityForResult(intent, PickAddress.REQ_CODE);
					}
				});

		destination_address = (AutoCompleteTextView) view
				.findViewById(R.id.destination_address);

		SupportMapFragment fragment = ((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map));

		locationButton = ((View) fragment.getView().findViewById(0x2));
		// The cast assumes the button sits in a RelativeLayout. Clearing ALIGN_PARENT_TOP with 0
		// is needed because a view with both top and bottom rules stretches between them.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton
				.getLayoutParams();
		// move the my-location button to the bottom
		rlp.setMargins(0, 0, 0, 200);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		// onMapReady is called later, so mMap stays null for the rest of setUpView.
		fragment.getMapAsync(this);

		src_location_copy = (ImageView) view
				.findViewById(R.id.src_location_copy);
		dst_location_copy = (ImageView) view
				.findViewById(R.id.dst_location_copy);
		paste_destination = (ImageView) view
				.findViewById(R.id.paste_destination);
		paste_source = (ImageView) view.findViewById(R.id.paste_source);
		// Each paste icon shows while a shared route holds a valid source / destination.
		paste_destination.setVisibility(StringUtils.isValid(((HomeApp) context).getShareMapDestination()) ? View.VISIBLE : View.GONE);
		paste_source.setVisibility(StringUtils.isValid(((HomeApp) context).getShareMapSource()) ? View.VISIBLE : View.GONE);

		// Acts only while the paste icon shows. A valid shared source fills the text field but
		// does not move the marker or update RideManager; an invalid one shows an alert whose OK
		// geocodes the current fix instead. The icon is hidden either way, so each shared value
		// pastes at most once.
		src_location_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paste_source.getVisibility() == View.GONE) {
					return;
				}
				String copiedText = ((HomeApp) context)
						.getShareMapSource();
				if (StringUtils.isValid(copiedText)) {
					source_address.requestFocus();
					source_address.setText(copiedText.trim());
					source_address.setSelection(source_address.length());
					KeyBoardUtils.hideKeyBoard(context,
							source_address);
				} else {
					DialogUtils.showResponseAlert(
							ResourceManager.loadString(context,
									R.string.invalid_address),
							ResourceManager.loadString(context,
									R.string.okay_txt), null, null,
							new DialogUtils.AlertCallback() {
								@Override
								public void onPositive() {
									Location myLoc = mMap.getMyLocation();
									if (myLoc == null) {
										return;
									}
									callGeCode(myLoc.getLatitude(),
											myLoc.getLongitude(), "source");
									setSourceMarker(new LatLng(myLoc.getLatitude(),
											myLoc.getLongitude()));
								}

								@Override
								public void onNegative() {

								}

								@Override
								public void onNeutral() {

								}
							});
				}
				paste_source.setVisibility(View.GONE);
			}
		});

		// Same flow for the destination, except the invalid-address alert has no callback and so
		// takes no action.
		dst_location_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (paste_destination.getVisibility() == View.GONE) {
					return;
				}
				String copiedText = ((HomeApp) context)
						.getShareMapDestination();
				if (StringUtils.isValid(copiedText)) {
					destination_address.requestFocus();
					destination_address.setText(copiedText.trim());
					destination_address.setSelection(destination_address
							.length());
					KeyBoardUtils.hideKeyBoard(context,
							destination_address);
				} else {
					DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.invalid_address), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
				}
				paste_destination.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * True when either the GPS or network provider is on; an exception from either check counts as
	 * that provider being off.
	 */
	public Boolean checkLocation() {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		return !(!gps_enabled && !network_enabled);
	}

	/**
	 * Either fine or coarse location permission is enough.
	 */
	public boolean checkLocationPermission() {
		return ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public void makePermissionRequest() {
		ActivityCompat.requestPermissions((HomeApp) context,
				new String[] {
						android.Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION },
                MY_PERMISSIONS_REQUEST_LOCATION);
	}

	/**
	 * Turns on the my-location layer only with a location permission; without one it hides the
	 * loading dialog and records the denial in RideManager. It then moves the camera to a fixed
	 * start at zoom 9.5 and clamps zoom to 5–18, which takes in the 17 used by the marker methods.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat
						.checkSelfPermission(
								context,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			RideManager.INSTANCE.setLocationPermissionGranted(
					true);
			mMap.setMyLocationEnabled(true);
		} else {
			DialogUtils.hideLocationLoading();
			RideManager.INSTANCE.setLocationPermissionGranted(
					false);
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.3548,
				51.1839), 9.5f));
		mMap.setMaxZoomPreference(18.0f);
		mMap.setMinZoomPreference(5.0f);

		mMap.getUiSettings().setRotateGesturesEnabled(false);

		// Only the first fix after flag is cleared geocodes and moves the source marker; every fix
		// is logged.
		mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				if (!flag) {

					callGeCode(location.getLatitude(), location.getLongitude(),
							"source");
					LocalPreferences.setString(context, "USER_LAT",""+location.getLatitude());
					LocalPreferences.setString(context, "USER_LONG",""+location.getLongitude());
					// The coordinate is read back from the strings just stored; for example 10.5
					// and 20.25 are saved as "10.5" and "20.25" and parse back to the same
					// doubles, since Java's double-to-string form round-trips exactly.
					LatLng coordinate = new LatLng(Double.valueOf(LocalPreferences.getString(context, "USER_LAT")), Double.valueOf(LocalPreferences.getString(context, "USER_LONG")));
					setSourceMarker(coordinate);

					flag = true;
					AppLogger.i(TAG,
							"Inside setting current location first time");
				}
				AppLogger.i(TAG,
						"Location Updated " + location.getLatitude() + ", "
								+ location.getLongitude());
			}
		});
		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				handleDrag(marker);
			}

			@Override
			public void onMarkerDrag(Marker marker) {

			}
		});

		// Returning false keeps the map's own re-centering; clearing flag makes the next fix
		// geocode and move the source marker again.
		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			@Override
			public boolean onMyLocationButtonClick() {
				AppLogger.i(TAG, "My location button clicked");
				flag = false;
				return false;
			}
		});
	}

	/**
	 * Matches the dragged marker's id against the current source, then the destination, geocodes
	 * its drop position and re-creates that marker there through the set method.
	 */
	private void handleDrag(Marker marker) {

		String id = marker.getId();
		if (id.equals(source.getId())) {
			AppLogger.i(TAG, "Dragging marker of source");
			callGeCode(marker.getPosition().latitude, marker.getPosition().longitude,
					"source");
			setSourceMarker(marker.getPosition());

		} else if (id.equals(destination.getId())) {
			AppLogger.i(TAG, "Dragging marker of destination");
			callGeCode(marker.getPosition().latitude, marker.getPosition().longitude,
					"destination");
			setDestinationMarker(marker.getPosition());
		} else {
			AppLogger.e(TAG, "Unknown id of marker dragged");
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_user_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Forwards the notifications item to HomeApp and still lets the superclass handle the
		// item.
		if (item.getItemId() == R.id.navigation_notifications) {
			((HomeApp) context).onNotification();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resolves the tapped suggestion's place id through the Places API; the result arrives later
	 * in mUpdatePlaceDetailsCallbackSource.
	 */
	private AdapterView.OnItemClickListener mAutocompleteClickListenerSource = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			KeyBoardUtils.hideKeyBoard(context,
					source_address);
			final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapter
					.getItem(position);

			final String placeId = String.valueOf(item.placeId);

			AppLogger.i(TAG, "Selected: " + item.description);
			PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
			placeResult.setResultCallback(mUpdatePlaceDetailsCallbackSource);
			AppLogger.i(TAG, "Fetching details for ID: "
					+ item.placeId);
		}
	};

	/**
	 * Same as the source listener, with results going to mUpdatePlaceDetailsCallbackDestination.
	 */
	private AdapterView.OnItemClickListener mAutocompleteClickListenerDestination = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			KeyBoardUtils.hideKeyBoard(context,
					destination_address);
			final PlaceArrayAdapter.PlaceAutocomplete item = mPlaceArrayAdapterDestination
					.getItem(position);

			final String placeId = String.valueOf(item.placeId);

			AppLogger.i(TAG, "Selected: " + item.description);
			PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
					.getPlaceById(mGoogleApiClient, placeId);
			placeResult.setResultCallback(mUpdatePlaceDetailsCallbackDestination);
			AppLogger.i(TAG, "Fetching details for ID: "
					+ item.placeId);
		}
	};

	/**
	 * On success it moves the source marker to the first place's coordinate; the text field is not
	 * changed, so RideManager receives whatever text it already holds.
	 */
	private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallbackSource = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			if (!places.getStatus().isSuccess()) {
				AppLogger.e(TAG,
						"Place query did not complete. Error: "
								+ places.getStatus().toString());
				return;
			}
			// Selecting the first object buffer.
			final Place place = places.get(0);
			LatLng coordinate = place.getLatLng();

			setSourceMarker(coordinate);
		}
	};
	/**
	 * Mirrors the source callback for the destination marker.
	 */
	private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallbackDestination = new ResultCallback<PlaceBuffer>() {
		@Override
		public void onResult(PlaceBuffer places) {
			if (!places.getStatus().isSuccess()) {
				AppLogger.e(TAG,
						"Place query did not complete. Error: "
								+ places.getStatus().toString());
				return;
			}

			final Place place = places.get(0);
			LatLng coordinate = place.getLatLng();

			setDestinationMarker(coordinate);
		}
	};

	public HomeScreen() {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops nearby-driver updates while hidden; onResume resumes them.
		NearByServiceManager.INSTANCE.pauseNearByService();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mGoogleApiClient != null) {
			if (!mGoogleApiClient.isConnecting()
					&& !mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		}
		if (!isDialogAppear && checkLocation()) {
			// Clicking the my-location button runs its listener, which clears flag, so the next
			// fix re-geocodes and moves the source marker.
			locationButton.performClick();
		} else {
			locationButton.performClick();
		}
		NearByServiceManager.INSTANCE.resumeNearByService();
	}

	@Override
	public void onDestroy() {
		// Releases the four receivers registered in onCreate, then shuts down both manager
		// singletons.
		super.onDestroy();
		unRegisterReceivers();
		unRegisterReceiverLocation();
		unRegisterGeoCodeReceiver();
		unRegisterLocReqReceiver();
		NearByServiceManager.INSTANCE.destroyNearByService();
		RideManager.INSTANCE.destroy();
	}

	@Override
	public void onDriverListReceived(List<NearByDriversResponse.Result.DriverInfo> driverInfo) {
		populateDriverDataOnMap(driverInfo);
	}

	/**
	 * A non-empty list replaces all old driver markers with new ones: yellow when getOnJob() is 1,
	 * green otherwise. A null or empty list just removes the old markers. For example, three
	 * drivers where one has latitude "abc" produce two markers and one log line.
	 */
	private void populateDriverDataOnMap(List<NearByDriversResponse.Result.DriverInfo> listDriverInfo) {
		// Until the map is ready there is nothing to draw on; the next list redraws the markers.
		if (mMap == null) return;
		if (listDriverInfo != null && listDriverInfo.size() > 0) {
			AppLogger.i(TAG, "driverInfoList size : " + listDriverInfo.size());
			if (markerArrayList.size() > 0) {
				for (int i = 0; i < markerArrayList.size(); i++) {
					markerArrayList.get(i).remove();
				}
				AppLogger.i(TAG, "Öld marker removed count : " + markerArrayList.size());
				markerArrayList.clear();
			}
			for (int i = 0; i < listDriverInfo.size(); i++) {
				NearByDriversResponse.Result.DriverInfo driverInfo = listDriverInfo.get(i);
				LatLng mLatLng = null;
				try {
					// Double.valueOf throws on a malformed or null string; the catch leaves
					// mLatLng null, so that driver is skipped.
					mLatLng = new LatLng(Double.valueOf(driverInfo.getLat()), Double.valueOf(driverInfo.getLng()));
				} catch (Exception ex) {
					AppLogger.e(TAG, "Getting invalid lat long for driver : " + driverInfo.getDriverName());
				}
				if (mLatLng != null) {
					Marker marker;
					if (driverInfo.getOnJob() == 1) {
						marker = mMap.addMarker(new MarkerOptions().position(
								mLatLng).icon(icon_yellow).title(
								driverInfo.getDriverName()));
						markerArrayList.add(marker);
					} else {
						marker = mMap.addMarker(new MarkerOptions().position(
								mLatLng).icon(icon_green).title(
								driverInfo.getDriverName()));
						markerArrayList.add(marker);
					}
					AppLogger.i(TAG, "Adding marker for driver : " + driverInfo.getDriverName());
				}
			}
		} else {
			if (markerArrayList.size() > 0) {
				for (int i = 0; i < markerArrayList.size(); i++) {
					markerArrayList.get(i).remove();
				}
				AppLogger.i(TAG, "Öld marker removed count : " + markerArrayList.size());
				markerArrayList.clear();
			}
			AppLogger.i(TAG, "Getting in-valid driver list");
		}
	}

	private void registerReceivers() {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				new IntentFilter(TAG));
	}

	private void unRegisterReceivers() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	/**
	 * Starts GeoCodingService with the fragment's tag, the address type ("source" or
	 * "destination"), action 1 and the coordinates; geoCodeReceiver expects the same action and
	 * type back.
	 */
	public void callGeCode(double latitude, double longitude,
						   String addressType) {
		Intent intent = new Intent(context, GeoCodingService.class);
		intent.putExtra("tag", TAG);
		intent.putExtra("type", addressType);
		intent.putExtra("action", 1);
		intent.putExtra("lat", latitude);
		intent.putExtra("long", longitude);
		context.startService(intent);
		// Shows the loading dialog at most once until the GPS-off broadcast clears isDialogAppear;
		// geoCodeReceiver hides it on each reply.
		if (!isDialogAppear) {
			isDialogAppear = true;
			DialogUtils.showLocationLoading();
		}
	}

	/**
	 * A PickAddress result already carries its address, so the text is set before setSourceMarker,
	 * and RideManager gets the picked address with the position; no geocode call is needed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PickAddress.REQ_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					double latitude = bundle.getDouble("latitude");
					double longitude = bundle.getDouble("longitude");
					String address = bundle.getString("address");

					source_address.setText(address);

					LatLng latLng = new LatLng(latitude, longitude);
					setSourceMarker(latLng);

					AppLogger.i(TAG, "Address picked from address picker");
					AppLogger.i(TAG, "Location (" + latitude + ", " + longitude
							+ ") --> " + address);

				} else {
					AppLogger.e(TAG, "Getting bundle null");
				}
			} else {
				AppLogger.w(TAG, "No address picked from address picker");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registered on the context rather than the local broadcast manager, because provider changes
	 * are system broadcasts; onDestroy must unregister it on the same context.
	 */
	private void registerReceiverLocation() {
		context.registerReceiver(gpsLocationReceiver, new IntentFilter(
				"android.location.PROVIDERS_CHANGED"));
	}

	private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
				LocationManager service = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				boolean enabled = service
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// With GPS off, isDialogAppear is cleared so that the next callGeCode shows the
				// loading dialog again.
				if (!enabled) {
					isDialogAppear = false;
				}
			}
		}
	};

	private void unRegisterReceiverLocation() {
		context.unregisterReceiver(gpsLocationReceiver);
	}

}
