/*
 * Shows one seller order: when its view is created it fetches the order details through
 * ServiceManager, then fills in the order id, address, total price and a checklist of products,
 * and offers "ready to pick" and "cancel" actions. The order id comes from a serialized
 * SellerOrder argument or, if that is absent, from a plain string stored under the same "DAO" key.
 * The product adapter and the click listeners share the two action buttons: both are enabled only
 * while every product is marked viewed, and this is checked again when the list loads and after
 * each checkbox tap. Ready to pick first asks for a vehicle in a dialog, then sends the request
 * only if the adapter reports all items viewed. Cancel asks for confirmation, calls the cancel
 * endpoint and leaves the screen when the response status is true.
 */
package com.dradato.ui.seller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dradato.R;
import com.dradato.constants.DeliveryVehicle;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.seller.SellerOrderDetailResponse;
import com.dradato.ui.GlideApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.List;

public class SOrderDetailScreen extends Fragment {
    public static final String TAG = SOrderDetailScreen.class.getSimpleName();
    /**
     * Set in onAttach and used by every network callback for toasts, dialogs and string loading,
     * so the fragment must be attached before any request starts.
     */
    private Context context;
    private LinearLayout actionLay;
    private View o_id_lay;
    private TextView order_d;
    private Button ready_to_pick, cancel_order;
    private View lay_products_list;
    private View address_lay;
    private TextView order_total_price;
    /**
     * Stays null until order details arrive; makeOrderReady treats a null adapter the same as
     * unviewed products.
     */
    private ProductListAdapter productListAdapter;
    /**
     * Null when the screen was built from a plain order id; each request then reads the id string
     * from the arguments instead.
     */
    private SellerOrder sellerOrder;

