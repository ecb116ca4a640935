package com.dradato.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradato.R;
import com.dradato.constants.OrderStatus;
import com.dradato.constants.UserType;
import com.dradato.controller.AppController;
import com.dradato.manager.DriverRideManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.DriverOrderDetailResponse;
import com.dradato.networking.response.OrderDetailResponse;
import com.dradato.ui.address.PickAddress;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.driver.home.fragments.DriverOrderScreen;
import com.dradato.ui.driver.home.fragments.DriverUpcomingScreen;
import com.dradato.ui.home.fragments.ReceiveOrderScreen;
import com.dradato.ui.home.fragments.SentOrderScreen;
import com.dradato.utils.AppBroadcast;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One parcel order with the actions its status allows. Callers pass the order id as "order_id"
 * ("orderId" from a push message) and one flag telling who looks at it: driver_order or
 * driver_upcoming (the driver), user_sent (the sender) or user_receive (the receiver). The flags
 * are booleans from the lists and empty strings from the notification screens, so only their
 * presence counts. Without a flag the stored user type decides, and for a parcel user the loaded
 * order's senderId.
 * Status flow (OrderStatus): 0 placed -> receiver accepts (1) or rejects (2) -> a driver claims it
 * (3) -> out for delivery (4) -> delivered (5); 6 auto cancel, 7/8/9 cancelled by the sender, the
 * receiver or the driver.
 */
public class OrderActivity extends BaseActivity {

    private static final String TAG = OrderActivity.class.getSimpleName();
    private static final int REQ_PICK_ADDRESS = 107;
    /**
     * Label of each status, indexed by the OrderStatus ordinal (which equals its code).
     */
    private static final int[] STATUS_TEXT = {R.string.order_act_status_waiting, R.string.order_act_status_accepted,
            R.string.order_act_status_rejected, R.string.order_claimed, R.string.package_picked, R.string.delivered,
            R.string.auto_cancelled, R.string.cancelled, R.string.cancelled, R.string.cancelled};

    private String orderId, multipleReferenceId, listStatus, status;
    private boolean isDriver;
    /**
     * Null for a parcel user until the order tells whether this user sent it.
     */
    private Boolean isSender;
    private OrderDetailResponse.Result order;
    private List<String> orderIds = new ArrayList<>();
    private TextView statusTxt, driverTxt;
    private LinearLayout itemsLay;
    private View acceptBtn, rejectBtn, outBtn, deliveredBtn, cancelBtn, rateBtn, reportBtn;

    private interface TextAction {
        void run(String text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_act_screen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.order_act_title));

        Intent intent = getIntent();
        orderId = intent.hasExtra("order_id") ? intent.getStringExtra("order_id") : intent.getStringExtra("orderId");
        multipleReferenceId = intent.getStringExtra("multipleReferenceId");
        listStatus = intent.getStringExtra("status");
        if (intent.hasExtra("user_sent") || intent.hasExtra("user_receive")) {
            isSender = intent.hasExtra("user_sent");
        } else {
            isDriver = intent.hasExtra("driver_order") || intent.hasExtra("driver_upcoming")
                    || UserType.DRIVER.toString().equals(LocalPreferences.getUser(this).getUserType());
        }

        statusTxt = findViewById(R.id.order_status);
        driverTxt = findViewById(R.id.order_driver);
        itemsLay = findViewById(R.id.order_items);
        ((TextView) findViewById(R.id.order_id)).setText(ResourceManager.loadString(this, R.string.order_id_txt) + " : " + orderId);
        acceptBtn = findViewById(R.id.order_accept);
        rejectBtn = findViewById(R.id.order_reject);
        outBtn = findViewById(R.id.order_out_for_delivery);
        deliveredBtn = findViewById(R.id.order_delivered);
        cancelBtn = findViewById(R.id.order_cancel);
        rateBtn = findViewById(R.id.order_rate);
        reportBtn = findViewById(R.id.order_report);

