/*
 * Lets the user add a delivery address, or edit one passed in under the "DAO" extra; when that
 * extra is absent the screen works in add mode. onCreate fills the form from the loaded address,
 * or from the stored user's phone and email, and wires the location row to PickAddress and the
 * button to validate. Coordinates exist only as a LatLng tag on picLocation, and building, street
 * and zone only in fields; onActivityResult refreshes both after a pick. A form that passes
 * validate goes to editDAddressData or addDAddressData, whose success callbacks store the email
 * and default address, return the saved address with RESULT_OK and finish.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class AddUpdateDAddressApp extends BaseActivity {

    private final String TAG = AddUpdateDAddressApp.class.getSimpleName();
    private TextView picLocation;
    /**
     * The address being edited, or null in add mode; it picks the title, the button text and which
     * service call the button makes.
     */
    private DAddress dAddress;
    private EditText pin_code, email_id, first_name, last_name;
    /**
     * Building, street and zone start from the loaded address in edit mode, empty otherwise, and
     * the address picker's result (PickAddress.REQ_CODE) replaces them. They are sent as they are on submit.
     */
    private String building = "", strt = "", zne = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_update_daddress_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() must return a Bundle, so callers need to attach extras even in add mode; a
        // missing "DAO" key only yields null here.
        dAddress = (DAddress) getIntent().getExtras().getSerializable("DAO");

        picLocation = (TextView) findViewById(R.id.pic_location_by_gps);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        email_id = (EditText) findViewById(R.id.email_id);
        pin_code = (EditText) findViewById(R.id.pin_code);
        EditText city = (EditText) findViewById(R.id.city);
        EditText name = (EditText) findViewById(R.id.name);
        EditText phone = (EditText) findViewById(R.id.phone);
        Button btn = (Button) findViewById(R.id.add_update_btn);
        CheckBox defCheck = (CheckBox) findViewById(R.id.def_check);
        TextView textview_fname = (TextView) findViewById(R.id.fname_tag);
        TextView textview_lname = (TextView) findViewById(R.id.lname_tag);
        TextView textview_email = (TextView) findViewById(R.id.email_tag);
        TextView textview_city = (TextView) findViewById(R.id.city_tag);
        TextView textview_sim = (TextView) findViewById(R.id.s_im8);
        TextView textview_pos = (TextView) findViewById(R.id.postal_tag);
        RelativeLayout relativelayout_picloc = (RelativeLayout) findViewById(R.id.pick_loc_lay);


        LocalPreferences.getString(this, "language").equals("en");

        if (dAddress != null) {
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.change_address));
            btn.setText(getString(R.string.save));
            // Seeded from the loaded address so that saving without a new pick resends the stored
            // building, street and zone.
            building = dAddress.buildingNum;
            strt = dAddress.street;
            zne = dAddress.zone;
            // Each field is filled only when its stored value passes StringUtils.isValid;
            // otherwise the field keeps what the layout gives it.
            if (StringUtils.isValid(dAddress.firstName)) {
                first_name.setText(dAddress.firstName);
            }
            if (StringUtils.isValid(dAddress.lastName)) {
                last_name.setText(dAddress.lastName);
            }
            if (StringUtils.isValid(dAddress.phoneNum)) {
                phone.setText(dAddress.phoneNum);
            }
            if (StringUtils.isValid(dAddress.emailid)) {
                email_id.setText(dAddress.emailid);
            }
            if (StringUtils.isValid(dAddress.pincode)) {
                pin_code.setText(dAddress.pincode);
            }
            if (StringUtils.isValid(dAddress.city)) {
                city.setText(dAddress.city);
            }

            if (StringUtils.isValid(dAddress.address)) {
                picLocation.setText(dAddress.address);
                // Like the block below, a lat or lng that does not parse is only printed.
                try {
                    picLocation.setTag(new LatLng(Double.valueOf(dAddress.lat), Double.valueOf(dAddress.lng)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (StringUtils.isValid(dAddress.name)) {
                name.setText(dAddress.name);
            }
            if (StringUtils.isValid(dAddress.phoneNum)) {
                phone.setText(dAddress.phoneNum);
            }
            // Only the exact string "1" checks the box, and any other valid value clears it; an
            // invalid value leaves the checkbox as laid out.
            if (StringUtils.isValid(dAddress.isDefault)) {
                if (dAddress.isDefault.equals("1")) {
                    defCheck.setChecked(true);
                } else {
                    defCheck.setChecked(false);
                }
            }
            // Sets the text and tag again without the isValid check on the address. If lat or lng
            // is null or unparsable, Double.valueOf throws after the text is set, so the text
            // changes but the earlier tag stays.
            try {
                String mapAddress = dAddress.address;
                String lat = dAddress.lat;
                String lng = dAddress.lng;
                picLocation.setText(mapAddress);
                picLocation.setTag(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Add mode prefills contact fields from the stored user, and LocalPreferences.getUser
            // must return a user because its result is dereferenced twice.
            getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.shipping_address));
            String mono = LocalPreferences.getUser(this).getMobile_Number();
            if (StringUtils.isValid(mono)) {
                phone.setText(mono);
            }
            String email = LocalPreferences.getUser(this).getEmail();
            if (StringUtils.isValid(email)) {
                email_id.setText(email);
            }
        }


        // The LatLng stored as picLocation's tag is the only source of coordinates on this screen.
        // PickAddress.REQ_CODE must match the case in onActivityResult.
        findViewById(R.id.pick_loc_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tag the picker opens without extras. Otherwise it gets the tagged point
                // and the shown text, plus, in edit mode, the loaded address's building, zone and
                // street rather than any values from a later pick.
                Intent intent = new Intent(AddUpdateDAddressApp.this, PickAddress.class);
                LatLng cur_loc = null;

                if (picLocation.getTag() != null) {
                    cur_loc = (LatLng) picLocation.getTag();
                }

                if (cur_loc == null) {
                    startActivityForResult(intent, PickAddress.REQ_CODE);
                } else {
                    intent.putExtra("latitude", cur_loc.latitude);
                    intent.putExtra("longitude", cur_loc.longitude);
                    intent.putExtra("address", picLocation.getText().toString().trim());
                    if (dAddress != null) {
                        intent.putExtra("BUILDING_NO", dAddress.buildingNum);
                        intent.putExtra("ZONE", dAddress.zone);
                        intent.putExtra("STREET", dAddress.street);

                    }
                    startActivityForResult(intent, PickAddress.REQ_CODE);
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tagged LatLng(25.28, 51.53) becomes the strings "25.28" and "51.53" by
                // concatenation. Without a tag, lat and lng stay null and the address text sent is
                // cleared to "".
                String strAddress = picLocation.getText().toString();
                LatLng latLng = (LatLng) picLocation.getTag();
                String lat = null;
                String lng = null;
                if (latLng != null) {
                    lat = latLng.latitude + "";
                    lng = latLng.longitude + "";
                } else {
                    strAddress = "";
                }

                String first_name1= first_name.getText().toString().trim();
                String last_name1=last_name.getText().toString().trim();
                String email_id1=email_id.getText().toString().trim();
                String pin_code1=pin_code.getText().toString().trim();

                String pno_value = phone.getText().toString().trim();
                String name_value = name.getText().toString().trim();
                String city_value = city.getText().toString().trim();


                // Encoded as "1" or "0", the same encoding read from isDefault when an address is
                // loaded.
                String isDefault = defCheck.isChecked() ? "1" : "0";

                // The building, street and zone sent are the fields from the last pick, or the
                // loaded address's when there was none.
                if (validate(strAddress, lat, lng, building, strt, zne,
                        pno_value, name_value,first_name1,last_name1,email_id1,pin_code1,city)) {
                    // Only edit mode sends an id, the loaded address's addressId, and the server's
                    // reply is handled the same way on both paths.
                    if (dAddress != null) {
                        editDAddressData(AddUpdateDAddressApp.this, dAddress.addressId,
                                lat, lng, strAddress, building, strt, zne, isDefault,
                                name_value, pno_value,
                                first_name1, last_name1, email_id1, pin_code1, city_value);
                    } else {
                        addDAddressData(AddUpdateDAddressApp.this, lat, lng, strAddress,
                                building, strt, zne, isDefault, name_value,
                                pno_value,first_name1,last_name1,email_id1,pin_code1,city_value);
                    }
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure. First name, last name, email, location
     * text and phone each show a toast on failure; the coordinate and building, street and zone
     * rules after them return false without a message. The location check reads picLocation's text
     * itself, not strAddress, so a cleared strAddress does not trip it.
     */
    private boolean validate(String strAddress, String lat, String lng, String buildNo,
                             String street, String zone, String pno, String name,
                             String first_name1, String lastname1, String email_id, String pin_code1, EditText city) {

        if(!StringUtils.isValid(first_name1)) {
            Toast.makeText(this, ResourceManager.loadString(this, R.string.invalid_f_name),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!StringUtils.isValid(lastname1)) {
            Toast.makeText(this, ResourceManager.loadString(this, R.string.invalid_l_name),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!StringUtils.isValidEmail(email_id)) {
            Toast.makeText(this, ResourceManager.loadString(this, R.string.invalid_email),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // The error set here stays on the row until a successful pick clears it in
        // onActivityResult.
        if (TextUtils.isEmpty(picLocation.getText().toString())) {
            picLocation.setError(getString(R.string.pick_loc_by_gps));
            Toast.makeText(this,
                    ResourceManager.loadString(this, R.string.pick_loc_by_gps),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!StringUtils.isValidMobileNo(pno)) {
            Toast.makeText(this,
                    ResourceManager.loadString(this, R.string.invalid_phone),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // With both coordinates present, a full building, street and zone triple passes at once.
        // Otherwise an empty address text fails, and a non-empty one falls through. Example: lat
        // "25.2", lng "51.5", building "12", street "", zone "" with address text falls through
        // and fails on street below.
        if (StringUtils.isValid(lat) && StringUtils.isValid(lng)) {
            if (StringUtils.isValid(buildNo) && StringUtils.isValid(street) && StringUtils.isValid(zone)) {
                return true;
            } else if (!StringUtils.isValid(strAddress)) {
                return false;
            }
        }
        // All three empty skips this block and passes, so an address with no building, street or
        // zone is accepted; any one filled requires the other two.
        if (StringUtils.isValid(buildNo) || StringUtils.isValid(street) || StringUtils.isValid(zone)) {
            // if one is entered then all should be entered
            if (!StringUtils.isValid(buildNo)) {

                return false;
            } else if (!StringUtils.isValid(street)) {
                return false;
            } else if (!StringUtils.isValid(zone)) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on creation, so AppController points at
        // this screen again after the picker closes.
        AppController.setCurrentActivity(this);
    }

    /**
     * Hands every field to ServiceManager.addDAddresses, with pno passed before name, the reverse
     * of this method's parameter order. The progress dialog is shown in onLoadingStarted and
     * hidden in onLoadingEnd.
     */
    private void addDAddressData(final Context context, String latitude,
                                 String longitude, String address, String buildingNum,
                                 String street, String zone, String isDefault, final String name,
                                 final String pno, final String first_name, final String last_name, final String email_id, final String pin_code, final String city) {
        ServiceManager.INSTANCE.addDAddresses(context, latitude, longitude, address, buildingNum, street,
                zone, isDefault, pno, name, first_name, last_name, email_id, pin_code, city, new CallBack2<AddAddressResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(AddAddressResponse addAddressResponse, String s) {

                        Intent intent = new Intent();

                        // The saved address goes back under "DAO", the same key this screen reads
                        // on entry.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DAO", addAddressResponse.result);
                        intent.putExtras(bundle);

                        // One try covers both saves. An exception, such as a null result or a null
                        // isDefault, is logged, and setResult and finish still run; if the email
                        // step throws, the default address is not saved.
                        try {
                            if (addAddressResponse.result.saveEmail) {
                                LocalPreferences.setString(context, "EMAIL", addAddressResponse.result.emailid);
                            }

                            if (addAddressResponse.result.isDefault.equals("1")) {
                                AppLogger.i(TAG, "Default address added");
                                DefaultDAddressManager.INSTANCE.saveDefaultAddress(context, addAddressResponse.result);
                            } else {
                                AppLogger.i(TAG, "Default address not added");
                            }
                        } catch (Exception e) {
                            AppLogger.e(TAG, "Error", e);
                        }

                        // Setting the result before finish delivers the saved address to the
                        // caller's onActivityResult with RESULT_OK.
                        setResult(RESULT_OK, intent);

                        finish();
                    }

                    // These failure callbacks do nothing here, so the screen stays open with the
                    // form as entered.
                    @Override
                    public void networkConnectivityNotFound() {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void fallingInUnknownException() {

                    }
                });
    }

    /**
     * Same flow as addDAddressData, except that addressId selects the address to update and pno
     * again goes before name in the service call.
     */
    private void editDAddressData(final Context context, String addressId,
                                  String latitude, String longitude, String address, String buildingNum,
                                  String street, String zone, String isDefault, final String name,
                                  final String pno,final String first_name, final String last_name, final String email_id, final String pin_code, final String city) {
        ServiceManager.INSTANCE.editDAddresses(context, addressId, latitude, longitude, address, buildingNum,
                street, zone, isDefault, pno, name, first_name, last_name, email_id, pin_code, city, new CallBack2<AddAddressResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(AddAddressResponse addAddressResponse, String s) {
                        Intent intent = new Intent();
                        // Put straight on the intent rather than through a Bundle, under the same
                        // "DAO" key the add path uses.
                        intent.putExtra("DAO", addAddressResponse.result);

                        try {
                            // Unlike the add path, the email is stored only when the edited
                            // address is the default, because the saveEmail check sits inside this
                            // branch.
                            if (addAddressResponse.result.isDefault.equals("1")) {
                                AppLogger.i(TAG, "Default address added");
                                if (addAddressResponse.result.saveEmail) {
                                    LocalPreferences.setString(context, "EMAIL", addAddressResponse.result.emailid);
                                }

                                DefaultDAddressManager.INSTANCE.saveDefaultAddress(context, addAddressResponse.result);
                            } else {
                                AppLogger.i(TAG, "Default address not added");
                            }
                        } catch (Exception e) {
                            AppLogger.e(TAG, "Error", e);
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    // As on the add path, these failure callbacks do nothing, so the form stays
                    // open for another try.
                    @Override
                    public void networkConnectivityNotFound() {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void fallingInUnknownException() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK changes state; a cancelled pick keeps the previous text, tag and
        // building, street and zone.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PickAddress.REQ_CODE:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Bundle.getDouble returns 0.0 for a missing key, so a result without
                        // coordinates tags LatLng(0.0, 0.0).
                        double lat = bundle.getDouble("latitude");
                        double lng = bundle.getDouble("longitude");
                        String mapAddress = bundle.getString("address");
                        // These replace the fields outright, with null when a key is absent, so
                        // they override the loaded address's values for the next submit.
                        building = bundle.getString("BUILDING_NO");
                        strt = bundle.getString("STREET");
                        zne = bundle.getString("ZONE");

                        // Setting the tag here is what makes the submit send coordinates, and
                        // setError(null) clears the mark left by a failed location check.
                        picLocation.setText(mapAddress);
                        picLocation.setTag(new LatLng(lat, lng));
                        picLocation.setError(null);

                        AppLogger.i(TAG, "Address picked from address picker");
                        AppLogger.i(TAG, "Location (" + lat + ", " + lng + ") --> " + mapAddress);
                    } else {
                        AppLogger.e(TAG, "Getting bundle null");
                    }

                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like the back key, and the event still falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
