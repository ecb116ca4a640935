/*
 * Shows one order's details for the signed-in user: its products, costs, delivery address and a
 * tracking strip of order states, plus a cancel/contact action. The order id comes in as a
 * fragment argument; getData fetches the details, its success callback calls getOrderState, and
 * that success runs populateState and then populateData, so both responses are in hand before
 * anything is shown. The tracking strip switches between a basic view (first and last state) and a
 * detail view (every state), and clicking either one swaps to the other. The fields
 * orderStateResponse and response are shared with the inner adapter, which uses the state to
 * decide whether each product offers a review. Cancelling calls the service, reloads the state,
 * and stores a per-order flag in LocalPreferences so the "customer will contact you" text is
 * restored on later visits.
 */
package com.dradato.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.constants.NOrderStatus;
import com.dradato.constants.UserType;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.UOrderDetailResponse;
import com.dradato.networking.response.user.CancelOrderResponse;
import com.dradato.networking.response.user.OrderStateResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StateConverterUtils;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UOrderDetScreen extends Fragment implements NetworkControlView.CallBack {

    /**
     * Used as the log tag for every AppLogger call in this fragment and its adapter.
     */
    public static final String TAG = UOrderDetScreen.class.getSimpleName();
    private RecyclerView p_order_list;
    /**
     * The one list object the adapter also holds, so populateData's clear and addAll change the
     * rows shown after notifyDataSetChanged.
     */
    private ArrayList<UOrderDetailResponse.Product> productArrayList;
    private UOrderAdapter uOrderAdapter;
    private TextView total_cost, del_cost, total, address_txt;
    private ImageView del_address, edit_address;

    private View order_state_lay, basic_track_view, detail_track_view, cancel_lay, call_seller_lay;
    /**
     * The last state response, kept so the adapter can read the state list when it binds each
     * product row.
     */
    private OrderStateResponse orderStateResponse;
    private NetworkControlView networkControlView;
    /**
     * The last order-details response from getData, read later by getOrderState's callback to fill
     * the screen.
     */
    private UOrderDetailResponse response;
    /**
     * Empty until onCreateView reads the "orderId" argument; retry, cancel and the review dialog
     * all use this value.
     */
    private String orderId = "";
    private TextView order_d;
    private Button cancel_order_btn;
    /**
     * Set in onAttach, which runs before onCreate, so the adapter built in onCreate gets a
     * non-null context.
     */
    private Context context;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Stores the id under the "orderId" key that onCreateView looks for; a fragment built without
     * this key never fetches anything and stays empty.
     */
    public static UOrderDetScreen getInstance(String orderId) {
        UOrderDetScreen _instance = new UOrderDetScreen();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        _instance.setArguments(bundle);
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are built once per fragment instance, before onCreateView attaches
        // the adapter to the RecyclerView.
        productArrayList = new ArrayList<>();
        uOrderAdapter = new UOrderAdapter(context, productArrayList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_det_screen, container, false);
        setUpView(v);
        // The fetch starts only when the argument bundle exists and has the key; otherwise orderId
        // stays empty.
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("orderId")) {
                orderId = b.getString("orderId");
                getData(orderId);
            }
        }
        return v;
    }


    private void setUpView(View v) {
        order_d = (TextView) v.findViewById(R.id.order_d);
        call_seller_lay = v.findViewById(R.id.call_seller_lay);
        cancel_lay = v.findViewById(R.id.cancel_lay_1);

        order_state_lay = v.findViewById(R.id.order_state_lay);
        basic_track_view = v.findViewById(R.id.basic_track_view);
        detail_track_view = v.findViewById(R.id.detail_track_view);

        networkControlView = (NetworkControlView) v.findViewById(R.id.base_odr_det);
        // Registers this fragment so the control view's retry action comes back to retry().
        networkControlView.addCallbackNetworkControlView(this);

        p_order_list = (RecyclerView) v.findViewById(R.id.p_order_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(p_order_list.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        p_order_list.setLayoutManager(layoutManager);
        p_order_list.setAdapter(uOrderAdapter);
        // Nested scrolling is turned off so the list scrolls with its parent instead of on its
        // own.
        p_order_list.setNestedScrollingEnabled(false);

        total = (TextView) v.findViewById(R.id.total);
        del_cost = (TextView) v.findViewById(R.id.del_cost);
        total_cost = (TextView) v.findViewById(R.id.total_cost);
        // The close, checkout and address edit/delete controls in this layout are hidden, so the
        // screen is read-only apart from the cancel and review actions.
        v.findViewById(R.id.close_dialog).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.check_out_btn).setVisibility(View.GONE);

        address_txt = (TextView) v.findViewById(R.id.address_txt);
        edit_address = (ImageView) v.findViewById(R.id.edit_address);
        del_address = (ImageView) v.findViewById(R.id.del_address);
        edit_address.setVisibility(View.GONE);
        del_address.setVisibility(View.GONE);


        cancel_order_btn = (Button) v.findViewById(R.id.cancel_order_btn);


        cancel_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the button shows the "our customer will contact you" text, clicks on it do
                // nothing, so a cancelled order is not sent to the service again.
                if (!getString(R.string.our_customer_will_contact_you).equalsIgnoreCase(cancel_order_btn.getText().toString())) {
                    cancelOrder(orderId);
                }
            }
        });


    }

    /**
     * On success with a non-null result it reloads the order state. If the result also has a valid
     * seller phone number, it changes the button text, saves a true flag under the order id and
     * shows a toast. The progress dialog covers the request.
     */
    private void cancelOrder(String orderId) {
        ServiceManager.INSTANCE.userCancelOrder(context, orderId, new CallBack2<CancelOrderResponse>() {
            @Override
            public void onSuccess(CancelOrderResponse response, String message) {
                if (response.result != null) {
                    getOrderState(orderId);
                    if (StringUtils.isValid(response.result.sellerPhoneNumber)) {
                        cancel_order_btn.setText(getString(R.string.our_customer_will_contact_you));
                        // Keyed by the order id, this flag is what populateState reads to restore
                        // the button text when the screen is opened again.
                        LocalPreferences.setBoolean(context, orderId, true);
                        Toast.makeText(context, getString(R.string.our_customer_will_contact_you), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }
        });
    }

    /**
     * Builds an ACTION_CALL intent for the "tel:" URI and starts it only when the permission check
     * succeeds. Any exception is logged rather than thrown.
     */
    private void callingTo(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phone));
            if (getPermissionForCall()) {
                AppLogger.i(TAG, "Calling to : " + phone);
                startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Exception while calling to : " + phone);
        }
    }


    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it shows a toast if a
     * rationale is due, requests the permission with request code 1 and returns false, so this
     * attempt does not place the call. Casting the context to Activity requires the fragment to be
     * hosted by an Activity.
     */
    private boolean getPermissionForCall() {
        int permissionCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (permissionCall == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
            Toast.makeText(context, "Permissions required to call", Toast.LENGTH_SHORT).show();
        }
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
        return false;
    }

    private void showOrderTack() {
        order_state_lay.setVisibility(View.VISIBLE);
        order_state_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void hideOrderTack() {
        order_state_lay.setVisibility(View.GONE);
    }


    /**
     * Hides the detail view and fills the basic view's two slots. s2 is null when the list has a
     * single state.
     */
    private void showBasicOrderTack(NOrderStatus nOrderStatus1, NOrderStatus nOrderStatus2, List<NOrderStatus> orderStates) {
        basic_track_view.setVisibility(View.VISIBLE);
        detail_track_view.setVisibility(View.GONE);
        makeBasicView(basic_track_view, nOrderStatus1, nOrderStatus2, orderStates);
    }

    private void hideBasicOrderTack() {
        basic_track_view.setVisibility(View.GONE);
    }

    private void showDetailOrderTack(List<NOrderStatus> orderStates) {
        basic_track_view.setVisibility(View.GONE);
        detail_track_view.setVisibility(View.VISIBLE);
        makeDetailView(detail_track_view, orderStates);
    }

    /**
     * Goes back to the basic view. The click handler in makeDetailView then calls
     * showBasicOrderTack to fill it again.
     */
    private void hideDetailOrderTack() {
        basic_track_view.setVisibility(View.VISIBLE);
        detail_track_view.setVisibility(View.GONE);
    }

    //get order state 
    private void getOrderState(String orderId) {
        // No progress dialog is shown for this call. Failures leave the current view as it is.
        ServiceManager.INSTANCE.userOrderState(context, orderId, new CallBack2<OrderStateResponse>() {
            @Override
            public void onSuccess(OrderStateResponse response, String message) {
                // The state is stored before populateData runs, so the adapter rebind triggered
                // there reads the current state when it decides on review buttons.
                populateState(response);
                // Reads the field set in getData's success callback; if it is still null,
                // populateData's catch logs the error and shows the server error view.
                populateData(UOrderDetScreen.this.response);
            }

            @Override
            public void networkConnectivityNotFound() {

            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingEnd() {

            }
        });
    }

    /**
     * Converts the raw state array and picks a layout by count. One state shows a single slot,
     * more than one shows the first and last, and none (or a null list) hides the tracking area.
     * Any exception from the response or the conversion is caught and logged, and in that case
     * orderStateResponse is not replaced.
     */
    private void populateState(OrderStateResponse orderStateResponse) {
        try {
            List<NOrderStatus> nOrderStatusList = StateConverterUtils.convertStateToNOrderStateList(orderStateResponse.result.stateArray);
            this.orderStateResponse = orderStateResponse;
            if (nOrderStatusList != null && nOrderStatusList.size() == 1) {
                showBasicOrderTack(nOrderStatusList.get(0), null, nOrderStatusList);
                showOrderTack();
            } else if (nOrderStatusList != null && nOrderStatusList.size() > 1) {
                NOrderStatus s1 = nOrderStatusList.get(0);
                // The last entry is treated as the current state, e.g. for [ORDERED, PACKED,
                // SHIPPED, DELIVERED] the basic view shows ORDERED and DELIVERED.
                NOrderStatus s2 = nOrderStatusList.get(nOrderStatusList.size() - 1);
                showBasicOrderTack(s1, s2, nOrderStatusList);
                showOrderTack();

                // The cancel/contact area is shown only for USER accounts whose order has at least
                // two states and ends in DELIVERED; every other case hides it.
                if (LocalPreferences.getUser(context).getUserType().equals(UserType.USER.toString()) && (s2.toString().equals(NOrderStatus.DELIVERED.toString()))) {
                    cancel_lay.setVisibility(View.VISIBLE);
                    // Restores the contact text saved by cancelOrder so the button stays inactive
                    // for an order that has already been handled.
                    if (LocalPreferences.getBoolean(context, orderId)) {
                        cancel_order_btn.setText(getString(R.string.our_customer_will_contact_you));
                    }

                } else {
                    cancel_lay.setVisibility(View.GONE);
                }
            } else {
                hideOrderTack();
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error on populating order states", e);
        }
    }

    /**
     * Each slot is shown only when its state passes StateConverterUtils.isValidState and has a
     * valid string form; otherwise that slot is hidden.
     */
    private void makeBasicView(View customView, NOrderStatus s1, NOrderStatus s2, List<NOrderStatus> statusList) {
        View view1 = customView.findViewById(R.id.state_1);
        View view2 = customView.findViewById(R.id.state_2);
        View view_more_lay = customView.findViewById(R.id.view_more_lay);

        ImageView image_1 = (ImageView) view1.findViewById(R.id.icon_state);
        TextView state_txt_1 = (TextView) view1.findViewById(R.id.state_txt);

        ImageView image_2 = (ImageView) view2.findViewById(R.id.icon_state);
        TextView state_txt_2 = (TextView) view2.findViewById(R.id.state_txt);

        if (StateConverterUtils.isValidState(s1) && StringUtils.isValid(s1.toString())) {
            populateState(image_1, state_txt_1, s1);
            view1.setVisibility(View.VISIBLE);
        } else {
            view1.setVisibility(View.GONE);
        }

        if (StateConverterUtils.isValidState(s2) && StringUtils.isValid(s2.toString())) {
            populateState(image_2, state_txt_2, s2);
            view2.setVisibility(View.VISIBLE);
        } else {
            view2.setVisibility(View.GONE);
        }

        // The "view more" part and the click-to-expand handler appear only with more than two
        // states, e.g. four states, since with two the basic view already shows them all.
        if (statusList != null && statusList.size() > 2) {
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailOrderTack(statusList);
                    hideBasicOrderTack();
                }
            });
            view_more_lay.setVisibility(View.VISIBLE);
        } else {
            view_more_lay.setVisibility(View.GONE);
        }

        customView.setVisibility(View.VISIBLE);

    }


    /**
     * Only reached from the basic view's expand click, which requires more than two states, so
     * statusList is non-null here.
     */
    private void makeDetailView(View customView, List<NOrderStatus> statusList) {
        LinearLayout track_lay = (LinearLayout) customView.findViewById(R.id.track_lay);
        // Clearing first keeps rows from being added again each time the detail view is opened.
        track_lay.removeAllViews();
        View view;
        ImageView image;
        TextView text;

        for (int i = 0; i < statusList.size(); i++) {
            NOrderStatus status = statusList.get(i);
            // Even indexes use the right-aligned row layout and odd indexes the left one, e.g.
            // four states come out right, left, right, left.
            if (i % 2 == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.right_order_state, null);
                image = (ImageView) view.findViewById(R.id.icon_state);
                text = (TextView) view.findViewById(R.id.state_txt);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.left_order_state, null);
                image = (ImageView) view.findViewById(R.id.icon_state);
                text = (TextView) view.findViewById(R.id.state_txt);
            }
            populateState(image, text, status);
            track_lay.addView(view);
        }


        // Clicking the detail view collapses it back to the basic view, using the same one-state
        // or first-and-last choice as populateState, but leaving the cancel area as it is.
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetailOrderTack();

                if (statusList != null && statusList.size() == 1) {
                    NOrderStatus s1 = statusList.get(0);
                    showBasicOrderTack(s1, null, statusList);
                    showOrderTack();
                } else if (statusList != null && statusList.size() > 1) {
                    NOrderStatus s1 = statusList.get(0);
                    NOrderStatus s2 = statusList.get(statusList.size() - 1);
                    showBasicOrderTack(s1, s2, statusList);
                    showOrderTack();
                }
            }
        });


        customView.setVisibility(View.VISIBLE);
    }


    /**
     * Maps a status to its label and icon by comparing string forms. FAILED and REFUND reuse the
     * ready_to_pick icon, and any other status leaves both views unchanged.
     */
    private void populateState(ImageView image, TextView textView, NOrderStatus s) {
        if (s.toString().equals(NOrderStatus.ORDERED.toString())) {
            textView.setText(getString(R.string.order_placed));
            image.setImageResource(R.mipmap.order_placed);
        } else if (s.toString().equals(NOrderStatus.PACKED.toString())) {
            textView.setText(getString(R.string.packed));
            image.setImageResource(R.mipmap.ready_to_pick);
        } else if (s.toString().equals(NOrderStatus.SHIPPED.toString())) {
            textView.setText(getString(R.string.shipped));
            image.setImageResource(R.mipmap.out_for_delivery);
        } else if (s.toString().equals(NOrderStatus.DELIVERED.toString())) {
            textView.setText(getString(R.string.delivered));
            image.setImageResource(R.mipmap.state_delivered_icon);
        } else if (s.toString().equals(NOrderStatus.FAILED.toString())) {
            textView.setText(getString(R.string.payment_failed));
            image.setImageResource(R.mipmap.ready_to_pick);
        } else if (s.toString().equals(NOrderStatus.REFUND.toString())) {
            textView.setText(getString(R.string.refund));
            image.setImageResource(R.mipmap.ready_to_pick);
        }
    }


    @Override
    public void retry() {
        getData(orderId);
    }

    /**
     * Opened from a product row's review control; the dialog is attached to this fragment's child
     * fragment manager.
     */
    private void openReviewDialog(String orderId, String productId) {
        ProductReviewDialog.getInstance(orderId, productId).show(getChildFragmentManager(), ProductReviewDialog.TAG);
    }

    /**
     * Binds the flattened product list. The list it counts and the field used when binding are the
     * same object, so the item count and the bound rows agree.
     */
    class UOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<UOrderDetailResponse.Product> cartItems;
        private Context context;

        UOrderAdapter(Context context, List<UOrderDetailResponse.Product> cartItems) {
            this.cartItems = cartItems;
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.order_det_tile, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Holder) holder).bindValues(productArrayList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return cartItems.size();
        }


        class Holder extends RecyclerView.ViewHolder {
            private TextView prod_title, prod_size, prod_qty, prod_price;
            private ImageView prod_img;
            private View remove_from_cart, add_review_lay, edit_cart_item, product_container;

            public Holder(View itemView) {
                super(itemView);

                prod_title = (TextView) itemView.findViewById(R.id.prod_title);
                prod_size = (TextView) itemView.findViewById(R.id.prod_size);
                prod_qty = (TextView) itemView.findViewById(R.id.prod_qty);
                prod_price = (TextView) itemView.findViewById(R.id.prod_price);

                prod_img = (ImageView) itemView.findViewById(R.id.prod_img);

                remove_from_cart = itemView.findViewById(R.id.remove_from_cart);
                add_review_lay = itemView.findViewById(R.id.add_review_lay);
                edit_cart_item = itemView.findViewById(R.id.edit_cart_item);
                product_container = itemView.findViewById(R.id.product_container);
            }

            /**
             * Sets the row's direction from the "language" preference: "en" gives left-to-right,
             * and any other value gives right-to-left.
             */
            void bindValues(final UOrderDetailResponse.Product cartItem, int position) {
                if (LocalPreferences.getString(context, "language").equals("en")) {
                    product_container.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    product_container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }

                remove_from_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                edit_cart_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLogger.i(TAG, "Not implemented yet");
                    }
                });


                add_review_lay.setVisibility(View.GONE);
                // The review control becomes visible only when the state response exists, the user
                // type is USER, there are at least two states and the last one is DELIVERED. The
                // state array is converted again on every bind.
                if (orderStateResponse != null) {
                    List<NOrderStatus> nOrderStatusList = StateConverterUtils.convertStateToNOrderStateList(orderStateResponse.result.stateArray);
                    if (LocalPreferences.getUser(context).getUserType().equals(UserType.USER.toString())) {
                        if (nOrderStatusList != null && nOrderStatusList.size() > 1) {
                            NOrderStatus s2 = nOrderStatusList.get(nOrderStatusList.size() - 1);
                            if (s2.toString().equals(NOrderStatus.DELIVERED.toString())) {
                                add_review_lay.setVisibility(View.VISIBLE);
                            } else {
                                add_review_lay.setVisibility(View.GONE);
                            }
                        } else {
                            add_review_lay.setVisibility(View.GONE);
                        }
                    } else {
                        add_review_lay.setVisibility(View.GONE);
                    }
                } else {
                    add_review_lay.setVisibility(View.GONE);
                }

                add_review_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReviewDialog(orderId, cartItem.productId);
                    }
                });

                prod_title.setText(cartItem.productName);
                // The currency is appended only when it is valid; otherwise the price is followed
                // only by a space.
                prod_price.setText(cartItem.price + " " + (StringUtils.isValid(cartItem.currency) ? cartItem.currency : ""));
                prod_qty.setText("Qty : " + cartItem.quantity);
                prod_size.setText("Shop Name : " + cartItem.shopName);

                // Glide loads the image into the row, using the loading image both while it loads
                // and when it fails.
                GlideApp.with(context).asBitmap().load("https://storage.example/products/" + cartItem.productImage)
                        .placeholder(R.mipmap.image_loading).error(R.mipmap.image_loading).into(prod_img);

            }

        }
    }

    /**
     * Errors are sent to the network control view, which offers a retry, and the progress dialog
     * wraps the request. On success the response is stored and the state request starts; nothing
     * is drawn until that second request succeeds.
     */
    private void getData(String orderId) {
        ServiceManager.INSTANCE.userOrderDetails(context, orderId, new CallBack2<UOrderDetailResponse>() {
            @Override
            public void onSuccess(UOrderDetailResponse response, String message) {
                getOrderState(orderId);
                UOrderDetScreen.this.response = response;

            }

            @Override
            public void networkConnectivityNotFound() {
                networkControlView.showNoConnection();
            }

            @Override
            public void fallingInUnknownException() {
                networkControlView.showServerError();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                networkControlView.showServerError();
            }

            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }
        });
    }


    private void populateData(UOrderDetailResponse response) {
        try {
            // Clearing first means a reload, such as the one after cancelling, replaces the rows
            // instead of adding to them.
            productArrayList.clear();
            ArrayList<UOrderDetailResponse.Product> productList = new ArrayList<>();
            List<List<UOrderDetailResponse.Product>> productByShopList = response.result.products;
            // Products arrive grouped by shop and are flattened in order, e.g. [[A, B], [C]]
            // becomes [A, B, C].
            for (int i = 0; i < productByShopList.size(); i++) {
                productList.addAll(productByShopList.get(i));
            }
            order_d.setText(getString(R.string.order_id_txt_dual) + " : " + response.result.displayOrderId);
            productArrayList.addAll(productList);
            uOrderAdapter.notifyDataSetChanged();
            // Unlike the product rows, these amounts fall back to a single space when the currency
            // is not valid.
            total_cost.setText(response.result.totalPrice + " "
                    + (StringUtils.isValid(response.result.currency) ? response.result.currency : " "));
            del_cost.setText(response.result.totalDeliveryPrice + " "
                    + (StringUtils.isValid(response.result.currency) ? response.result.currency : " "));
            total.setText(response.result.total + " "
                    + (StringUtils.isValid(response.result.currency) ? response.result.currency : " "));
            // The address is shown on several lines: the address, then building number, then
            // street and zone.
            address_txt.setText(response.result.address + "\nBuilding No. : " + response.result.buildingNum + "\nStreet : " + response.result.street + ", Zone : " + response.result.zone);
        } catch (Exception e) {
            // Any missing part of the response ends here, and the server error view replaces the
            // screen.
            AppLogger.e(TAG, "Error while showing order details", e);
            networkControlView.showServerError();
        }
    }
}
