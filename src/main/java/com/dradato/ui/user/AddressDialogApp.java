/*
 * Dialog-styled activity that creates or edits one delivery address and returns it to its caller.
 * The "DAO" extra chooses the mode: null means add, and a DAddress fills the form for editing. The
 * chosen map point lives on picLocation, with the address as its text and a LatLng as its tag, and
 * the picker round trip through onActivityResult replaces both. On save, the form goes through
 * validate and then to ServiceManager. Only a successful response sets RESULT_OK with the saved
 * address under "DAO", replaces the stored default when that address is marked default, and
 * finishes.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.manager.DefaultDAddressManager;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.AddAddressResponse;
import com.dradato.ui.address.PickAddress;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class AddressDialogApp extends BaseActivity {
    /**
     * Log tag used by every AppLogger call in this activity.
     */
    private final String TAG = AddressDialogApp.class.getSimpleName();
    /**
     * Address being edited, read once from the "DAO" extra. Null selects add mode; a non-null
     * value supplies the addressId sent with an edit.
     */
    private DAddress dAddress;
    /**
     * Holds the chosen location in two parts: the shown text is the address and the tag is its
     * LatLng. When saving, the tag decides whether coordinates exist, not the text.
     */
    private TextView picLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_d_address_lay);
        // Touching outside the window does not close it. With the empty onBackPressed, the cancel
        // button and a successful save are the only ways out.
        setFinishOnTouchOutside(false);
        // getExtras() must return a bundle or this line throws. The "DAO" value itself may be
        // null, which means add.
        dAddress = (DAddress) getIntent().getExtras().getSerializable("DAO");
        picLocation = findViewById(R.id.pic_location_by_gps);
        final EditText name = findViewById(R.id.name);
        final EditText phone = findViewById(R.id.phone);
        final EditText buildingNo = findViewById(R.id.building_no);
        final EditText street = findViewById(R.id.street);
        final EditText zone = findViewById(R.id.zone);
        final Button mAddUpdateDAddress = findViewById(R.id.add_update_btn);
        final CheckBox is_default_address = (CheckBox) findViewById(R.id.def_check);
        // Cancel returns RESULT_CANCELED with an empty intent, so the caller gets no address.
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                AddressDialogApp.this.setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // In edit mode, each field that holds a valid string is copied into the form. Fields that
        // are not valid leave the inputs as the layout made them.
        if (dAddress != null) {
            mAddUpdateDAddress.setText("Update");
            if (StringUtils.isValid(dAddress.address)) {
                picLocation.setText(dAddress.address);
                try {
                    // If lat or lng is null or not a number, valueOf throws and the tag stays
                    // unset, so only the text shows, with no point behind it.
                    picLocation.setTag(new LatLng(Double.valueOf(dAddress.lat), Double.valueOf(dAddress.lng)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (StringUtils.isValid(dAddress.buildingNum)) {
                buildingNo.setText(dAddress.buildingNum);
            }
            if (StringUtils.isValid(dAddress.street)) {
                street.setText(dAddress.street);
            }
            if (StringUtils.isValid(dAddress.zone)) {
                zone.setText(dAddress.zone);
            }
            if (StringUtils.isValid(dAddress.name)) {
                name.setText(dAddress.name);
            }
            if (StringUtils.isValid(dAddress.phoneNum)) {
                phone.setText(dAddress.phoneNum);
            }
            // Only the string "1" checks the box, and any other valid value clears it. A value
            // that is not valid leaves the layout's state.
            if (StringUtils.isValid(dAddress.isDefault)) {
                if (dAddress.isDefault.equals("1")) {
                    is_default_address.setChecked(true);
                } else {
                    is_default_address.setChecked(false);
                }
            }
            // Sets the text and the tag again, this time without the validity check above, so the
            // text is written even when the address is not valid. A parse failure here again
            // leaves the tag as it was.
            try {
                String address = dAddress.address;
                String latitude = dAddress.lat, longitude = dAddress.lng;
                picLocation.setText(address);
                picLocation.setTag(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        findViewById(R.id.pick_loc_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressDialogApp.this, PickAddress.class);
                // The tag is read back as a LatLng, so any other object stored there would fail
                // this cast.
                LatLng latLng = null;
                if (picLocation.getTag() != null) {
                    latLng = (LatLng) picLocation.getTag();
                }
                // With no point yet, the picker opens without extras. Otherwise it starts at the
                // current point and address. PickAddress.REQ_CODE must match the check in
                // onActivityResult.
                if (latLng == null) {
                    startActivityForResult(intent, PickAddress.REQ_CODE);
                } else {
                    intent.putExtra("latitude", latLng.latitude);
                    intent.putExtra("longitude", latLng.longitude);
                    intent.putExtra("address", picLocation.getText().toString().trim());
                    startActivityForResult(intent, PickAddress.REQ_CODE);
                }
            }
        });

        mAddUpdateDAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coordinates become strings built from the tag's doubles, e.g. 25.3 becomes
                // "25.3".
                String address = picLocation.getText().toString(), latitiude = null, longitude = null;
                LatLng addressLatLng = (LatLng) picLocation.getTag();
                if (addressLatLng != null) {
                    latitiude = "" + addressLatLng.latitude;
                    longitude = "" + addressLatLng.longitude;
                } else {
                    // Without a tag, the address text is dropped and latitude and longitude stay
                    // null, so a label with no coordinates is never sent.
                    address = "";
                }
                String buildingNumber = buildingNo.getText().toString().trim();
                String mstreet = street.getText().toString().trim();
                String mzone = zone.getText().toString().trim();
                String mphone = phone.getText().toString().trim();
                String mname = name.getText().toString().trim();
                // The default flag travels as "1" or "0", the same values tested on isDefault
                // elsewhere in this activity.
                String defaults = "0";
                if (is_default_address.isChecked()) {
                    defaults = "1";
                }
                // Nothing is sent when validation fails, and the form stays open with its input.
                if (validate(address, latitiude, longitude, buildingNumber, mstreet, mzone, mphone, mname)) {
                    // The mode fixed in onCreate picks the call. A non-null dAddress edits that
                    // record by its addressId; null adds a new one.
                    if (dAddress != null) { // edit
                        editDAddressData(AddressDialogApp.this, dAddress.addressId, latitiude, longitude, address,
                            buildingNumber, mstreet, mzone, defaults, mname, mphone);
                    } else { //add
                        addDAddressData(AddressDialogApp.this, latitiude, longitude, address,
                            buildingNumber, mstreet, mzone, defaults, mname, mphone);
                    }
                }
            }
        });
    }

    /**
     * Returns true unless the input breaks one of two rules. With both coordinates, a filled
     * building, street and zone is accepted at once; otherwise a missing address rejects. Then
     * building, street and zone must be all filled or all empty. Example: coordinates present,
     * address "A", building "5", street and zone empty. The first test fails and the address
     * passes, then building is filled but street is not, so the result is false. With no
     * coordinates and all three empty, the result is true.
     */
    private boolean validate(String address, String lat, String lng, String building, String street, String zone,
                             String phone, String name) {
        if (StringUtils.isValid(lat) && StringUtils.isValid(lng)) {
            if (StringUtils.isValid(building) && StringUtils.isValid(street) && StringUtils.isValid(
                zone)) {
                return true;
            }
            if (!StringUtils.isValid(address)) {
                return false;
            }
        }
        // Partly filled building/street/zone fields must be filled completely
        if (StringUtils.isValid(building) || StringUtils.isValid(street) || StringUtils.isValid(
            zone)) {
            if (!StringUtils.isValid(building)) {
                return false;
            }
            if (!StringUtils.isValid(street)) {
                return false;
            }
            if (!StringUtils.isValid(zone)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Back presses are ignored; the user leaves through the cancel button or a save.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with AppController on every resume, including after the picker
        // returns.
        AppController.setCurrentActivity(this);
    }

    /**
     * Sends a new address. The progress dialog shows during the call, and on success the
     * response's address is put under "DAO" for the caller.
     */
    private void addDAddressData(final Context context, String latitude, String longitude,
                                 String selectedAddress,
                                 String buildingNumber, String street, String zone, String defaults, String mname,
                                 String mphone) {
        ServiceManager.INSTANCE.addDAddresses(context, latitude, longitude, selectedAddress, buildingNumber,
            street, zone, defaults, mphone, mname,
            "", "", "", "", "",
            new CallBack2<AddAddressResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(AddAddressResponse response, String message) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DAO", response.result);
                    intent.putExtras(bundle);
                    // Saving the default runs inside a try, so a missing result or flag is only
                    // logged. The result is still set and the activity still finishes.
                    try {
                        // The response's isDefault, not the checkbox, decides whether the stored
                        // default address is replaced.
                        if (response.result.isDefault.equals("1")) {
                            AppLogger.i(TAG, "Default address added");
                            DefaultDAddressManager.INSTANCE.saveDefaultAddress(context, response.result);
                        } else {
                            AppLogger.i(TAG, "Default address not added");
                        }
                    } catch (Exception e) {
                        AppLogger.e(TAG, "Error", e);
                    }
                    AddressDialogApp.this.setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(int statusCode, String errorMessage) {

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
     * Updates the record named by addressId with the form's fields. Success handling matches
     * addDAddressData, except the address is put straight on the intent.
     */
    private void editDAddressData(final Context context, String addressId, String latitude, String longitude,
                                  String selectedAddress, String buildingNumber, String street, String zone, String defaults, String mname, String mphone) {
        ServiceManager.INSTANCE.editDAddresses(context, addressId, latitude, longitude, selectedAddress, buildingNumber,
            street, zone, defaults, mname, mphone,
            "", "", "", "", "",
            new CallBack2<AddAddressResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(AddAddressResponse response, String message) {
                    Intent intent = new Intent();
                    intent.putExtra("DAO", response.result);
                    try {
                        if (response.result.isDefault.equals("1")) {
                            AppLogger.i(TAG, "Default address added");
                            DefaultDAddressManager.INSTANCE.saveDefaultAddress(context, response.result);
                        } else {
                            AppLogger.i(TAG, "Default address not added");
                        }
                    } catch (Exception e) {
                        AppLogger.e(TAG, "Error", e);
                    }
                    AddressDialogApp.this.setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(int statusCode, String errorMessage) {

                }

                @Override
                public void fallingInUnknownException() {

                }

                @Override
                public void networkConnectivityNotFound() {

                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with PickAddress.REQ_CODE changes the location. A cancelled pick
        // keeps the previous point and text.
        if (resultCode == RESULT_OK && requestCode == PickAddress.REQ_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // getDouble returns 0.0 for a missing key, so a result bundle without coordinates
                // sets the point to (0, 0).
                double latitude = bundle.getDouble("latitude");
                double longitude = bundle.getDouble("longitude");
                String address = bundle.getString("address");
                picLocation.setText(address);
                picLocation.setTag(new LatLng(latitude, longitude));
                AppLogger.i(TAG, "Address picked from address picker");
                AppLogger.i(TAG, "Location (" + latitude + ", " + longitude + ") --> " + address);
            } else {
                AppLogger.e(TAG, "Getting bundle null");
            }
        }
    }

}