        acceptBtn.setOnClickListener(v -> {
            if (isDriver) driverAccept();
            else receiverAccept();
        });
        rejectBtn.setOnClickListener(v -> confirm(R.string.order_act_reject_msg, () -> ServiceManager.INSTANCE.userRejectOrder(this, orderId,
                action(() -> AppBroadcast.sendRefreshBroadcast(this, ReceiveOrderScreen.TAG)))));
        outBtn.setOnClickListener(v -> ServiceManager.INSTANCE.driverOutForDelivery(this, orderId, multipleReferenceId,
                action(() -> AppBroadcast.sendRefreshBroadcast(this, DriverOrderScreen.TAG))));
        deliveredBtn.setOnClickListener(v -> ServiceManager.INSTANCE.driverDeliverOrder(this, orderId, multipleReferenceId, action(() -> {
            DriverRideManager.INSTANCE.rideEnded();
            sendStatus(DriverOrderScreen.TAG, "update_status_delivered");
        })));
        cancelBtn.setOnClickListener(v -> confirm(R.string.cancel_order_msg, this::cancel));
        rateBtn.setOnClickListener(v -> askRating(order.getDriverName(), R.string.order_act_driver, rating -> {
            if (isSender) ServiceManager.INSTANCE.rateSenderToDriver(this, orderId, rating, action(null));
            else ServiceManager.INSTANCE.rateReceiverToDriver(this, orderId, rating, action(null));
        }));
        reportBtn.setOnClickListener(v -> askReport(order.getReceiverName(), R.string.order_act_receiver,
                text -> ServiceManager.INSTANCE.reportBlackListToReceiver(this, orderId, text, action(null))));

