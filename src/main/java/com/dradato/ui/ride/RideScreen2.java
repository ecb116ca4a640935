/*
 * Second step of the order flow: takes the Type, packagePrice and packageDesc arguments from
 * RideScreen, collects the receiver's mobile number and places the order with the pickup location
 * from RideManager. getInstance attaches the Bundle as fragment arguments, and setUpView reads
 * them and wires the submit button. ServiceManager.setOrder reports progress, success and failure
 * through its callback. On success both order lists are refreshed and the host RideDialogApp
 * closes the flow; on failure a retry dialog replays the submit.
 */
package com.dradato.ui.ride;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.analytics.AnalyticalEvents;
import com.dradato.manager.AppAnalyticManager;
import com.dradato.manager.RideManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.home.fragments.ReceiveOrderScreen;
import com.dradato.ui.home.fragments.SentOrderScreen;
import com.dradato.utils.AppBroadcast;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class RideScreen2 extends Fragment {
    protected static final String TAG = RideScreen2.class.getSimpleName();
    /**
     * Host captured in onAttach and used for resources, dialogs and broadcasts, and to reach
     * RideDialogApp in closeScreen.
     */
    private Context context;

    public static RideScreen2 getInstance(Bundle bundle) {
        RideScreen2 screen = new RideScreen2();
        // Arguments are kept by the framework across fragment recreation, unlike constructor
        // parameters, so the Bundle travels this way.
        screen.setArguments(bundle);
        return screen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ride_screen_2, container, false);
        setUpView(view);
        return view;
    }

    private void setUpView(View view) {
        Bundle b = getArguments();
        // Without arguments the submit button gets no listener, so no order can be sent from this
        // screen.
        if (b != null) {
            String type = b.getString("Type");
            String packagePrice = b.getString("packagePrice");
            String packageDescription = b.getString("packageDesc");
            final TextView type_text = view.findViewById(R.id.type_text);
            type_text.setText(StringUtils.capitalizeFirstLetter(type));
            final EditText mobileNumber = view.findViewById(R.id.receiver_no_text);
            // Final local so the retry handler in onError can replay this button's click.
            final Button submit_ride;
            (submit_ride = view.findViewById(R.id.submit_ride)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String numberRidetext = mobileNumber.getText().toString();
                    // Only the length is checked: exactly 8 characters passes, e.g. "12345678",
                    // while 7 or 9 characters show the error and stop. The characters themselves
                    // are not inspected here.
                    if (numberRidetext.length() != 8) {
                        DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.incorrect_mobile_no),
                                ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                        return;
                    }
                    // The analytics event is sent before the request on every submit that passes
                    // the length check, including each retry.
                    AppAnalyticManager.INSTANCE.sendEvent(AnalyticalEvents.SET_ORDER.toString());
                    String source_lat = "" + RideManager.INSTANCE.getSource().latitude;
                    String source_long = "" + RideManager.INSTANCE.getSource().longitude;

                    String source_address = "" + RideManager.INSTANCE.getSourceAddress();

                    // The type sent is the capitalized label text rather than the raw argument.
                    // The three empty strings sit between the coordinates and the receiver number.
                    ServiceManager.INSTANCE.setOrder(context, source_address, source_lat,
                            source_long, "", "", "", numberRidetext,
                            type_text.getText().toString(), packagePrice, packageDescription, new CallBack<BaseResponse>() {
                                @Override
                                public void onLoadingStarted() {
                                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                                }

                                @Override
                                public void onLoadingEnd() {
                                    DialogUtils.hideApiProgress();
                                }

                                @Override
                                public void onSuccess(BaseResponse response, String message) {
                                    // Unlike Ride there is no confirmation alert: the lists are
                                    // refreshed and the flow closes at once.
                                    AppBroadcast.sendRefreshBroadcast(context, SentOrderScreen.TAG);
                                    AppBroadcast.sendRefreshBroadcast(context, ReceiveOrderScreen.TAG);
                                    closeScreen();
                                }

                                @Override
                                public void onError(int errorCode, String errMsg) {
                                    DialogUtils.showResponseAlert(errMsg,
                                            ResourceManager.loadString(context, R.string.retry_txt),
                                            ResourceManager.loadString(context, R.string.cancel_txt),
                                            null, new DialogUtils.AlertCallback() {
                                                @Override
                                                public void onPositive() {
                                                    // Retry runs the click handler again, so the number
                                                    // is re-read and rechecked before a new request.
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

    private void closeScreen() {
        // Closing happens only under a RideDialogApp host, whose closeScreen broadcasts the home
        // reset and finishes.
        if (context instanceof RideDialogApp) {
            RideDialogApp app = ((RideDialogApp) context);
            app.closeScreen();
        }
    }
}
