/*
 * Collects a receiver mobile number for a package order and submits it with the pickup location
 * held by RideManager. onCreate inflates the layout, and setUpView reads the Type, packagePrice
 * and packageDesc extras, wiring the submit button only when extras are present. A submit
 * validates the number, then calls ServiceManager.setOrder, whose callback shows and hides a
 * progress indicator. On success an alert appears, and its positive button refreshes the sent and
 * received order lists and finishes with RESULT_OK. On error an alert offers a retry that replays
 * the click.
 */
package com.dradato.ui.ride;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.manager.RideManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.home.fragments.ReceiveOrderScreen;
import com.dradato.ui.home.fragments.SentOrderScreen;
import com.dradato.utils.AppBroadcast;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class Ride extends BaseActivity {

    private final String TAG = Ride.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride);
        setUpView();
    }

    private void setUpView() {
        // With no extras the type label stays unset and the submit button gets no listener, so
        // this screen cannot place an order.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String type = b.getString("Type");
            String packagePrice = b.getString("packagePrice");
            String packageDescription = b.getString("packageDesc");
            final TextView type_text = findViewById(R.id.type_text);
            type_text.setText(StringUtils.capitalizeFirstLetter(type));
            final EditText mobileNumber = findViewById(R.id.receiver_no_text);
            // Held in a final local so the retry handler in onError can call performClick on this
            // same button.
            final Button submit_ride;
            (submit_ride = findViewById(R.id.submit_ride)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a retry picks up whatever the field holds when the
                    // retry runs, and that value is validated again.
                    String numberRidetext = mobileNumber.getText().toString();
                    if (!StringUtils.isValidMobileNo(numberRidetext)) {
                        DialogUtils.showResponseAlert(ResourceManager.loadString(Ride.this, R.string.incorrect_mobile_no),
                                ResourceManager.loadString(Ride.this, R.string.okay_txt), null, null, null);
                        return;
                    }
                    // Concatenating with an empty string turns each double coordinate into its
                    // decimal text, e.g. 24.7136 becomes "24.7136".
                    String source_lat = "" + RideManager.INSTANCE.getSource().latitude;
                    String source_long = "" + RideManager.INSTANCE.getSource().longitude;

                    // If the address is null, the concatenation yields the text "null" rather than
                    // throwing.
                    String source_address = "" + RideManager.INSTANCE.getSourceAddress();

                    // The type sent is the label's displayed text, meaning the extra after
                    // capitalizeFirstLetter, not the raw extra. The three empty strings fill the
                    // positions between the coordinates and the receiver number.
                    ServiceManager.INSTANCE.setOrder(Ride.this, source_address, source_lat, source_long, "", "",
                            "", numberRidetext, type_text.getText().toString(), packagePrice, packageDescription,
                            new CallBack<BaseResponse>() {
                                @Override
                                public void onLoadingStarted() {
                                    DialogUtils.showApiProgress(ResourceManager.loadString(Ride.this,
                                            R.string.loading_message));
                                }

                                @Override
                                public void onLoadingEnd() {
                                    DialogUtils.hideApiProgress();
                                }

                                @Override
                                public void onSuccess(BaseResponse response, String message) {
                                    DialogUtils.showResponseAlert(message,
                                            ResourceManager.loadString(Ride.this, R.string.okay_txt),
                                            null, null, new DialogUtils.AlertCallback() {
                                                @Override
                                                public void onPositive() {
                                                    // This runs only after the user confirms the success
                                                    // alert with its positive button. Both order lists
                                                    // are told to refresh before RESULT_OK is set, so
                                                    // the caller learns an order was placed.
                                                    AppBroadcast.sendRefreshBroadcast(Ride.this, SentOrderScreen.TAG);
                                                    AppBroadcast.sendRefreshBroadcast(Ride.this, ReceiveOrderScreen.TAG);
                                                    setResult(Activity.RESULT_OK);
                                                    finish();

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
                                public void onError(int errorCode, String errMsg) {
                                    DialogUtils.showResponseAlert(errMsg,
                                            ResourceManager.loadString(Ride.this, R.string.retry_txt),
                                            ResourceManager.loadString(Ride.this, R.string.cancel_txt),
                                            null, new DialogUtils.AlertCallback() {
                                                @Override
                                                public void onPositive() {
                                                    // Retry re-runs the whole click handler, repeating
                                                    // validation and the request.
                                                    submit_ride.performClick();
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
                                public void onErrorResponse(BaseResponse errorResponse, String statusCode, String errMsg) {

                                }
                            });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity with AppController every time it returns to the foreground, not
        // just on first creation.
        AppController.setCurrentActivity(this);
    }
}
