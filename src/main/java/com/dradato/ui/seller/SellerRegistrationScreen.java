/*
 * Collects a seller's shop name, mobile number and a map location, then submits them for
 * registration. The location lives only in the picLocation view: onActivityResult writes the
 * picked address as its text and the coordinates as a LatLng tag, and both click handlers read
 * them back from there. Tapping the register button gathers the fields, and doRegister runs
 * validate before it calls the service. The service callback shows progress and alerts or, on a
 * true status, launches the home app chosen by the stored user type. The picker is started on the
 * host activity, so the host must pass its results on to this fragment for a picked location to
 * arrive.
 */
package com.dradato.ui.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dradato.R;
import com.dradato.constants.UserType;
import com.dradato.manager.AppManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.VerifyOtpResponse;
import com.dradato.ui.address.PickAddress;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class SellerRegistrationScreen extends Fragment implements NetworkControlView.CallBack{
    public static final String TAG = SellerRegistrationScreen.class.getSimpleName();
    public static SellerRegistrationScreen getInstance() {
        return new SellerRegistrationScreen();
    }
    /**
     * Set in onAttach and used by every handler below for strings, keyboard hiding, dialogs and
     * launches.
     */
    private Context context;
    private Button sellerReg;
    /**
     * Holds the picked address as its text and, once a location is picked, its coordinates as a
     * LatLng tag; a null tag means nothing has been picked yet.
     */
    private TextView picLocation;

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
        View view = inflater.inflate(R.layout.seller_reg_screen, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(final View view){
        picLocation = view.findViewById(R.id.pic_location_by_gps);


        sellerReg = view.findViewById(R.id.seller_reg_btn);
        // Reads and trims the inputs fresh on each click, which is what lets retry() replay a
        // submission by clicking this button.
        sellerReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyBoard(context, sellerReg);
                String name = ((EditText) view.findViewById(R.id.seller_name)).getText().toString().trim();
                String number = ((EditText) view.findViewById(R.id.seller_number)).getText().toString().trim();
                // Without a tag, address and both coordinates are passed as null, so whatever text
                // the view shows is not sent.
                LatLng latLng = (LatLng) picLocation.getTag();
                if(latLng != null){
                    String address = picLocation.getText().toString();
                    // Coordinates are sent as strings built by concatenation, e.g. a latitude of
                    // 12.5 becomes 12.5 as text.
                    doRegister(name, number, address, "" + latLng.latitude, "" + latLng.longitude);
                }else {
                    doRegister(name, number, null, null, null);
                }
            }
        });

        view.findViewById(R.id.pick_loc_lay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent addressPickerIntent = new Intent(context, PickAddress.class);
                // Marks the picker as opened from seller sign-up; when a location is already set,
                // the current coordinates and address are passed as well so the picker can start
                // from them.
                addressPickerIntent.putExtra("sellerSignUp", true);
                LatLng latLng = (LatLng) picLocation.getTag();
                // PickAddress.REQ_CODE must match the case in onActivityResult. The host context must
                // be a SellerRegistrationApp, or this cast throws ClassCastException.
                if(latLng == null) {
                    ((SellerRegistrationApp)context).startActivityForResult(addressPickerIntent, PickAddress.REQ_CODE);
                }else {
                    addressPickerIntent.putExtra("latitude", latLng.latitude);
                    addressPickerIntent.putExtra("longitude", latLng.longitude);
                    addressPickerIntent.putExtra("address", picLocation.getText().toString().trim());
                    ((SellerRegistrationApp)context).startActivityForResult(addressPickerIntent, PickAddress.REQ_CODE);
                }
            }
        });
    }


    private void doRegister(String shopName, String mobileNumber, String address, String latitude, String longitude){
        // Stops at the first failing check in validate, which has already shown its own alert;
        // otherwise sends the request, with four empty strings after the address for the remaining
        // parameters.
        if(!validate(shopName, mobileNumber, address)) return;
        ServiceManager.INSTANCE.sellerRegistration(context, shopName, mobileNumber,
                latitude, longitude, address,
                "", "", "", "", new CallBack<VerifyOtpResponse>() {
            @Override
            public void onLoadingStarted() {
                // The progress shown here is dismissed in onLoadingEnd.
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }
            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }
            @Override
            public void onErrorResponse(VerifyOtpResponse response, String errorCode, String errorMessage) {
                // A server-side error always shows the generic try-again text rather than
                // errorMessage, with an OK button whose callbacks do nothing.
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.try_again_txt),
                        ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                            @Override
                            public void onPositive() {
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
            public void onError(int status, String message) {
                // Failures reported by the networking layer show its message as is.
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
            @Override
            public void onSuccess(VerifyOtpResponse response, String message) {
                // A completed call can still carry a false status; in that case the server's
                // message is shown instead of navigating.
                if(response.getStatus()){
                    // The next screen depends on the user type saved in preferences, not on
                    // anything in this response; an unknown value only logs an error and leaves
                    // the user on this screen.
                    String userType = LocalPreferences.getString(context, "USER_TYPE");
                    if (userType.equals(UserType.USER.toString())) {
                        AppManager.INSTANCE.launchUserHomeApp(context, null);
                    } else if (userType.equals(UserType.DRIVER.toString())) {
                        AppManager.INSTANCE.launchDriverHomeApp(context);
                    } else if (userType.equals(UserType.SELLER.toString())) {
                        AppManager.INSTANCE.launchSellerHomeApp(context);
                    } else {
                        AppLogger.e(TAG, "In-valid user type found : " + userType);
                    }
                }else {
                    DialogUtils.showResponseAlert(response.getMessage(),
                            ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                }
            }
        });
    }

    /**
     * Checks run in the order name, number, address, and only the first failure gets an alert, so
     * e.g. an empty name together with an empty number reports just the name.
     */
    private boolean validate(String shopName, String mobileNumber, String address){
        if(!StringUtils.isValid(shopName)){
            DialogUtils.showResponseAlert(getString(R.string.please_enter_valid_name),
                    ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            return false;
        }

        // The number must pass both the generic validity check and the mobile-number format check.
        if(!StringUtils.isValid(mobileNumber) || !StringUtils.isValidMobileNo(mobileNumber)){
            DialogUtils.showResponseAlert(getString(R.string.please_enter_valid_number),
                    ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            return false;
        }

        if(!StringUtils.isValid(address)) {
            DialogUtils.showResponseAlert(getString(R.string.please_select_location),
                    ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            return false;
        }
        return true;
    }

    @Override
    public void retry() {
        // Replays the whole submit path, re-reading the inputs and revalidating them, rather than
        // resending saved values.
        sellerReg.performClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for PickAddress.REQ_CODE is handled. A cancelled picker leaves any earlier
        // location in place.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case PickAddress.REQ_CODE:
                        // data is read without a null check, so a RESULT_OK for this request has
                        // to carry an Intent.
                        Bundle bundle = data.getExtras();
                        if(bundle != null) {
                            double latitude = bundle.getDouble("latitude");
                            double longitude = bundle.getDouble("longitude");
                            String address = bundle.getString("address");
                            picLocation.setText(address);
                            // Setting the tag is what later makes the register button send these
                            // coordinates and the picker reopen at them.
                            picLocation.setTag(new LatLng(latitude, longitude));
                            AppLogger.i(TAG, "Address picked from address picker");
                            AppLogger.i(TAG, "Location (" + latitude + ", " + longitude + ") --> " + address);
                        }else {
                            AppLogger.e(TAG, "Getting bundle null");
                        }
                        break;
                }
                break;
        }
    }
}
