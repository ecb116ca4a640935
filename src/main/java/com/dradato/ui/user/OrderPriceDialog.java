/*
 * A bottom sheet that shows order totals, fills (and then hides) the billing fields, and starts
 * payment. getInstance packs the prices, delivery address, card details and product list into the
 * fragment arguments, and onCreateView reads them back, fills the cost labels and wires the
 * checkout button. checkout takes the billing values from the delivery address, validates them
 * with validate1, and launches WebCheckOutApp for a result with PAYMENT_REQUEST. A successful
 * result calls uLastOrderStatus. When the server returns an order id, it clears the cart, opens
 * MyOrderApp and finishes the host. The host must be a CartApp, because both checkout and the
 * success path cast context to it.
 */
package com.dradato.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.dao.User;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.user.LastOrderResponse;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderPriceDialog extends BottomSheetDialogFragment {
    /**
     * Tag used when logging response-parsing errors.
     */
    public final static   String TAG = OrderPriceDialog.class.getSimpleName();
    /**
     * Argument keys shared by getInstance, which writes the bundle, and onCreateView, which reads
     * it.
     */
    private static final String CURRENCY = "currency";
    private static final String TOTAL_PRICE = "totalPrice";
    private static final String TOTAL_DEL_PRICE = "totalDelPrice";
    private static final String TOTAL = "total";
    private static final String PRODUCTS = "products";
    private static final String ADDRESS = "address";
    private static final String CARD_DET = "cardDetail";
    /**
     * Set in onAttach; used later for toasts, preferences, intents and the CartApp casts,
     * including inside network callbacks.
     */
    private Context context;
    /**
     * Filled by setBillingInformation but hidden; checkout reads its values from the delivery
     * address, not from these fields.
     */
    private EditText f_name, l_name, bill_email, bill_address, bill_city, bill_state, bill_postal_code;
    private View bill_info_lay;
    /**
     * Labels for the delivery cost, the item cost and the grand total.
     */
    private TextView del_cost, total_cost, total;


    /**
     * The address and card details go in as Serializable values. The product array is stored as
     * its JSON text, because a Bundle has no JSONArray slot, and onCreateView parses it back.
     */
    public static OrderPriceDialog getInstance(String currency, String totalPrice, String totalDelPrice, String total, DAddress deliveryAddress, JSONArray products, CardDetails cardDetails) {
        OrderPriceDialog orderPriceDialog = new OrderPriceDialog();
        Bundle bundle = new Bundle();
        bundle.putString(CURRENCY, currency);
        bundle.putString(TOTAL_PRICE, totalPrice);
        bundle.putString(TOTAL_DEL_PRICE, totalDelPrice);
        bundle.putString(TOTAL, total);
        bundle.putSerializable(ADDRESS, deliveryAddress);
        bundle.putSerializable(CARD_DET, cardDetails);
        bundle.putString(PRODUCTS, "" + products);
        orderPriceDialog.setArguments(bundle);
        return orderPriceDialog;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context for later callbacks, which may run after this method returns.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.price_dialog_lay, container, false);
        bill_info_lay = view.findViewById(R.id.bill_info_lay);
        f_name = (EditText) view.findViewById(R.id.f_name);
        l_name = (EditText) view.findViewById(R.id.l_name);
        bill_email = (EditText) view.findViewById(R.id.bill_email);
        bill_address = (EditText) view.findViewById(R.id.bill_address);
        bill_city = (EditText) view.findViewById(R.id.bill_city);
        bill_state = (EditText) view.findViewById(R.id.bill_state);
        bill_postal_code = (EditText) view.findViewById(R.id.bill_postal_code);
        total = (TextView) view.findViewById(R.id.total);
        del_cost = (TextView) view.findViewById(R.id.del_cost);
        total_cost = (TextView) view.findViewById(R.id.total_cost);

        // With no arguments, only the close button gets wired and the labels stay empty.
        Bundle bundle = getArguments();
        if (null != bundle) {
            final String currency = bundle.getString(CURRENCY);
            String totalPrice = bundle.getString(TOTAL_PRICE);
            String totalDelPrice = bundle.getString(TOTAL_DEL_PRICE);
            String total = bundle.getString(TOTAL);

            final DAddress deliveryAddress = (DAddress) bundle.getSerializable(ADDRESS);
            final CardDetails cardDetails = (CardDetails) bundle.getSerializable(CARD_DET);
            // The CVV is read out once here and passed to checkout as its own argument.
            final String cvv = cardDetails.cardCvv;
            JSONArray products = null;
            try {
                // If parsing fails, the stack trace is printed and products stays null.
                products = new JSONArray(bundle.getString(PRODUCTS));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The currency follows the amount only when it is valid. For example, "120" with "USD"
            // shows "120 USD", while an invalid currency shows "120 " with a trailing space.
            total_cost.setText(totalPrice + " " + (StringUtils.isValid(currency) ? currency : ""));
            del_cost.setText(totalDelPrice + " " + (StringUtils.isValid(currency) ? currency : ""));
            this.total.setText(total + " " + (!StringUtils.isValid(currency) ? "" : currency));


            // The anonymous listener can capture only a final local, and products is reassigned
            // inside the try block, so a final copy is taken.
            final JSONArray finalProducts = products;
            view.findViewById(R.id.check_out_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkout(deliveryAddress, finalProducts, cardDetails, cvv);
                }
            });
            setBillingInformation(deliveryAddress);
        }

        // Wired whether or not arguments exist, so the sheet can always be dismissed.
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderPriceDialog.this.dismiss();
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. Any result code other than RESULT_OK for
        // the payment shows the payment-failed toast.
        if (PAYMENT_REQUEST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                uLastOrderStatus();
            } else {
                Toast.makeText(context, ResourceManager.loadString(context,R.string.payment_failed_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loading callbacks show and hide a shared progress dialog around the request.
     */
    private void uLastOrderStatus() {
        //Api call for the status of the last order
        ServiceManager.INSTANCE.userLastOrderStatus(context, new CallBack2<LastOrderResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(LastOrderResponse object, String statusText) {
                try {
                    // A valid orderId is taken to mean the order was placed. Any exception here,
                    // such as a missing result, is logged and swallowed, and the user gets no
                    // toast.
                    if (StringUtils.isValid(object.result.orderId)) {
                        if (StringUtils.isValid(object.getMessage())) {
                            Toast.makeText(context, object.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // The cart is cleared before MyOrderApp is opened, so the stored items do
                        // not survive a placed order.
                        LocalPreferences.removeAllFromCartItem(context);
                        Intent intent = new Intent(context, MyOrderApp.class);
                        startActivity(intent);
                        // Finishing CartApp removes the cart screen from the back stack behind
                        // MyOrderApp.
                        CartApp cartApp = (CartApp) context;
                        cartApp.finish();
                    } else {
                        if (StringUtils.isValid(object.getMessage())) {
                            Toast.makeText(context, object.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.e(TAG, "Error while parsing LastOrderStatus response");
                }
            }

            // Server errors and unknown exceptions both show the retry message; a missing
            // connection shows its own message instead.
            @Override
            public void onError(int statusCode, String statusText) {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.try_again_txt), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void networkConnectivityNotFound() {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fallingInUnknownException() {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.try_again_txt), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requires a stored user, because its name and email are read directly. First name, email and
     * street come from the user and the address, and the remaining fields are cleared. The whole
     * billing layout is then hidden, so these fields cannot be edited here.
     */
    private void setBillingInformation(DAddress deliveryAddress) {
        User user = LocalPreferences.getUser(context);
        f_name.setText(user.getUserName());
        l_name.setText("");
        bill_email.setText(user.getEmail());
        bill_address.setText(deliveryAddress.address);
        bill_city.setText("");
        bill_state.setText("");
        bill_postal_code.setText("");
        bill_info_lay.setVisibility(View.GONE);
    }

    /**
     * Request code shared by checkout, which starts the payment, and onActivityResult, which
     * matches the reply.
     */
    private final int PAYMENT_REQUEST = 3;

    /**
     * Every billing value comes from the delivery address, trimmed. Street2 is always empty.
     */
    private void checkout(DAddress deliveryAddress, JSONArray products, CardDetails cardDetails, String cvv) {
        String billFirstName, billLastName, billEmail, billStreet1, billStreet2, billCity, billState, billPostalCode;
        billFirstName = deliveryAddress.firstName.trim();
        billLastName = deliveryAddress.lastName.trim();
        billEmail = "" + deliveryAddress.emailid.trim();
        billStreet1 = "" + deliveryAddress.address.trim();
        billStreet2 = "";
        billCity = "" + deliveryAddress.city.trim();
        billState = "" + deliveryAddress.city.trim();
        billPostalCode = "" + deliveryAddress.pincode.trim();


        // On failure the user sees two toasts in turn: the field-specific one from validate1, then
        // the general invalid-billing one.
        if (!validate1(billFirstName, billLastName, billEmail, billStreet1, billStreet2, billCity, billState, billPostalCode)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_billing_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // Products travel as JSON text and the address travels only as its id. The intent is
        // launched through the host CartApp with PAYMENT_REQUEST as the request code.
        Intent intent = new Intent(OrderPriceDialog.this.context, WebCheckOutApp.class);
        intent.putExtra("billFirstName", billFirstName);
        intent.putExtra("billLastName", billLastName);
        intent.putExtra("billEmail", billEmail);
        intent.putExtra("billStreet1", billStreet1);
        intent.putExtra("billStreet2", billStreet2);
        intent.putExtra("billCity", billCity);
        intent.putExtra("billState", billState);
        intent.putExtra("billPostalCode", billPostalCode);
        intent.putExtra("prod_array", products.toString());
        intent.putExtra("del_address", deliveryAddress.addressId);
        intent.putExtra("card_det", cardDetails);
        intent.putExtra("card_det", cardDetails);
        intent.putExtra("card_cvv", cvv);
        ((CartApp)OrderPriceDialog.this.context).startActivityForResult(intent, PAYMENT_REQUEST);
    }

    /**
     * Checks first name, last name, email format, street1, city and state in that order, and stops
     * at the first failure with its own toast. Street2 and the postal code are not checked. For
     * example, an empty last name shows invalid_l_name and returns false.
     */
    private boolean validate1(String billFirstName, String billLastName, String billEmail,
                              String billStreet1, String billStreet2,
                              String billCity, String billState, String billPostalCode) {
        if (!StringUtils.isValid(billFirstName)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_f_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billLastName)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_l_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValidEmail(billEmail)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_email), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billStreet1)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_bs1), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billCity)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_city), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billState)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_state), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;


    }

    /**
     * Applies the same checks, in the same order and with the same messages, as validate1.
     */
    private boolean validate(String billFirstName, String billLastName, String billEmail,
                             String billStreet1, String billStreet2,
                             String billCity, String billState, String billPostalCode) {
        if (!StringUtils.isValid(billFirstName)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_f_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billLastName)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_l_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValidEmail(billEmail)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_email), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billStreet1)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_bs1), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billCity)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_city), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(billState)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_state), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;


    }


}
