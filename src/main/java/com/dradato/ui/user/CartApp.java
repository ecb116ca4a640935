/*
 * Runs a three-step checkout (cart, delivery address, payment) inside one activity, layering
 * fragments in a single container and moving forward each time the bottom button is pressed. The
 * fragments report back through the ICartApp callbacks. These store the chosen address as the
 * button's tag, the validated products and totals, and the chosen card in fields that the step
 * logic reads. Once a payment mode is ready, the address is turned into billing extras and a web
 * checkout activity is started for a result. That result either carries a failure message to show,
 * or comes back without data, in which case the last order's status is fetched to decide between
 * clearing the cart and opening the orders screen, or showing a message.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.ValidateProductsResponse;
import com.dradato.networking.response.user.LastOrderResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.user.analytics.EventGenerator;
import com.dradato.ui.user.card.AddCardScreen;
import com.dradato.ui.user.cartscreen.CartScreenN;
import com.dradato.ui.user.cartscreen.ICartApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import org.json.JSONArray;

public class CartApp extends BaseActivity implements ICartApp {

  /**
   * Request code for the web checkout started in checkout(DAddress, ...); onActivityResult matches
   * on it to find the payment outcome.
   */
  private final int PAYMENT_REQUEST = 3;
  /**
   * Used for every fragment add, lookup and pop in this activity, so all steps share one container
   * and one back stack.
   */
  private final FragmentManager fragmentManager;
  private RelativeLayout base_cart_screen_new;
  private CartScreenN cartScreen;
  private TextView total_cost;
  private Button place_order_btn;
  private TabLayout tabLayout;
  /**
   * Product list returned by cartScreen.validateProducts(), recomputed each time an address is
   * set; sent to the web checkout as "prod_array".
   */
  private JSONArray productsArray;
  /**
   * Totals and currency handed over by the cart screen through validationResponse; checkout and
   * the purchase analytics events read it, and it stays null until that callback runs.
   */
  private ValidateProductsResponse validateProductsResponse;
  /**
   * Card picked on the checkout screen; once it is non-null, the button skips the payment-mode
   * check and checks out directly.
   */
  private CardDetails cardDetails;
  private OrderPriceDialog dialog;
  private View grand_total_layout;

  public CartApp() {
    this.fragmentManager = getSupportFragmentManager();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cart_screen_new);
    AppController.setCurrentActivity(this);
    getSupportActionBar().setTitle(getString(R.string.my_cart));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    total_cost = ((TextView)(findViewById(R.id.total_cost)));
    grand_total_layout = (findViewById(R.id.grand_total_layout));
    tabLayout = ((TabLayout)(findViewById(R.id.cart_tab_layout)));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.my_cart));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.my_address));
    tabLayout.addTab(tabLayout.newTab().setText(R.string.my_payment));
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    // Clearing the listeners and disabling every touchable tab view makes the tabs display-only,
    // so they change only when handleButtonAction or onBackPressed selects one.
    setUntouchableTab(tabLayout);

    place_order_btn = ((Button)(findViewById(R.id.place_order_btn)));
    place_order_btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        handleButtonAction();
      }
    });

    // On recreation the restored cart screen is kept.
    cartScreen = (CartScreenN) fragmentManager.findFragmentByTag(CartScreenN.TAG);
    // The cart fragment is added without addToBackStack, so it stays as the root screen beneath
    // the address, checkout and card screens.
    if (cartScreen == null) {
      cartScreen = CartScreenN.getInstance();
      fragmentManager.beginTransaction().add(R.id.cart_root_screen, cartScreen, CartScreenN.TAG).commit();
    }
    base_cart_screen_new = (RelativeLayout)(findViewById(R.id.base_cart_screen_new));
  }

  /**
   * PAYMENT_REQUEST is the web checkout launched by checkout(...). REQUEST_ADD_ADDRESS only refreshes
   * the address list, and only when the result bundle holds "DAO".
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result of the web checkout
    if (requestCode == PAYMENT_REQUEST) {
      // OK with no data means the outcome is asked of the server; OK with data means the extras
      // carry a failure message and status code.
      if (resultCode == RESULT_OK) {
        if (data == null) {
          AppLogger.i("CartApp", "Extra is null");
          final Context context = this;
          ServiceManager.INSTANCE.userLastOrderStatus(this, new CallBack2<LastOrderResponse>() {

            public void onLoadingStarted() {
              DialogUtils.showApiProgress(ResourceManager.loadString(context, (R.string.loading_message)));
            }

            public void onLoadingEnd() {
              DialogUtils.hideApiProgress();
            }

            public void networkConnectivityNotFound() {
              Toast.makeText(context, ResourceManager.loadString(context, (R.string.no_internet)), Toast.LENGTH_SHORT).show();
            }

            public void fallingInUnknownException() {
              Toast.makeText(context, ResourceManager.loadString(context, (R.string.try_again_txt)), Toast.LENGTH_SHORT).show();
            }

            public void onSuccess(LastOrderResponse lastOrderResponse, String message) {
              try {
                // Three outcomes: a valid order id of "0" shows the failure dialog; any other
                // valid id counts as a purchase; an invalid id shows the response message as a
                // toast.
                if (StringUtils.isValid(lastOrderResponse.result.orderId)) {
                  if (lastOrderResponse.result.orderId.equals("0")) {
                    if (StringUtils.isValid(lastOrderResponse.getMessage())) {
                      showOrderPaymentFailedDialog(lastOrderResponse.result.statusMessage);
                    }
                    // Returning here keeps the cart items and this screen, so the user can try to
                    // pay again.
                    return;
                  }
                  StringUtils.isValid(lastOrderResponse.result.statusMessage).booleanValue();
                  if (validateProductsResponse != null) {
                    EventGenerator.INSTANCE.onPurchase(LocalPreferences.getUser(context).getUserID(), lastOrderResponse.result.orderId, Double.valueOf(validateProductsResponse.result.total), validateProductsResponse.result.currency);
                  }
                  // The cart is emptied only after a non-zero order id is confirmed, then the
                  // orders screen opens with the status message and finish() drops this activity
                  // from the task.
                  LocalPreferences.removeAllFromCartItem(context);
                  final Intent myOrders = new Intent(context, com.dradato.ui.user.MyOrderApp.class);
                  myOrders.putExtra("message", lastOrderResponse.result.statusMessage);
                  startActivity(myOrders);
                  finish();
                } else if (StringUtils.isValid(lastOrderResponse.getMessage())) {
                  if (validateProductsResponse != null) {
                    EventGenerator.INSTANCE.onPurchaseCancel(LocalPreferences.getUser(context).getUserID(), lastOrderResponse.result.orderId, Double.valueOf(validateProductsResponse.result.total), validateProductsResponse.result.currency);
                  }
                  Toast.makeText(context, lastOrderResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
              } catch (Exception e) {
                if (validateProductsResponse != null) {
                  EventGenerator.INSTANCE.onPurchaseCancel(LocalPreferences.getUser(context).getUserID(), lastOrderResponse.result.orderId, Double.valueOf(validateProductsResponse.result.total), validateProductsResponse.result.currency);
                }
                AppLogger.e("CartApp", "Error while parsing LastOrderStatus response");
              }

            }

            public void onError(int errorCode, String message) {
              Toast.makeText(context, ResourceManager.loadString(context, R.string.try_again_txt), Toast.LENGTH_SHORT).show();
            }
          });
        } else {
          AppLogger.i("CartApp", "Extra is not null");
          AppLogger.i("CartApp", data.getExtras().getString("message"));
          AppLogger.i("CartApp", String.valueOf(data.getExtras().getInt("statusCode")));
          showOrderPaymentFailedDialog(data.getExtras().getString("message"));
        }
      } else {
        // A non-OK result, such as leaving the web checkout, reports a cancel event with no order
        // id and shows the payment-failed toast.
        EventGenerator.INSTANCE.onPurchaseCancel(LocalPreferences.getUser(this).getUserID(), null, Double.valueOf(validateProductsResponse.result.total), validateProductsResponse.result.currency);
        Toast.makeText(this, ResourceManager.loadString(this, (R.string.payment_failed_msg)), Toast.LENGTH_SHORT).show();
      }

    } else if (requestCode == AddressListScreen.REQUEST_ADD_ADDRESS) {
      if (resultCode == RESULT_OK) {
        Bundle result = data.getExtras();
        if (result != null) {
          // Only a result bundle holding "DAO" refreshes the address list, and only if that
          // fragment is still attached.
          if (result.containsKey("DAO")) {
            AddressListScreen addressList = (AddressListScreen)fragmentManager.findFragmentByTag(AddressListScreen.TAG);
            if (addressList != null) {
              addressList.onRefresh();
            }

          }
        }
      }
    }
  }

  private void showOrderFailedDialog(String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialogStyle1);
    builder.setIcon(R.drawable.ic_error_red_24dp);
    builder.setTitle(R.string.payment_failed);
    builder.setMessage(msg);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.okay_txt, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          if (CartApp.this.dialog != null) {
            CartApp.this.dialog.dismiss();
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    builder.create().show();
  }

  // Steps: cart -> address -> payment; the button's tag holds the selected address
  private void handleButtonAction() {
    Object currentTag =  place_order_btn.getTag();
    if (currentTag == null) {
      // First press with no address opens the address list on the back stack and moves to tab 1. A
      // press while it is shown asks it to flag that no address has been picked.
      if (fragmentManager.findFragmentByTag(AddressListScreen.TAG) == null) {
        tabLayout.getTabAt(1).select();
        grand_total_layout.setBackgroundColor(Color.parseColor("#ffffff"));
        place_order_btn.setBackground(getResources().getDrawable(R.drawable.blue_grad_button));
        fragmentManager.beginTransaction().add(R.id.cart_root_screen, AddressListScreen.getInstance(), AddressListScreen.TAG).addToBackStack(AddressListScreen.TAG).commit();
      } else {
        ((AddressListScreen)fragmentManager.findFragmentByTag(AddressListScreen.TAG)).onAddressNotSelected();
      }

    } else {
      // An address is set but no card is chosen yet.
      if (cardDetails == null) {
        if (fragmentManager.findFragmentByTag(AddressListScreen.TAG) != null) {
          // The address list was pushed on the back stack, so popping removes it before the
          // checkout screen is added in its place; the checkout screen itself is added without a
          // back-stack entry.
          fragmentManager.popBackStack();
        }

        // First press here shows the checkout screen on tab 2. Later presses proceed when the mode
        // is valid and not "cybersource" (for example "qnb" checks out with no card);
        // "cybersource" or a missing mode needs a card, so the screen is told none is selected.
        if (fragmentManager.findFragmentByTag(CheckoutScreen.TAG) == null) {
          tabLayout.getTabAt(2).select();
          grand_total_layout.setBackgroundColor(Color.parseColor("#e0ffe9"));
          place_order_btn.setBackground(getResources().getDrawable(R.drawable.checkout_button_bg));
          place_order_btn.setText(getResources().getString(R.string.checkout_small));
          fragmentManager.beginTransaction().add(R.id.cart_root_screen, CheckoutScreen.getInstance(validateProductsResponse), CheckoutScreen.TAG).commit();
        } else {
          CheckoutScreen checkoutScreen = (CheckoutScreen)fragmentManager.findFragmentByTag(CheckoutScreen.TAG);
          if (StringUtils.isValid(checkoutScreen.getPaymentMode()) && !checkoutScreen.getPaymentMode().equals("cybersource")) {
            checkout(checkoutScreen.getPaymentMode());
          } else {
            checkoutScreen.onCardNotSelected();
          }
        }
      } else {
        // With a card chosen, any mode proceeds, "cybersource" included.
        CheckoutScreen paymentScreen = (CheckoutScreen)fragmentManager.findFragmentByTag(CheckoutScreen.TAG);
        checkout(paymentScreen.getPaymentMode());
      }

    }
  }

  private void checkout(String paymentMode) {
    try {
      // Currency is taken from the first cart item. An empty list or a null
      // validateProductsResponse throws inside the try, so the press ends with only a stack trace.
      CartItem item = cartScreen.getList().get(0);
      String currency = "" + (StringUtils.isValid(item.getCurrency()).booleanValue() ? item.getCurrency() : "");
      EventGenerator.INSTANCE.onCheckoutStarted(Double.valueOf(validateProductsResponse.result.total), validateProductsResponse.result.currency);
      // The address is read back from the button tag set by setAddress.
      viewPriceDetailsAndCheckout(currency, validateProductsResponse.result.totalPrice, validateProductsResponse.result.totalDeliveryPrice, validateProductsResponse.result.total, (DAddress) place_order_btn.getTag(), productsArray, cardDetails, paymentMode);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void viewPriceDetailsAndCheckout(final String currency, final String totalPrice, final String totalDeliveryPrice, final String total, final DAddress address, final JSONArray productsArray, final CardDetails cardDetails, final String paymentMode) {
    (new Handler()).postDelayed(new Runnable() {
      public void run() {
        AppLogger.d("address", address.toString());
        AppLogger.d("productsArray", CartApp.this.productsArray.toString());
        // With a card, its stored CVV is forwarded; without one, the CVV is an empty string.
        if (cardDetails != null) {
          checkout(address, CartApp.this.productsArray, cardDetails, cardDetails.cardCvv, paymentMode);
        } else {
          checkout(address, CartApp.this.productsArray, null, "", paymentMode);
        }
      }
    }, 1000L);
  }


  private boolean validateAddress(DAddress address) {
    // Only a non-empty addressId makes an address valid; names, email and the other fields are not
    // checked here.
    return address != null && address.addressId != null && !address.addressId.isEmpty();
  }

  /**
   * Failure dialog built from a custom layout: the message goes into "_msg", the "_continue" view
   * dismisses it, and the window is centred on a black background.
   */
  private void showOrderPaymentFailedDialog(String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialogStyleSuccess);
    View dialog_view = LayoutInflater.from(this).inflate(R.layout.failed_dialog_view, null);
    ((TextView)(dialog_view.findViewById(R.id._msg))).setText(msg);
    builder.setView(dialog_view);
    builder.setCancelable(true);
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
      }
    });
    final AlertDialog dialog = builder.create();
    (dialog_view.findViewById(R.id._continue)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    dialog.show();
  }

  /**
   * Same pattern as showOrderPaymentFailedDialog, but with the COD layout, another style and the
   * default window settings.
   */
  private void showCodOrderPaymentFailedDialog(String msg) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialogStyle1);
    View dialog_view = LayoutInflater.from(this).inflate(R.layout.cod_failed_dialog_view, null);
    ((TextView)(dialog_view.findViewById(R.id._msg))).setText(msg);
    builder.setView(dialog_view);
    builder.setCancelable(true);
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      public void onDismiss(DialogInterface dialog) {
      }
    });
    final AlertDialog dialog = builder.create();
    (dialog_view.findViewById(R.id._continue)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Fields are checked in order, and the first failing one shows its own toast and returns false;
   * billStreet2 and billPostalCode are not checked.
   */
  private boolean validate1(String fName, String lName, String email, String billStreet1, String billStreet2, String billCity, String billState, String billPostalCode) {
    if (!StringUtils.isValid(fName)) {
      Toast.makeText(this, ResourceManager.loadString(this, (R.string.invalid_f_name)), Toast.LENGTH_SHORT).show();
      return false;
    } else if (!StringUtils.isValid(lName)) {
      Toast.makeText(this, ResourceManager.loadString(this, (R.string.invalid_l_name)), Toast.LENGTH_SHORT).show();
      return false;
    } else if (!StringUtils.isValidEmail(email)) {
      Toast.makeText(this, ResourceManager.loadString(this, (R.string.invalid_email)), Toast.LENGTH_SHORT).show();
      return false;
    } else if (!StringUtils.isValid(billStreet1)) {
      Toast.makeText(this, ResourceManager.loadString(this, (R.string.invalid_bs1)), Toast.LENGTH_SHORT).show();
      return false;
    } else if (!StringUtils.isValid(billCity)) {
      Toast.makeText(this, ResourceManager.loadString(this, (R.string.invalid_city)), Toast.LENGTH_SHORT).show();
      return false;
    } else if (!StringUtils.isValid(billState)) {
      Toast.makeText(this, ResourceManager.loadString(this, (R.string.invalid_state)), Toast.LENGTH_SHORT).show();
      return false;
    } else {
      return true;
    }

  }

  /**
   * Each field is trimmed before validateAddress runs, so the name, email, address, city and
   * pincode fields must be non-null by this point.
   */
  private void checkout(DAddress address, JSONArray products, CardDetails cardDetails, String cvv, String paymentMode) {
    String fName = address.firstName.trim();
    String lName = address.lastName.trim();
    String email = "" + address.emailid.trim();
    String street1 = "" + address.address.trim();
    String city = "" + address.city.trim();
    String state = "" + address.city.trim();
    String pincode = "" + address.pincode.trim();
    if (!validateAddress(address)) {
      Toast.makeText(this, ResourceManager.loadString(this, (R.string.invalid_billing_info)), Toast.LENGTH_SHORT).show();
    } else {
      Intent intent = new Intent(this, com.dradato.ui.user.WebCheckOutApp.class);
      intent.putExtra("billFirstName", fName);
      intent.putExtra("billLastName", lName);
      intent.putExtra("billEmail", email);
      intent.putExtra("billStreet1", street1);
      intent.putExtra("billStreet2", "");
      intent.putExtra("billCity", city);
      intent.putExtra("billState", state);
      intent.putExtra("billPostalCode", pincode);
      intent.putExtra("prod_array", products.toString());
      intent.putExtra("del_address", address.addressId);
      // Card details and CVV are attached only for "cybersource" and "qnb". Other modes send only
      // the billing fields, the products and the address id. With "qnb" and no card, "card_det" is
      // null.
      if (paymentMode.equals("cybersource") || paymentMode.equals("qnb")) {
        intent.putExtra("card_det", cardDetails);
        intent.putExtra("card_cvv", cvv);
      }

      intent.putExtra("gateway_type", paymentMode);
      // PAYMENT_REQUEST routes the result to the web checkout branch of onActivityResult.
      startActivityForResult(intent, PAYMENT_REQUEST);
    }
  }

  private void setUntouchableTab(TabLayout tabLayout) {
    tabLayout.clearOnTabSelectedListeners();
    // getTouchables returns the tab views that accept touches at this moment, so this has to run
    // after the tabs are added.
    for (View view : tabLayout.getTouchables()) {
      view.setEnabled(false);
    }

  }

  public void setTotalPrice(String price) {
    // A null or empty price hides the total bar and leaves the last shown text unchanged. For
    // example, "" gives GONE, and "12.50" gives VISIBLE with that text.
    grand_total_layout.setVisibility(price != null && !price.isEmpty() ? View.VISIBLE : View.GONE);
    if (grand_total_layout.getVisibility() == View.VISIBLE) {
      total_cost.setText(price);
    }

  }

  public void setAddress(DAddress address, boolean address_not_selected) {
    // Storing the address as the tag moves handleButtonAction past the address step.
    place_order_btn.setTag(address);
    cartScreen.setAddress(address);
    // The product list is revalidated against the new address.
    productsArray = cartScreen.validateProducts();
    // When the flag is false, the top back-stack entry is popped; when it is true, the current
    // screen stays.
    if (!address_not_selected) {
      fragmentManager.popBackStack();
    }

  }

  public void validationResponse(ValidateProductsResponse response) {
    validateProductsResponse = response;
  }

  public void cardSelected(CardDetails cardDetails) {
    this.cardDetails = cardDetails;
  }

  public void addUpdateCard(CardDetails cardDetails) {
    // The total bar stays hidden while the card form is on top; saveCard, cancelAddCard or back
    // makes it visible again.
    grand_total_layout.setVisibility(View.GONE);
    fragmentManager.beginTransaction().add(R.id.cart_root_screen, cardDetails == null ? AddCardScreen.getInstance() : AddCardScreen.getInstance(cardDetails), AddCardScreen.TAG).addToBackStack(AddCardScreen.TAG).commit();
  }

  public void saveCard(CardDetails cardDetails) {
    ((CheckoutScreen)fragmentManager.findFragmentByTag(CheckoutScreen.TAG)).addItem(cardDetails);
    fragmentManager.popBackStack();
    grand_total_layout.setVisibility(View.VISIBLE);
  }

  public void cancelAddCard() {
    grand_total_layout.setVisibility(View.VISIBLE);
    fragmentManager.popBackStack();
  }

  public void onCartEmpty() {
    grand_total_layout.setVisibility(View.GONE);
  }

  /**
   * Runs the same step logic as the bottom button, which reads the payment mode from the checkout
   * screen itself.
   */
  public void doCheckout(String paymentMode) {
    handleButtonAction();
  }

  protected void onResume() {
    super.onResume();
    // Set again on resume so AppController points at this activity after returning from the web
    // checkout or other screens.
    AppController.setCurrentActivity(this);
  }

  public void onBackPressed() {
    // Back with only the address list stacked returns to the cart step. Clearing the tag and the
    // cart screen's address means the next press starts again at the address step.
    if (fragmentManager.getBackStackEntryCount() == 1 && fragmentManager.findFragmentByTag(AddressListScreen.TAG) != null) {
      tabLayout.getTabAt(0).select();
      place_order_btn.setText(getResources().getString(R.string.continue_txt));
      place_order_btn.setVisibility(View.VISIBLE);
      place_order_btn.setTag(null);
      cartScreen.setAddress(null);
      fragmentManager.popBackStack();
    } else if (fragmentManager.getBackStackEntryCount() == 1 && fragmentManager.findFragmentByTag(AddCardScreen.TAG) != null) {
      fragmentManager.popBackStack();
      grand_total_layout.setVisibility(View.VISIBLE);
    } else {
      super.onBackPressed();
    }

  }

  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow follows the same step-aware back handling.
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
