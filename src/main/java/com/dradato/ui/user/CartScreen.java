/*
 * Shows the signed-in user's cart from the server and drives checkout. Each load flattens the
 * per-shop groups into one list of shop header rows (type 2), product rows (type 1) and shop total
 * rows (type 3), which a RecyclerView renders. Quantity changes and removals call the service and
 * then reload the whole cart. Checkout state lives in view tags: the chosen address is the tag of
 * place_order_btn and the chosen card is the tag of sel_card_lay. Server totals must be validated
 * before the price dialog opens, and cart loads reset them. The address and card pickers are
 * started through the host CartApp activity, so their results reach onActivityResult here only
 * when that activity passes them on.
 */
package com.dradato.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.manager.DefaultDAddressManager;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CartResponse;
import com.dradato.networking.response.ValidateProductsResponse;
import com.dradato.networking.response.user.LastOrderResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.card.CardEntryApp;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.ui.seller.ManageAddressApp;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the cart screen. As a NetworkControlView callback, its retry reloads the cart after
 * a connection or server error view.
 */
public class CartScreen extends Fragment implements NetworkControlView.CallBack {
    /**
     * Kept so the payment-failed dialog's OK button can dismiss the price dialog that is open on
     * top of this screen.
     */
    private OrderPriceDialog dialog = null;
    /**
     * Flattened cart rows. This is the same list object handed to CartItemAdapter in onCreate, so
     * adapter.cartItems and list are one list, and each change here needs an adapter notify call
     * to show up.
     */
    private ArrayList<CartItem> list;
    public static final String TAG = CartScreen.class.getSimpleName();
    private SwipeRefreshLayout swipeContainer;
    private NetworkControlView base_cart_screen;
    private CartItemAdapter adapter;
    private RadioButton default_radio;
    private TextView total_cost,change_address, item_count, card_num, card_exp_on;
    private ImageView card_type_img;
    private Button place_order_btn;
    private View empty_cart_lay, _cart_item_lay, sel_card_lay, address_lay, address_view;
    private RecyclerView item_list;
    /**
     * Request code for CardEntryApp. The address picker uses 1 and the payment result uses
     * PAYMENT_REQUEST.
     */
    private static final int REQ_CARD_DET = 107;
    private Context context;
    /**
     * Set from the validate-products response. total is cleared on every cart load, and while it
     * is null a place-order tap revalidates instead of opening the price dialog.
     */
    private String totalPrice, totalDeliveryPrice, total;
    /**
     * Product payload from the last validation. It is passed as-is to OrderPriceDialog.
     */
    private JSONArray array;
    private DAddress address;
    private CheckBox debitCard, creditCard;
    private CardView selectPaymentContainer;

    private final int PAYMENT_REQUEST = 3;// request code for the payment result

    /**
     * Plain factory with no arguments. All state is built later in onCreate and onCreateView.
     */
    public static CartScreen getInstance() {
        CartScreen fragment = new CartScreen();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored here because onCreate builds the adapter with it, and the
        // lifecycle runs onAttach before onCreate.
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The list and adapter are made once per fragment instance, so they outlive a recreated
        // view. setUpView then attaches the same adapter to each new RecyclerView.
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        adapter = new CartItemAdapter(context, list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cart_screen_lay, container, false);
        // setUpView must run before getData, because the load callbacks touch swipeContainer,
        // total_cost and the empty and non-empty layouts that it binds.
        setUpView(root);
        getData();
        return root;
    }