    /**
     * Both factories write under the same "DAO" key, so a bundle holds either a SellerOrder or an
     * id string, never both.
     */
    public static SOrderDetailScreen getInstance(SellerOrder sellerOrder) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DAO", sellerOrder);
        SOrderDetailScreen orderDetailScreen = new SOrderDetailScreen();
        orderDetailScreen.setArguments(bundle);
        return orderDetailScreen;
    }

    public static SOrderDetailScreen getInstance(String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("DAO", orderId);
        SOrderDetailScreen orderDetailScreen = new SOrderDetailScreen();
        orderDetailScreen.setArguments(bundle);
        return orderDetailScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When the argument is an id string, the cast to SellerOrder throws and is caught,
            // which leaves sellerOrder null and sends later lookups to getString("DAO").
            sellerOrder = (SellerOrder) getArguments().getSerializable("DAO");
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seller_order_detail, container, false);
        // Views must be bound before the request starts, because the response handlers write into
        // the fields set up here.
        setUpView(view);
        getOrderDetails();
        return view;
    }

    private void setUpView(View view) {
        actionLay = view.findViewById(R.id.action_lay);
        o_id_lay = view.findViewById(R.id.o_id_lay);
        order_d = view.findViewById(R.id.order_d);
        ready_to_pick = view.findViewById(R.id.ready_to_pick);
        cancel_order = view.findViewById(R.id.cancel_order);
        lay_products_list = view.findViewById(R.id.lay_products_list);
        address_lay = view.findViewById(R.id.address_lay);
        order_total_price = view.findViewById(R.id.order_total_price);


        // Tapping ready to pick does not call the server directly; it opens the vehicle picker,
        // and the choice made there starts the request.
        ready_to_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeVehicleDialog();
            }
        });

        cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog needs a host activity, so a tap after the fragment has
                // been detached does nothing.
                if (getActivity() == null) {
                    return;
                }
                // The dialog can't be cancelled from outside; only Yes runs cancelOrder, and the
                // negative button has no listener, so it only closes the dialog.
                new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialogStyle1)
                        .setMessage(R.string.cancel_order_msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelOrder();
                            }
                        })
                        .setNegativeButton(R.string.cancel_txt, null)
                        .show();
            }
        });
    }

    private void cancelOrder() {
        // Uses the id from the SellerOrder when there is one, otherwise the id string passed to
        // the second factory.
        String orderId = sellerOrder != null ? sellerOrder.orderId : getArguments().getString("DAO");
        ServiceManager.INSTANCE.sellerCancelOrder(context, orderId, new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String status) {
                if (getActivity() == null) {
                    return;
                }
                // A response with status false keeps the user on the screen and shows the server
                // message; only a true status leaves the screen.
                if (!response.getStatus()) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                getActivity().onBackPressed();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Transport errors only show the error text, and the order stays on screen
                // unchanged.
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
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
     * Builds a dialog with a car row and a bike row; choosing either one sends the ready request
     * with the matching vehicle and closes the dialog.
     */
    private void openChangeVehicleDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.change_vehicle_lay, null);
        RadioGroup typeGrp = view.findViewById(R.id.type_grp);
        // Tapping anywhere on the row checks its radio button, which fires the group listener
        // below just as tapping the radio itself would.
        view.findViewById(R.id._car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton t_car = view.findViewById(R.id.t_car);
                t_car.setChecked(true);
            }
        });

        view.findViewById(R.id._bike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton t_bike = view.findViewById(R.id.t_bike);
                t_bike.setChecked(true);
            }
        });
        dialog.setView(view);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        alertDialog.show();
        // The listener is attached after show, and a check immediately sends the request; for
        // example tapping the bike row checks t_bike, so BIKE.toString() goes to makeOrderReady
        // and the dialog is dismissed.
        typeGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.t_car) {
                    makeOrderReady(DeliveryVehicle.TRUCK.toString());
                    alertDialog.dismiss();
                } else if (checkedId == R.id.t_bike) {
                    makeOrderReady(DeliveryVehicle.BIKE.toString());
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends the ready-to-pick request with the chosen vehicle name, and on success shows the
     * server message with an OK button that leaves the screen.
     */
    private void makeOrderReady(String vehicle) {
        // The request is blocked unless every product has been ticked as viewed, and the user gets
        // a validation toast instead.
        if (productListAdapter == null || !productListAdapter.isAllItemViewed()) {
            Toast.makeText(context, ResourceManager.loadString(context, R.string.validate_viewed), Toast.LENGTH_SHORT).show();
            return;
        }

        String orderId = sellerOrder != null ? sellerOrder.orderId : getArguments().getString("DAO");
        // The guard above has already confirmed that every item is viewed, so the flag sent here
        // is "1".
        ServiceManager.INSTANCE.sellerMakeOrderReady(context, orderId, productListAdapter.isAllItemViewed() ? "1" : "0", vehicle, new CallBack2<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String status) {
                // On success, pressing OK casts the context to SellerOrderDetailApp, so this path
                // requires the fragment to be hosted by that activity.
                if (response.getStatus()) {
                    DialogUtils.showResponseAlert(
                            response.getMessage(),
                            ResourceManager.loadString(context, R.string.okay_txt),
                            null,
                            null,
                            new DialogUtils.AlertCallback() {

                                @Override
                                public void onPositive() {
                                    ((SellerOrderDetailApp) context).onBackPressed();
                                }

                                @Override
                                public void onNegative() {

                                }

                                @Override
                                public void onNeutral() {

                                }
                            });
                } else {
                    // On a false status the message is shown with an OK button that does nothing
                    // more, so the user stays on the order.
                    DialogUtils.showResponseAlert(
                            response.getMessage(),
                            ResourceManager.loadString(context, R.string.okay_txt),
                            null,
                            null,
                            new DialogUtils.AlertCallback() {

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
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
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
     * Loads the order by id and passes the response to populateData; the failure callbacks leave
     * the views as the layout inflated them.
     */
    private void getOrderDetails() {
        String orderId = sellerOrder != null ? sellerOrder.orderId : getArguments().getString("DAO");
        ServiceManager.INSTANCE.sellerOrderDetail(context, orderId, new CallBack2<SellerOrderDetailResponse>() {
            @Override
            public void onLoadingStarted() {
                // The progress dialog shown here is hidden in onLoadingEnd, so every request on
                // this screen shows a loading message for its whole duration.
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(SellerOrderDetailResponse response, String status) {
                populateData(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }
        });
    }

    private void populateData(SellerOrderDetailResponse orderDetailResponse) {
        // The product list is filled first and sets the buttons' enabled state; populateAddress
        // then decides whether the buttons are visible at all.
        setUpProductListView(orderDetailResponse.result.products);
        populateAddress(orderDetailResponse.result);
    }

    /**
     * Fills the order header: display id, button visibility, address with map coordinates,
     * building details and total price.
     */
    private void populateAddress(SellerOrderDetail orderDetail) {
        // Any exception in the block is logged and stops the remaining fields from being filled,
        // but the status check after the block still runs.
        try {
            if (StringUtils.isValid(orderDetail.displayOrderId)) {
                o_id_lay.setVisibility(View.VISIBLE);
                order_d.setText(orderDetail.displayOrderId);
            } else {
                o_id_lay.setVisibility(View.GONE);
                order_d.setText(orderDetail.displayOrderId);
            }

            // The action buttons are shown only for orders not yet marked ready to pick.
            if (!orderDetail.isReadyToPick) {
                ready_to_pick.setVisibility(View.VISIBLE);
                cancel_order.setVisibility(View.VISIBLE);
            } else {
                ready_to_pick.setVisibility(View.GONE);
                cancel_order.setVisibility(View.GONE);
            }


            if (StringUtils.isValid(orderDetail.address)) {
                TextView address = address_lay.findViewById(R.id.address_txt);
                address.setText(orderDetail.address);
                try {
                    // Stores the coordinates as the address view's tag for later use. If lat or
                    // lng can't be parsed as a double, for example "abc", the error is logged and
                    // no tag is set, but the address text is still shown.
                    address.setTag(new LatLng(Double.valueOf(orderDetail.lat), Double.valueOf(orderDetail.lng)));
                } catch (Exception e) {
                    AppLogger.e(TAG, "Error lat lng", e);
                }
            } else {
                address_lay.findViewById(R.id.address_txt).setVisibility(View.GONE);
            }

            // Zone and street are shown only inside the building block, so they are hidden
            // whenever buildingNum is missing, even if they have values.
            if (StringUtils.isValid(orderDetail.buildingNum)) {
                address_lay.findViewById(R.id.building_address_lay).setVisibility(View.VISIBLE);
                View buildingLay = address_lay.findViewById(R.id.building_address_lay);

                TextView building_no = buildingLay.findViewById(R.id.building_no);
                building_no.setText(orderDetail.buildingNum);
                TextView zone = buildingLay.findViewById(R.id.zone);
                zone.setText(orderDetail.zone);
                TextView street = buildingLay.findViewById(R.id.street);
                street.setText(orderDetail.street);
            } else {
                address_lay.findViewById(R.id.building_address_lay).setVisibility(View.GONE);
            }

            // For example, totalPrice "25" with currency "USD" gives the total price label, then " 25
            // USD". With no currency the text ends in a trailing space.
            if (StringUtils.isValid(orderDetail.totalPrice)) {
                order_total_price.setText(getString(R.string.total_price) + " " + orderDetail.totalPrice + " "
                        + (StringUtils.isValid(orderDetail.currency) ? orderDetail.currency : ""));
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
        // This runs outside the try, so an order whose status is 4 loses its action row even when
        // filling the fields above failed.
        if (orderDetail.orderStatus == 4) {
            actionLay.setVisibility(View.GONE);
        }
    }


    /**
     * Sets the heading with the product count, attaches a vertical list and sets the action
     * buttons from the products' viewed flags.
     */
    private void setUpProductListView(List<SellProduct> productList) {
        try {
            TextView productsLst = (TextView) lay_products_list.findViewById(R.id.list_txt);
            // The count is added to the loaded label: three products append " (3)", and a null
            // list appends " (0)".
            productsLst.setText(ResourceManager.loadString(context, R.string.products_list)
                    + " (" + (productList != null ? productList.size() : 0) + ")");
            RecyclerView productListView = (RecyclerView) lay_products_list.findViewById(R.id.product_list);
            LinearLayoutManager productLayoutManager = new LinearLayoutManager(productListView.getContext());
            productLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            productListView.setLayoutManager(productLayoutManager);

            // Both buttons start enabled and are turned off if any product is unviewed. For
            // example [viewed, unviewed] leaves them disabled, and a null or empty list disables
            // them too.
            if (productList != null && !productList.isEmpty()) {
                ready_to_pick.setEnabled(true);
                cancel_order.setEnabled(true);
                for (SellProduct sellProduct : productList) {
                    if (!sellProduct.isViewed) {
                        ready_to_pick.setEnabled(false);
                        cancel_order.setEnabled(false);
                    }
                }
            } else {
                ready_to_pick.setEnabled(false);
                cancel_order.setEnabled(false);
            }
            // The assignment keeps the adapter in the field so that makeOrderReady can ask it
            // whether all items are viewed.
            productListView.setAdapter(productListAdapter = new ProductListAdapter(context, productList));
            // Turning off nested scrolling lets the list scroll along with its parent layout
            // instead of on its own.
            productListView.setNestedScrollingEnabled(false);
        } catch (Exception e) {
            // Only a fixed message is logged here, without the exception.
            AppLogger.e(TAG, "Error in populating list");
        }
    }


    /**
     * An inner class, so the holders can reach the fragment's ready_to_pick and cancel_order
     * buttons directly.
     */
    class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<SellProduct> list;

        public ProductListAdapter(Context context, List<SellProduct> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.sd_product_list_tile,
                    parent, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Holder mHolder = ((Holder) holder);
            final SellProduct product = getItemAtPosition(position);
            mHolder.onBind(product, position);
        }

        private SellProduct getItemAtPosition(int position) {
            return list.get(position);
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so nothing is bound.
            return list != null ? list.size() : 0;
        }

        /**
         * Binds one product row: name, price with currency, quantity, image and a checkbox that
         * records whether the seller viewed the item.
         */
        class Holder extends RecyclerView.ViewHolder {
            private FrameLayout prod_container;
            private TextView name_prod;
            private TextView qty_prod;
            private TextView price_prod;
            private CheckBox check_box;
            private ImageView p_img;

            public Holder(View itemView) {
                super(itemView);
                prod_container = (FrameLayout) itemView.findViewById(R.id.prod_container);
                name_prod = (TextView) itemView.findViewById(R.id.name_prod);
                qty_prod = (TextView) itemView.findViewById(R.id.qty_prod);
                price_prod = (TextView) itemView.findViewById(R.id.price_prod);
                p_img = (ImageView) itemView.findViewById(R.id.p_img);
                check_box = (CheckBox) itemView.findViewById(R.id.check_box);
            }

            void onBind(final SellProduct product, int position) {
                // The checked state is read from the model on every bind because recycled holders
                // keep the state of their previous row.
                if (product.isViewed) {
                    check_box.setChecked(true);
                } else {
                    check_box.setChecked(false);
                }

                // The listener is replaced on each bind so that it writes to the product now shown
                // in this row. It then uses the same enable rule as setUpProductListView: the
                // buttons stay on only if no product in the list is unviewed.
                check_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        product.isViewed = check_box.isChecked();
                        if (list != null && !list.isEmpty()) {
                            ready_to_pick.setEnabled(true);
                            cancel_order.setEnabled(true);
                            for (SellProduct sellProduct : list) {
                                if (!sellProduct.isViewed) {
                                    ready_to_pick.setEnabled(false);
                                    cancel_order.setEnabled(false);
                                }
                            }
                        } else {
                            ready_to_pick.setEnabled(false);
                            cancel_order.setEnabled(false);
                        }
                    }
                });
                // The checkbox is shown only while ready_to_pick is visible, that is for orders
                // not yet ready to pick; otherwise the layout's own visibility stays.
                if (ready_to_pick.getVisibility() == View.VISIBLE) {
                    check_box.setVisibility(View.VISIBLE);
                }

                if (StringUtils.isValid(product.productName)) {
                    name_prod.setText(product.productName);
                } else {
                    name_prod.setText("");
                }

                // Price and currency are joined with a space, for example "10" and "USD" give "10
                // USD"; a missing currency leaves a trailing space.
                if (StringUtils.isValid(product.price)) {
                    price_prod.setText(product.price + " "
                            + (StringUtils.isValid(product.currency) ? product.currency : ""));
                } else {
                    price_prod.setText("");
                }

                if (StringUtils.isValid(product.quantity)) {
                    qty_prod.setText(product.quantity);
                } else {
                    qty_prod.setText("");
                }

                if (StringUtils.isValid(product.imageName)) {
                    // The URL is the base taken from the "dradato.image.url" system property, or
                    // the built-in default, with imageName appended; the placeholder and the error
                    // image are the same loading image.
                    GlideApp.with(context)
                            .asBitmap()
                            .load(System.getProperty("dradato.image.url", "https://storage.example/products/") + product.imageName)
                            .placeholder(R.mipmap.image_loading)
                            .error(R.mipmap.image_loading)
                            .into(p_img);
                } else {
                    // Clearing cancels any load still pending for this recycled view, so an
                    // earlier row's image can't arrive after the placeholder is set.
                    GlideApp.with(context).clear(p_img);
                    p_img.setImageResource(R.mipmap.image_loading);
                }
            }
        }

        /**
         * Stops at the first unviewed product; an empty list counts as all viewed and returns
         * true.
         */
        protected boolean isAllItemViewed() {
            boolean allViewed = true;
            for (SellProduct sellProduct : list) {
                if (!sellProduct.isViewed) {
                    allViewed = false;
                    break;
                }
            }
            return allViewed;
        }
    }
}