        loadDetail();
    }

    private void loadDetail() {
        if (isDriver) {
            // The status the app last saw for the order (the list's, then the loaded one).
            ServiceManager.INSTANCE.getDriverOrderDetail(this, orderId, status != null ? status : listStatus != null ? listStatus : "",
                    new ScreenCallBack<DriverOrderDetailResponse.Result>() {
                        @Override
                        public void onSuccess(DriverOrderDetailResponse.Result result, String message) {
                            showDriverOrder(result);
                        }

                        @Override
                        public void onError(int code, String message) {
                            showLoadError(message);
                        }
                    });
        } else {
            ServiceManager.INSTANCE.getOrderDetail(this, orderId, new ScreenCallBack<OrderDetailResponse.Result>() {
                @Override
                public void onSuccess(OrderDetailResponse.Result result, String message) {
                    showUserOrder(result);
                }

                @Override
                public void onError(int code, String message) {
                    showLoadError(message);
                }
            });
        }
    }

    private void showDriverOrder(DriverOrderDetailResponse.Result result) {
        if (result == null) return;
        status = result.getStatus();
        // Rating is open once delivered; reporting once the order is the driver's (claimed, out,
        // delivered or cancelled by him).
        boolean delivered = is(OrderStatus.ORDER_DELIVERED);
        boolean own = delivered || is(OrderStatus.ORDER_PICKED, OrderStatus.ORDER_PICK_PACKAGE, OrderStatus.ORDER_CANCEL_DRIVER);
        itemsLay.removeAllViews();
        orderIds.clear();
        orderIds.add(orderId);
        if (result.getOrders() != null) {
            for (final DriverOrderDetailResponse.OrderItem item : result.getOrders()) {
                orderIds.add(item.getOrderId());
                View view = addItem(describe(item.getSenderName(), item.getSenderNumber(), item.getSenderAddress(),
                        item.getReceiverName(), item.getReceiverNumber(), item.getReceiverAddress(), item.getDeliveryType(),
                        item.getPackageDescription(), item.getPackagePrice(), item.getDeliveryPrice(), item.getTotalPrice()));
                show(view.findViewById(R.id.item_rate_sender), delivered && notRated(item.getDriverToSenderRate()))
                        .setOnClickListener(v -> askRating(item.getSenderName(), R.string.order_act_sender, rating -> {
                            if (StringUtils.isValid(multipleReferenceId))
                                ServiceManager.INSTANCE.rateDriverToSenderOrder(this, item.getOrderId(), multipleReferenceId, rating, action(null));
                            else ServiceManager.INSTANCE.rateDriverToSender(this, item.getOrderId(), rating, action(null));
                        }));
                show(view.findViewById(R.id.item_rate_receiver), delivered && notRated(item.getDriverToReceiverRate()))
                        .setOnClickListener(v -> askRating(item.getReceiverName(), R.string.order_act_receiver, rating -> {
                            if (StringUtils.isValid(multipleReferenceId))
                                ServiceManager.INSTANCE.rateDriverToReceiverOrder(this, item.getOrderId(), multipleReferenceId, rating, action(null));
                            else ServiceManager.INSTANCE.rateDriverToReceiver(this, item.getOrderId(), rating, action(null));
                        }));
                show(view.findViewById(R.id.item_report_sender), own)
                        .setOnClickListener(v -> askReport(item.getSenderName(), R.string.order_act_sender, text -> report(item.getOrderId(), "sender", text)));
                show(view.findViewById(R.id.item_report_receiver), own)
                        .setOnClickListener(v -> askReport(item.getReceiverName(), R.string.order_act_receiver, text -> report(item.getOrderId(), "receiver", text)));
            }
        }
        showButtons();
    }

    private void showUserOrder(OrderDetailResponse.Result result) {
        if (result == null) return;
        order = result;
        status = result.getStatus();
        if (isSender == null) {
            isSender = LocalPreferences.getUser(this).getUserID().equals(result.getSenderId());
        }
        itemsLay.removeAllViews();
        addItem(describe(result.getSenderName(), result.getSenderNumber(), result.getSenderAddress(),
                result.getReceiverName(), result.getReceiverNumber(), result.getReceiverAddress(), result.getDeliveryType(),
                result.getPackageDescription(), result.getPackagePrice(), result.getDeliveryPrice(), result.getTotalPrice()));
        String driver = join(result.getDriverName(), result.getDriverNumber());
        show(driverTxt, !driver.isEmpty());
        driverTxt.setText(ResourceManager.loadString(this, R.string.order_act_driver) + " : " + driver);
        showButtons();
    }

    /**
     * Shows the buttons the current status allows for this viewer.
     */
    private void showButtons() {
        statusTxt.setText("");
        for (OrderStatus state : OrderStatus.values()) {
            if (state.toString().equals(status)) statusTxt.setText(ResourceManager.loadString(this, STATUS_TEXT[state.ordinal()]));
        }
        boolean sender = !isDriver && isSender != null && isSender;
        boolean receiver = !isDriver && !sender;
        boolean placed = is(OrderStatus.SET_ORDER), accepted = is(OrderStatus.ORDER_ACCEPTED);
        show(acceptBtn, isDriver ? accepted : receiver && placed);
        show(rejectBtn, receiver && placed);
        show(outBtn, isDriver && is(OrderStatus.ORDER_PICKED));
        show(deliveredBtn, isDriver && is(OrderStatus.ORDER_PICK_PACKAGE));
        show(cancelBtn, isDriver ? is(OrderStatus.ORDER_PICKED, OrderStatus.ORDER_PICK_PACKAGE) : accepted || sender && placed);
        show(rateBtn, !isDriver && is(OrderStatus.ORDER_DELIVERED)
                && notRated(sender ? order.getSenderToDriverRate() : order.getReceiverToDriverRate()));
        show(reportBtn, sender && status != null && !placed);
    }

    private void driverAccept() {
        ServiceManager.INSTANCE.driverPickDelivery(this, orderId, multipleReferenceId, action(() -> {
            // The manager keeps a user-side order detail that no one reads; the driver side has only
            // the driver detail, so the ride is recorded by its id.
            DriverRideManager.INSTANCE.rideStarted(null, orderId);
            AppBroadcast.sendRefreshBroadcast(this, DriverUpcomingScreen.TAG);
            AppBroadcast.sendRefreshBroadcast(this, DriverOrderScreen.TAG);
        }));
    }

    /**
     * The receiver accepts with the delivery address: the default one the order carries, or one
     * picked on the map.
     */
    private void receiverAccept() {
        final OrderDetailResponse.DefaultReceiverAddress address = order.getDefaultReceiverAddress();
        if (address == null || !StringUtils.isValid(address.address)) {
            pickAddress();
            return;
        }
        DialogUtils.showResponseAlert(ResourceManager.loadString(this, R.string.order_act_use_default_address) + "\n" + address.address,
                ResourceManager.loadString(this, R.string.yes), ResourceManager.loadString(this, R.string.order_act_other_address),
                ResourceManager.loadString(this, R.string.cancel_txt), new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        acceptWith(address.latitude, address.longitude, address.address, "1");
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onNegative() {
                        pickAddress();
                    }
                });
    }

    private void pickAddress() {
        startActivityForResult(new Intent(this, PickAddress.class), REQ_PICK_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK_ADDRESS && resultCode == RESULT_OK && data != null) {
            acceptWith("" + data.getDoubleExtra("latitude", 0), "" + data.getDoubleExtra("longitude", 0),
                    data.getStringExtra("address"), "0");
        }
    }

    /**
     * Values in route order: orderId, receiverLat, receiverLng, receiverAddress, defaultAddress
     * ("1" when the receiver took the default address, "0" for a picked one).
     */
    private void acceptWith(String lat, String lng, String address, String defaultAddress) {
        ServiceManager.INSTANCE.userAcceptOrder(this, orderId, lat, lng, address, defaultAddress,
                action(() -> AppBroadcast.sendRefreshBroadcast(this, ReceiveOrderScreen.TAG)));
    }

    private void cancel() {
        if (isDriver) {
            Runnable done = () -> {
                DriverRideManager.INSTANCE.rideEnded();
                sendStatus(DriverOrderScreen.TAG, "update_status_cancel");
                AppBroadcast.sendRefreshBroadcast(this, DriverUpcomingScreen.TAG);
            };
            if (StringUtils.isValid(multipleReferenceId))
                ServiceManager.INSTANCE.cancelDriverDeliveryOrder(this, orderId, multipleReferenceId, action(done));
            else ServiceManager.INSTANCE.cancelDriverDelivery(this, orderId, action(done));
        } else if (isSender) {
            ServiceManager.INSTANCE.cancelSenderDelivery(this, orderId, action(() -> sendStatus(SentOrderScreen.TAG, "update_status_cancel")));
        } else {
            ServiceManager.INSTANCE.cancelReceiverDelivery(this, orderId, action(() -> sendStatus(ReceiveOrderScreen.TAG, "update_status_cancel")));
        }
    }

    /**
     * The driver reports the sender or the receiver of one parcel; type says which. Values in
     * route order: orderId, [multipleReferenceId,] type, description.
     */
    private void report(String itemId, String type, String text) {
        if (StringUtils.isValid(multipleReferenceId))
            ServiceManager.INSTANCE.reportBlackListOrderList(this, itemId, multipleReferenceId, type, text, action(null));
        else ServiceManager.INSTANCE.reportBlackList(this, itemId, type, text, action(null));
    }

    /**
     * Tells a list screen that the order (and each parcel of it) changed status.
     */
    private void sendStatus(String screen, String statusAction) {
        for (String id : orderIds.isEmpty() ? Collections.singletonList(orderId) : orderIds) {
            Intent intent = new Intent(screen);
            intent.putExtra("action", statusAction);
            intent.putExtra("orderId", id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Callback of an action: runs done, shows the server's message and reloads the order.
     */
    private <T> CallBack<T> action(final Runnable done) {
        return new ScreenCallBack<T>() {
            @Override
            public void onSuccess(T result, String message) {
                if (done != null) done.run();
                if (StringUtils.isValid(message)) showToast(message);
                loadDetail();
            }
        };
    }

    private void askRating(String name, int label, final TextAction send) {
        DialogUtils.showRatingDialog(StringUtils.isValid(name) ? name : ResourceManager.loadString(this, label),
                new DialogUtils.RateAlertCallback() {
                    @Override
                    public void onPositive(String rating) {
                        send.run(rating);
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    private void askReport(String name, int label, final TextAction send) {
        DialogUtils.showReportBlackListDialog(StringUtils.isValid(name) ? name : ResourceManager.loadString(this, label),
                new DialogUtils.BlackListAlertCallback() {
                    @Override
                    public void onPositive(String text) {
                        send.run(text);
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    private void confirm(int message, final Runnable yes) {
        DialogUtils.showResponseAlert(ResourceManager.loadString(this, message), ResourceManager.loadString(this, R.string.yes),
                ResourceManager.loadString(this, R.string.no), null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        yes.run();
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    private void showLoadError(String message) {
        DialogUtils.showResponseAlert(message, ResourceManager.loadString(this, R.string.retry_txt),
                ResourceManager.loadString(this, R.string.back_txt), null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        loadDetail();
                    }

                    @Override
                    public void onNeutral() {
                    }

                    @Override
                    public void onNegative() {
                        finish();
                    }
                });
    }

    private View addItem(String details) {
        View view = LayoutInflater.from(this).inflate(R.layout.order_act_item, itemsLay, false);
        ((TextView) view.findViewById(R.id.item_details)).setText(details);
        itemsLay.addView(view);
        return view;
    }

    private String describe(String senderName, String senderNumber, String senderAddress, String receiverName,
                            String receiverNumber, String receiverAddress, String deliveryType, String description,
                            String packagePrice, String deliveryPrice, String totalPrice) {
        StringBuilder text = new StringBuilder();
        line(text, R.string.order_act_sender, join(senderName, senderNumber));
        line(text, R.string.order_act_from, senderAddress);
        line(text, R.string.order_act_receiver, join(receiverName, receiverNumber));
        line(text, R.string.order_act_to, receiverAddress);
        line(text, R.string.delivery_type_n, StringUtils.capitalizeFirstLetter(deliveryType));
        line(text, R.string.order_act_package, description);
        line(text, R.string.order_act_package_price, packagePrice);
        line(text, R.string.delivery_price, deliveryPrice);
        line(text, R.string.total_price, totalPrice);
        return text.toString().trim();
    }

    private void line(StringBuilder text, int label, String value) {
        if (StringUtils.isValid(value)) {
            text.append(ResourceManager.loadString(this, label)).append(" : ").append(value).append('\n');
        }
    }

    private static String join(String name, String number) {
        String text = StringUtils.isValid(name) ? name : "";
        if (StringUtils.isValid(number)) text += text.isEmpty() ? number : " (" + number + ")";
        return text;
    }

    private static boolean notRated(Integer rate) {
        return rate == null || rate == 0;
    }

    private boolean is(OrderStatus... states) {
        for (OrderStatus state : states) {
            if (state.toString().equals(status)) return true;
        }
        return false;
    }

    private static View show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Progress while a request runs; server errors are shown in an alert (a 401 logs out inside
     * ServiceManager).
     */
    private abstract class ScreenCallBack<T> implements CallBack<T> {
        @Override
        public void onLoadingStarted() {
            DialogUtils.showApiProgress(ResourceManager.loadString(OrderActivity.this, R.string.loading_message));
        }

        @Override
        public void onLoadingEnd() {
            DialogUtils.hideApiProgress();
        }

        @Override
        public void onError(int code, String message) {
            DialogUtils.showResponseAlert(message, ResourceManager.loadString(OrderActivity.this, R.string.okay_txt), null, null, null);
        }

        @Override
        public void onErrorResponse(T result, String message, String errorBody) {
            onError(0, message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