    /**
     * Opens the order price dialog one second later, using a Handler bound to the calling (main)
     * thread's looper. The dialog is stored in the dialog field and added to the child fragment
     * manager, so it belongs to this fragment. Every argument is captured at call time, so a
     * change in the fields during the delay does not reach the dialog.
     */
    private void viewPriceDetailsAndCheckout(final String currency, final String totalPrice, final String totalDel, final String _total, final DAddress address, final JSONArray products, final CardDetails cardDetails) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog = OrderPriceDialog.getInstance(currency, totalPrice, totalDel, _total, address, products, cardDetails);
                dialog.show(getChildFragmentManager(), OrderPriceDialog.TAG);
            }
        }, 1000);

    }

    /**
     * Checks the address fields in a fixed order: first name, last name, email, first street line,
     * city, state. The first field that fails shows its own toast and returns false, so at most
     * one message appears per call.
     */
    private boolean validate(String f_name, String l_name, String email, String b1, String b2, String city, String state, String phn) {
        if (!StringUtils.isValid(f_name)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_f_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(l_name)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_l_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValidEmail(email)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_email), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(b1)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_bs1), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (!StringUtils.isValid(city)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_city), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isValid(state)) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.invalid_state), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Binds every view and installs all listeners. The card and address sections start hidden and
     * appear only once populateCardSelectedData or setAddress has data for them.
     */
    private void setUpView(final View root) {
        // The extra-options area of the shared layout is not used on this screen.
        root.findViewById(R.id.lay_more).setVisibility(View.GONE);
        empty_cart_lay = root.findViewById(R.id.empty_cart_lay);
        _cart_item_lay = root.findViewById(R.id._cart_item_lay);
        sel_card_lay = root.findViewById(R.id.sel_card_lay);
        // Stays hidden until populateCardSelectedData receives a card that is not the debit
        // marker.
        sel_card_lay.setVisibility(View.GONE);
        card_num = root.findViewById(R.id.card_num);
        card_type_img = root.findViewById(R.id.card_type_image_1);
        card_exp_on = root.findViewById(R.id.card_exp_on);
        default_radio = root.findViewById(R.id.default_radio);

        address_lay = root.findViewById(R.id.address_lay);
        // Stays hidden until setAddress gets an address with a valid street line.
        address_lay.setVisibility(View.GONE);
        address_view = root.findViewById(R.id.address_view);

        place_order_btn = root.findViewById(R.id.place_order_btn);
        item_count = root.findViewById(R.id.item_count);
        change_address = root.findViewById(R.id.change_address);
        total_cost = root.findViewById(R.id.total_cost);
        base_cart_screen = root.findViewById(R.id.base_cart_screen);
        // Registers this fragment so that the control view's retry action calls retry(), which
        // reloads the cart.
        base_cart_screen.addCallbackNetworkControlView(this);
        item_list = root.findViewById(R.id.item_list);
        debitCard = root.findViewById(R.id.debit_card);
        creditCard = root.findViewById(R.id.credit_card);
        selectPaymentContainer = root.findViewById(R.id.select_payment_container);

        // Button shown in the empty-cart state. It leaves through the activity's back handling,
        // which needs the context to be an Activity.
        root.findViewById(R.id.show_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).onBackPressed();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(item_list.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        item_list.setLayoutManager(linearLayoutManager);
        item_list.setAdapter(adapter);
        // Lets the item list scroll along with its parent container instead of on its own.
        item_list.setNestedScrollingEnabled(false);
        root.findViewById(R.id.add_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, WishListApp.class));
            }
        });
        // Lets the user choose another card at any time. The result comes back under REQ_CARD_DET
        // and replaces the sel_card_lay tag.
        root.findViewById(R.id.change_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CardEntryApp.class);
                ((CartApp) context).startActivityForResult(intent, REQ_CARD_DET);
            }
        });
        // Must run after place_order_btn and address_view are bound, because it writes the default
        // address into the button tag and the address card.
        setDefaultAddress();
        // The two payment checkboxes act as one exclusive choice. Each tap clears any selected
        // card and unchecks the other box. A debit card record is only created after a successful
        // validation.
        debitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateCardSelectedData(null);
                creditCard.setChecked(false);
            }
        });
        creditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debitCard.setChecked(false);
                populateCardSelectedData(null);
            }
        });

        // Two-step checkout. If no card is tagged yet, or totals were not validated since the last
        // load, the tap validates the products when an address is tagged, or opens the address
        // picker when none is. For example, with a default address and credit checked: the first
        // tap validates and opens CardEntryApp, the card result tags sel_card_lay, and the next
        // tap skips straight to the price dialog with the stored totals.
        place_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sel_card_lay.getTag() == null || total == null) {
                    if (place_order_btn.getTag() != null)
                        validateProducts(list, (DAddress) place_order_btn.getTag());
                    else {
                        Intent intent = new Intent(context, ManageAddressApp.class);
                        intent.putExtra("Type", "SELECT");
                        ((CartApp) context).startActivityForResult(intent, 1);
                    }
                } else {
                    // The currency comes from the first row, which after a load is a shop header
                    // carrying that shop's currency. On an empty list the get throws, the
                    // exception is caught, and the currency stays empty.
                    String currency = "";
                    try {
                        CartItem item = adapter.cartItems.get(0);
                        currency += (StringUtils.isValid(item.getCurrency()) ? item.getCurrency() : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    viewPriceDetailsAndCheckout(currency, totalPrice, totalDeliveryPrice, total, (DAddress) place_order_btn.getTag(), array, (CardDetails) sel_card_lay.getTag());
                }
            }
        });

        // Opens the address picker in selection mode. The chosen address comes back under request
        // code 1 and replaces the button tag.
        change_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ManageAddressApp.class);
                intent.putExtra("Type", "SELECT");
                ((CartApp) context).startActivityForResult(intent, 1);
            }
        });
        // Pull-to-refresh reloads the whole cart. As with every load, this also clears the
        // validated totals.
        swipeContainer = root.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Builds the validation payload only from product rows (type 1), so header and total rows are
     * skipped. For example, rows [header, A qty 2, B qty 1, total] give two objects, with quantity
     * sent as the strings "2" and "1". The payload and address are stored in fields before the
     * call so the later checkout can use them.
     */
    private void validateProducts(ArrayList<CartItem> cartItems, final DAddress dAddress) {
        try {
            JSONArray array = new JSONArray();
            for (CartItem item : cartItems) {
                if (item.getViewType() == 1) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("productId", item.productId);
                    jsonObject.put("quantity", "" + item.quantity);
                    jsonObject.put("shopId", item.shopId);
                    array.put(jsonObject);
                }
            }
            CartScreen.this.array = array;
            CartScreen.this.address = dAddress;
            ServiceManager.INSTANCE.userValidateProducts(context, array, new CallBack2<ValidateProductsResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                // The connectivity, unknown-error and error callbacks are empty, so a failed
                // validation shows no message here and leaves the previous totals unchanged.
                @Override
                public void networkConnectivityNotFound() {

                }

                @Override
                public void fallingInUnknownException() {

                }

                @Override
                public void onSuccess(ValidateProductsResponse response, String message) {
                    try {
                        ValidateProductsResponse.Product prod = null;
                        String currency = "";
                        // Stops at the first product the server marks with a false status. Only
                        // that one product is named in the alert, and checkout stops there.
                        for (ValidateProductsResponse.Product product : response.result.product_list) {
                            if (!product.status) {
                                prod = product;
                                break;
                            }
                        }
                        if (prod != null) {
                            // The name is looked up in the local rows by product id. If no row
                            // matches, the null result throws inside this try and the failure is
                            // only logged.
                            DialogUtils.showResponseAlert("Product not stock : " + getCartItemFromId(prod.productId).getProductName(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                        } else {
                            // Totals are stored only when every product passed. This sets total,
                            // which lets a later place-order tap go straight to the price dialog
                            // once a card is tagged.
                            totalDeliveryPrice = response.result.totalDeliveryPrice;
                            totalPrice = response.result.totalPrice;
                            total = response.result.total;
                            if (creditCard.isChecked()) {
                                // For a credit card, the price dialog is not opened here. The user
                                // returns from CardEntryApp and taps place order again.
                                Intent intent = new Intent(context, CardEntryApp.class);
                                ((CartApp) context).startActivityForResult(intent, REQ_CARD_DET);
                            } else if (debitCard.isChecked()) {
                                // Debit builds a card record whose cardNumber is the debit_card
                                // string. populateCardSelectedData checks for that value to keep
                                // the card section hidden while still tagging sel_card_lay. The
                                // other fields are blanked so nothing from a previous card carries
                                // over.
                                CardDetails cardDetails = new CardDetails();
                                cardDetails.typeCard = "debit";
                                cardDetails.cardNumber = getString(R.string.debit_card);

                                cardDetails.cardId = "";
                                cardDetails.cardType = "";
                                cardDetails.expiryMonth = "";
                                cardDetails.expiryYear = "";
                                cardDetails.forFuture = "";

                                populateCardSelectedData(cardDetails);
                                creditCard.setChecked(false);

                                try {
                                    CartItem item = adapter.cartItems.get(0);
                                    currency += (StringUtils.isValid(item.getCurrency()) ? item.getCurrency() : "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                viewPriceDetailsAndCheckout(currency, totalPrice, totalDeliveryPrice, total, (DAddress) place_order_btn.getTag(), array, (CardDetails) sel_card_lay.getTag());
                            } else {
                                // When neither box is checked, only this toast is shown.
                                // sel_card_lay has no tag, so the next tap validates again.
                                Toast.makeText(context, getString(R.string.select_payment_method), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.e(TAG, "Error", e);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Linear search that returns the first row whose product id equals the given id. It returns
     * null for a null id or when no row matches.
     */
    private CartItem getCartItemFromId(String productId) {
        CartItem ret = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                if (productId != null && productId.equals(list.get(i).getProductId())) {
                    ret = list.get(i);
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
        return ret;
    }

    /**
     * Shows the grand total from getTotalCost followed by the first row's currency. The currency
     * is empty when the list is empty.
     */
    private void updateTotalCost() {
        String currency = "";
        try {
            CartItem item = adapter.cartItems.get(0);
            currency += (StringUtils.isValid(item.getCurrency()) ? item.getCurrency() : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        total_cost.setText(getTotalCost(list) + " " + currency);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Address picker result. The picked address is read from the "DAO" extra.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("DAO")) {
                    DAddress obj = (DAddress) bundle.getSerializable("DAO");
                    AppLogger.i(TAG, "Address Selected : " + obj.toString());
                    // Tagging the button is what makes later place-order taps validate instead of
                    // opening the picker again.
                    place_order_btn.setTag(obj);
                    place_order_btn.setText(ResourceManager.loadString(context, R.string.checkout_small));
                    setAddress(obj, address_view);
                }
            }
        } else if (requestCode == REQ_CARD_DET) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                // Card result, also read from the "DAO" extra. populateCardSelectedData tags
                // sel_card_lay with it, so the next place-order tap can open the price dialog
                // directly.
                CardDetails cardDetails = (CardDetails) bundle.getSerializable("DAO");
                populateCardSelectedData(cardDetails);
            }
        } else if (requestCode == PAYMENT_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                ServiceManager.INSTANCE.userLastOrderStatus(context, new CallBack2<LastOrderResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void networkConnectivityNotFound() {
                        Toast.makeText(context, ResourceManager.loadString(context, R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fallingInUnknownException() {
                        Toast.makeText(context, ResourceManager.loadString(context, R.string.try_again_txt), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(LastOrderResponse response, String message) {
                        try {
                            // An orderId of "0" is treated as a failed order: the failure dialog
                            // shows the status message, but only when the top-level message is
                            // valid. Any other id is treated as success: the status is toasted,
                            // the local cart is cleared, MyOrderApp opens with the message, and
                            // the host activity finishes.
                            if (StringUtils.isValid(response.result.orderId)) {
                                if (response.result.orderId.equals("0")) {
                                    if (StringUtils.isValid(response.getMessage()))
                                        showOrderFailedDialog(response.result.statusMessage);
                                } else {
                                    if (StringUtils.isValid(response.result.statusMessage)) {
                                        Toast.makeText(context, response.result.statusMessage, Toast.LENGTH_SHORT).show();
                                    }
                                    LocalPreferences.removeAllFromCartItem(context);
                                    Intent intent = new Intent(context, MyOrderApp.class);
                                    intent.putExtra("message", response.getMessage());
                                    startActivity(intent);
                                    ((CartApp) context).finish();
                                }
                            } else {
                                // With no valid orderId, only the response message is shown, and
                                // the cart stays as it is.
                                if (StringUtils.isValid(response.getMessage()))
                                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            AppLogger.e(TAG, "Error while parsing LastOrderStatus response");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }
                });
            } else {
                Toast.makeText(context, ResourceManager.loadString(context, R.string.payment_failed_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK also dismisses the price
     * dialog if one was opened, so the user is back on the cart.
     */
    private void showOrderFailedDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialogStyle1);
        builder.setIcon(R.drawable.ic_error_red_24dp);
        builder.setTitle(R.string.payment_failed);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okay_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (CartScreen.this.dialog != null)
                        CartScreen.this.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Takes any object. A CardDetails fills the card section and becomes the sel_card_lay tag.
     * Anything else, null included, clears the tag, the texts and the image, which is how the
     * checkbox taps reset the selection.
     */
    private void populateCardSelectedData(Object obj) {
        if (obj instanceof CardDetails) {
            try {
                CardDetails card = (CardDetails) obj;
                if (StringUtils.isValid(card.cardNumber)) {
                    card_num.setText(card.cardNumber);

                }
                // Expiry is written only when both parts are valid, as month then year around " /
                // ". When either part is missing, the previous text stays.
                if (StringUtils.isValid(card.expiryMonth) && StringUtils.isValid(card.expiryYear)) {
                    card_exp_on.setText(card.expiryMonth + " / " + card.expiryYear);
                }

                default_radio.setVisibility(View.GONE);

                // A card carrying the debit_card marker is tagged but kept hidden, since there are
                // no card details to show. A null cardNumber throws here, before the tag is set,
                // and the catch hides the section.
                if (!card.cardNumber.equals(getString(R.string.debit_card))) {
                    sel_card_lay.setVisibility(View.VISIBLE);
                } else {
                    sel_card_lay.setVisibility(View.GONE);
                }

                sel_card_lay.setTag(card);

                // A cardType of "001" picks the visa_dark image and "002" picks master_card. Any
                // other valid value hides the image. An invalid cardType leaves the image as it
                // was.
                if (StringUtils.isValid(card.cardType)) {
                    if (card.cardType.equals("001")) {
                        card_type_img.setImageResource(R.mipmap.visa_dark);
                        card_type_img.setVisibility(View.VISIBLE);
                    } else if (card.cardType.equals("002")) {
                        card_type_img.setImageResource(R.mipmap.master_card);
                        card_type_img.setVisibility(View.VISIBLE);
                    } else {
                        card_type_img.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                sel_card_lay.setVisibility(View.GONE);
            }
        } else {
            sel_card_lay.setTag(null);
            sel_card_lay.setVisibility(View.GONE);
            card_num.setText("");
            card_type_img.setImageResource(0);
            card_exp_on.setText("");
        }
    }

    /**
     * Reads the stored default address. When there is one, it gets the same treatment as a picked
     * address: it becomes the button tag, the button switches to checkout text, and the address
     * card is shown.
     */
    private void setDefaultAddress() {
        DAddress obj = (DAddress) DefaultDAddressManager.INSTANCE.getDefaultAddress(context, DAddress.class);
        if (obj != null) {
            place_order_btn.setTag(obj);
            place_order_btn.setText(ResourceManager.loadString(context, R.string.checkout_small));
            setAddress(obj, address_view);
        } else {
            AppLogger.d(TAG, "No default address found..!");
        }
    }


    @Override
    public void retry() {
        // Called by NetworkControlView after an error. It reloads the cart the same way as the
        // first load.
        getData();
    }

    /**
     * Loads the cart with progress shown. Every outcome stops the swipe spinner. A missing
     * connection or a server error puts the matching state on base_cart_screen, and a successful
     * response goes to populateData.
     */
    private void getData() {
        ServiceManager.INSTANCE.getUserCart(context, true, new CallBack2<CartResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void networkConnectivityNotFound() {
                swipeContainer.setRefreshing(false);
                base_cart_screen.showNoConnection();
            }

            @Override
            public void fallingInUnknownException() {
                base_cart_screen.showServerError();
            }

            @Override
            public void onSuccess(CartResponse response, String message) {
                swipeContainer.setRefreshing(false);
                populateData(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                swipeContainer.setRefreshing(false);
                base_cart_screen.showServerError();
            }

            @Override
            public void onLoadingEnd() {
                swipeContainer.setRefreshing(false);
                DialogUtils.hideApiProgress();
                // Clears the control view's overlays at the end of each request.
                base_cart_screen.hideAll();
            }
        });
    }

    /**
     * Rebuilds the rows for each shop: a header (type 2) whose price field holds the delivery
     * charge, then the shop's products, then a total row (type 3). For example, delivery 5 with
     * products "10" x2 and "3" x1 gives a header price of "5.0" and a total row with totalPrice
     * 28.0. A parse failure anywhere falls to the outer catch, which shows the server error view.
     */
    private void populateData(CartResponse response) {
        try {
            list.clear();
            // Clears the validated total so the next place-order tap goes back through validation
            // against the new contents.
            CartScreen.this.total = null;
            adapter.notifyDataSetChanged();
            if (response != null && response.result != null) {
                for (CartHeader item : response.result) {
                    CartItem cartItem = new CartItem();
                    cartItem.setCurrency(item.getCurrency());
                    cartItem.setProductPrice("" + item.getDeliveryCharges());
                    cartItem.setProductName(item.getName());
                    cartItem.setViewType(2);

                    // Starts at the delivery charge, so the check below can tell whether any
                    // product added to it.
                    float total = item.getDeliveryCharges();

                    list.add(cartItem);

                    if (item.getCartItems() != null) {
                        for (CartItem cartItem1 : item.getCartItems()) {
                            // The product price arrives as a string and is parsed here. A
                            // non-numeric price throws and ends the whole rebuild.
                            total += (Float.parseFloat(cartItem1.getProductPrice()) * cartItem1.quantity);
                            list.add(cartItem1);
                        }
                    }

                    // A shop with no products (total equals the delivery charge) or an overall
                    // zero gets no total row.
                    if (total != 0 && total != item.getDeliveryCharges()) {
                        CartItem totalItem = new CartItem();
                        totalItem.setCurrency(item.getCurrency());
                        totalItem.setTotalPrice(total);
                        totalItem.setShipping_charge("" + item.getDeliveryCharges());
                        totalItem.setProductName(item.getName());
                        totalItem.setViewType(3);
                        list.add(totalItem);
                    }
                }
            }
            adapter.notifyItemRangeInserted(0, response.result.size());
            String currency = "";
            try {
                CartItem item = adapter.cartItems.get(0);
                currency += (StringUtils.isValid(item.getCurrency()) ? item.getCurrency() : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                total_cost.setText(getTotalCost(list) + " " + currency);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Switches between the empty-cart layout and the item layout. An empty list also
            // disables place order.
            if (list.size() == 0) {
                place_order_btn.setEnabled(false);
                empty_cart_lay.setVisibility(View.VISIBLE);
                _cart_item_lay.setVisibility(View.GONE);
            } else {
                place_order_btn.setEnabled(true);
                _cart_item_lay.setVisibility(View.VISIBLE);
                empty_cart_lay.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
            base_cart_screen.showServerError();
        }
    }

    /**
     * The grand total adds price times quantity for product rows and the delivery charge held in
     * the header rows. Total rows are skipped so each shop is not counted twice. With the example
     * above, 5 + 20 + 3 gives 28.0. If parsing fails partway, the sum reached so far is logged and
     * returned.
     */
    private float getTotalCost(List<CartItem> itemList) {
        float total = 0.0f;
        try {
            for (CartItem item : itemList) {
                if (item.getViewType() == 1) {
                    total += item.getQuantity() * Float.valueOf(item.getProductPrice());
                } else if (item.getViewType() == 2) {
                    total += Float.parseFloat(item.getProductPrice());
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
        return total;
    }

    /**
     * Asks the server to remove one product from its shop's cart. On success the row is removed
     * locally for immediate feedback, and then the whole cart is reloaded so headers and shop
     * totals are rebuilt. The loading and error callbacks are empty, so no progress or failure
     * message is shown.
     */
    private void removeFromCart(String product_id, final CartItem cartItem, final int pos) {
        ServiceManager.INSTANCE.userRemoveFromCart(context, product_id, cartItem.getShopId(), new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                if (response.getStatus()) {
                    String currency = "";
                    // Keeps the locally stored cart in step with the server.
                    LocalPreferences.removeItemFromCart(context, cartItem);
                    // The position comes from getAdapterPosition, which can be -1 while the holder
                    // is being laid out or removed. In that case only the reload updates the list.
                    if (pos > -1 && pos < list.size()) {
                        list.remove(pos);
                        adapter.notifyItemRemoved(pos);
                    }
                    try {
                        CartItem firstItem = adapter.cartItems.get(0);
                        currency += (StringUtils.isValid(firstItem.getCurrency()) ? firstItem.getCurrency() : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    total_cost.setText(getTotalCost(list) + " " + currency);
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    if (list.size() > 0) {
                        place_order_btn.setEnabled(true);
                        empty_cart_lay.setVisibility(View.GONE);
                        _cart_item_lay.setVisibility(View.VISIBLE);
                    } else {
                        empty_cart_lay.setVisibility(View.VISIBLE);
                        _cart_item_lay.setVisibility(View.GONE);
                        place_order_btn.setEnabled(false);
                    }
                    getData();
                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onLoadingEnd() {

            }
        });
    }

    /**
     * Fills the address card. Without a valid street line, the address sections are hidden and the
     * method returns before the payment choice is revealed. Only a complete address makes
     * selectPaymentContainer visible, and any exception hides the address sections again.
     */
    private void setAddress(DAddress dAddress, View address_view) {
        try {
            address_view.findViewById(R.id.def_add_txt).setVisibility(View.GONE);
            TextView name = address_view.findViewById(R.id.name);
            TextView address = address_view.findViewById(R.id.address);
            TextView phone_no = address_view.findViewById(R.id.phone_no);
            if (StringUtils.isValid(dAddress.firstName)) {
                name.setText("" + dAddress.firstName + " " + (StringUtils.isValid(dAddress.lastName) ? dAddress.lastName : ""));
            }
            if (StringUtils.isValid(dAddress.address)) {
                address.setText(dAddress.address);
                if (StringUtils.isValid(dAddress.phoneNum)) {
                    phone_no.setText(dAddress.phoneNum);
                }
            } else {
                address_lay.setVisibility(View.GONE);
                address_view.setVisibility(View.GONE);
                return;
            }
            // The row's own menu is hidden (not removed) so the card keeps its layout while
            // nothing can be edited from here.
            address_view.findViewById(R.id.option_menu).setVisibility(View.INVISIBLE);
            address_view.setVisibility(View.VISIBLE);
            address_lay.setVisibility(View.VISIBLE);
            selectPaymentContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            address_lay.setVisibility(View.GONE);
            address_view.setVisibility(View.GONE);
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * Adapter over the flattened rows. A row's viewType picks its layout: 1 is a product tile, 3
     * is a shop total, and every other value is a shop header.
     */
    class CartItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<CartItem> cartItems;
        private Context context;

        CartItemAdapter(Context context, List<CartItem> cartItems) {
            this.cartItems = cartItems;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            if (i == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.cart_tile, viewGroup, false);
                return new CartHolder(view);
            } else if (i == 3) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_total_cart_list, viewGroup, false);
                return new CartTotalHolder(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_header_cart_list, viewGroup, false);
                return new CartHeaderHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the outer list, which is the same object as cartItems, so positions agree.
            return list.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
            if (viewHolder instanceof CartHolder) {
                CartHolder cartHolder = (CartHolder) viewHolder;
                // The holder itself is passed so the remove click can read its live adapter
                // position instead of the position at bind time.
                cartHolder.bindValues(cartItems.get(i), i, viewHolder);
            } else if (viewHolder instanceof CartHeaderHolder) {
                CartHeaderHolder cartHeaderHolder = (CartHeaderHolder) viewHolder;
                cartHeaderHolder.bindValues(cartItems.get(i));
            } else if (viewHolder instanceof CartTotalHolder) {
                CartTotalHolder cartTotalHolder = (CartTotalHolder) viewHolder;
                cartTotalHolder.bindValues(cartItems.get(i));
            }

        }

        @Override
        public int getItemCount() {
            return cartItems.size();
        }

        class CartTotalHolder extends RecyclerView.ViewHolder {
            private TextView header_name, rate, total_value;
            private ConstraintLayout container;

            public CartTotalHolder(@NonNull View itemView) {
                super(itemView);
                header_name = itemView.findViewById(R.id.header_name);
                rate = itemView.findViewById(R.id.rate);
                total_value = itemView.findViewById(R.id.total_value);
                container = itemView.findViewById(R.id.container);
            }

            void bindValues(CartItem cartItem) {
                // The shop total row shows the shop name, the shipping charge and the shop total,
                // with the currency appended directly. The total is multiplied by quantity only
                // when a quantity is set.
                header_name.setText(itemView.getContext().getString(R.string.shop) + ": " + cartItem.getProductName());
                rate.setText(itemView.getContext().getString(R.string.shipping_charges) + ": " + cartItem.getShipping_charge() + cartItem.getCurrency());
                if (cartItem.quantity != null)
                    total_value.setText(cartItem.getTotalPrice() * cartItem.quantity + cartItem.getCurrency());
                else total_value.setText("" + cartItem.getTotalPrice() + cartItem.getCurrency());
                // The language preference sets the row direction: "en" lays it out left to right,
                // and any other value right to left.
                String lang = LocalPreferences.getString(itemView.getContext(), "language");
                if (lang.equals("en")) {
                    container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }
        }

        class CartHeaderHolder extends RecyclerView.ViewHolder {
            private TextView header_name, rate;
            private ConstraintLayout container;

            public CartHeaderHolder(@NonNull View itemView) {
                super(itemView);
                header_name = itemView.findViewById(R.id.header_name);
                rate = itemView.findViewById(R.id.rate);
                container = itemView.findViewById(R.id.container);
            }

            /**
             * The header shows only the shop name. Its delivery charge is used in the totals but
             * not displayed here.
             */
            void bindValues(CartItem cartItem) {
                header_name.setText("" + cartItem.getProductName());
                String lang = LocalPreferences.getString(itemView.getContext(), "language");
                if (lang.equals("en")) {
                    container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }
        }

        class CartHolder extends RecyclerView.ViewHolder {
            private TextView prod_title, prod_size, prod_qty, prod_price, shipping_charges;
            private ImageView prod_img, increase_qty, reduce_qty;
            private View remove_from_cart, qty_lay, edit_cart_item;

            public CartHolder(@NonNull View itemView) {
                super(itemView);
                qty_lay = itemView.findViewById(R.id.qty_lay);
                prod_title = itemView.findViewById(R.id.prod_title);
                prod_size = itemView.findViewById(R.id.prod_size);
                prod_qty = itemView.findViewById(R.id.prod_qty);
                prod_price = itemView.findViewById(R.id.prod_price);
                prod_img = itemView.findViewById(R.id.prod_img);
                increase_qty = itemView.findViewById(R.id.increase_qty);
                reduce_qty = itemView.findViewById(R.id.reduce_qty);
                remove_from_cart = itemView.findViewById(R.id.remove_from_cart);
                edit_cart_item = itemView.findViewById(R.id.edit_cart_item);
                shipping_charges = itemView.findViewById(R.id.shipping_charges);
            }

            /**
             * Listeners are set again on every bind because holders are recycled across rows. Each
             * listener works on the row bound at the time it is set.
             */
            void bindValues(final CartItem cartItem, final int pos, final RecyclerView.ViewHolder holder) {
                remove_from_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeFromCart(cartItem.getProductId(), cartItem, holder.getAdapterPosition());
                    }
                });
                edit_cart_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLogger.i(TAG, "Not implemented yet");
                    }
                });
                prod_title.setText(cartItem.getProductName());
                shipping_charges.setText(holder.itemView.getContext().getString(R.string.shipping_charges) + ": " + cartItem.getShipping_charge());
                // The per-item shipping text is filled in but kept hidden. Shipping is shown once
                // per shop on the total row.
                shipping_charges.setVisibility(View.GONE);
                prod_price.setText(cartItem.getProductPrice() + " " + (StringUtils.isValid(cartItem.getCurrency()) ? cartItem.getCurrency() : ""));
                if (StringUtils.isValid("" + cartItem.getQuantity())) {
                    qty_lay.setVisibility(View.VISIBLE);
                    prod_qty.setText("" + cartItem.getQuantity());
                    reduce_qty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int qty = cartItem.getQuantity();
                            // Quantity never goes below one from this button. At one, the count
                            // shakes instead, and removal goes through remove_from_cart.
                            if (qty == 1) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                prod_qty.startAnimation(animation);
                            } else {
                                updateCartItem(pos, qty, cartItem, false);
                                AppLogger.i(TAG, "Reduce");
                            }
                        }
                    });

                    increase_qty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int qty = cartItem.getQuantity();
                            // At exactly the item's max quantity, the count shakes instead of
                            // sending an update.
                            if (qty == cartItem.getMaxQuantity()) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                prod_qty.startAnimation(animation);
                            } else {
                                updateCartItem(pos, qty, cartItem, true);
                                AppLogger.i(TAG, "Increase");
                            }
                        }
                    });
                } else {
                    qty_lay.setVisibility(View.INVISIBLE);
                }
                // The product image is fetched by Glide from the storage path plus the image name.
                // The loading image is used both as the placeholder and on error.
                GlideApp.with(context)
                        .asBitmap()
                        .load("https://storage.example/products/" + cartItem.getImageName())
                        .placeholder(R.mipmap.image_loading)
                        .error(R.mipmap.image_loading)
                        .into(prod_img);
            }

            /**
             * Sends the new absolute quantity rather than a change: for example, qty 3 with
             * increase sends "4". On success the cart is reloaded, and an add-to-cart analytics
             * event records the new count. Failure callbacks are empty, so a failed update only
             * hides the progress.
             */
            private void updateCartItem(final int pos, int qty, final CartItem cartItem, boolean increase) {
                if (increase) {
                    qty++;
                } else {
                    qty--;
                }
                final int updatedCount = qty;
                ServiceManager.INSTANCE.userAddToCart(context, cartItem.getProductId(), "" + qty, cartItem.getShopId(), new CallBack2<BaseResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void networkConnectivityNotFound() {

                    }

                    @Override
                    public void fallingInUnknownException() {

                    }

                    @Override
                    public void onSuccess(BaseResponse response, String message) {
                        getData();

                        EventGenerator.INSTANCE.addToCart(LocalPreferences.getUser(context).getUserID(), cartItem.productName, cartItem.currency, cartItem.productPrice, null, "" + updatedCount);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }
                });

            }

        }
    }

}
