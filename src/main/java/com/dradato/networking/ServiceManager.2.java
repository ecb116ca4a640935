package com.dradato.networking;

import android.content.Context;
import com.dradato.dao.User;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DriverDashboard;
import com.dradato.networking.response.DriverOrderDetailResponse;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.networking.response.NotificationResponse;
import com.dradato.networking.response.OrderDetailResponse;
import com.dradato.utils.LocalPreferences;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Enum singleton. Every method follows one pattern: build a call from the stored user's id and
 * access token plus the saved "language" preference, enqueue it with RetryCallback, and report
 * onLoadingStarted, onLoadingEnd and then onSuccess or onError to callBack. The shown methods keep
 * no fields, so INSTANCE holds no per-request state.
 */
public enum ServiceManager {
    INSTANCE;

    /**
     * Fetches the driver's orders filtered by delivery and order type. It passes false to all
     * three helpers, as getDriverDashboard does.
     */
    public void getDriverOrderListing(
        final Context context,
        String deliveryType,
        String orderType,
        CallBack<DriverOrderResponse> callBack
                                         ) {
        // This requires a stored user. getUserID and getAccessToken are called on the result
        // before any request is made, so a null user throws here instead of reaching onError.
        User user = LocalPreferences.getUser(context);
        // Arguments are positional for driverOrder. Here the access token comes after the two type
        // filters, while most other requests put it right after the user id. Both filters are
        // strings, so swapping them still compiles.
        Call<DriverOrderResponse> call = getServices(context).driverOrder(
            user.getUserID(),
            deliveryType,
            orderType,
            user.getAccessToken(),
            LocalPreferences.getString(context, "language")
                                                                         );
        // The call is handed to RetryCallback with the constant 3, which every request in this
        // class uses. Only the onFinal hooks report to callBack. The anonymous callback keeps
        // context reachable until one of them runs, so an Activity passed here stays alive while
        // the request is pending.
        call.enqueue(new RetryCallback<DriverOrderResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderResponse> call, Response<DriverOrderResponse> response) {
                // Loading is ended before any outcome is dispatched, so on this path onSuccess and
                // onError always follow onLoadingEnd.
                callBack.onLoadingEnd();
                // When handleResponse returns false, this method sends neither onSuccess nor
                // onError. Any report to the caller is left to handleResponse, which receives
                // callBack for that purpose.
                if (ServiceManager.this.handleResponse(context, response, false, callBack)) {
                    DriverOrderResponse res = response.body();
                    // This is qualified with ServiceManager.this so the enum's method is called.
                    // If RetryCallback declared a method with the same name, the inherited one
                    // would otherwise take precedence inside this anonymous class.
                    if (ServiceManager.this.validateResponse(context, res, false)) {
                        // This is the only request here that hands callBack the whole response
                        // object instead of getResult().
                        callBack.onSuccess(res, res.getMessage());
                    } else {
                        // Both branches dereference res. This step therefore relies on
                        // handleResponse returning true only when response.body() is non-null.
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // A transport failure ends with onLoadingEnd and handleException only. callBack
                // gets no onError from this path, so a caller must leave its loading state on
                // onLoadingEnd, not wait for an error.
                ServiceManager.this.handleException(context, t, false);
            }
        });
        // This runs after enqueue, but on the Android main thread it still reaches callBack before
        // onLoadingEnd. Retrofit posts enqueue callbacks to that thread, and they cannot run until
        // this method returns. If this method is called from another thread, the two calls may
        // arrive in either order.
        callBack.onLoadingStarted ();
    }

    /**
     * Loads one order by id and passes true to all three helpers. getDriverOrderDetail, the pick,
     * out-for-delivery and deliver actions, userAcceptOrder, userRejectOrder and userNotification
     * do the same.
     */
    public void getOrderDetail(final Context context, String orderId, CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).orderDetail(
            user.getUserID(), user.getAccessToken(), orderId,
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Loads one driver order by its delivery order id and order type. The result reaches callBack
     * through getResult().
     */
    public void getDriverOrderDetail(
        final Context context,
        String deliveryOrderId,
        String orderType,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                        ) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderDetailResponse> call = getServices(context).driverOrderDetail(
            user.getUserID(),
            user.getAccessToken(),
            deliveryOrderId,
            orderType,
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * driver_delivery_id is passed before delivery_id in the service call. Both are strings, so
     * swapping them compiles and sends the ids in the wrong slots.
     */
    public void driverPickDelivery(
        final Context context,
        String driver_delivery_id,
        String delivery_id,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                      ) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderDetailResponse> call = getServices(context).driverAcceptDelivery(
            user.getUserID(),
            user.getAccessToken(),
            driver_delivery_id,
            delivery_id,
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Same argument order as driverPickDelivery: driver_delivery_id first, then delivery_id.
     */
    public void driverOutForDelivery(
        final Context context,
        String driver_delivery_id,
        String delivery_id,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                        ) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderDetailResponse> call
            = getServices(context).driverOutForDelivery(user.getUserID(), user.getAccessToken(), driver_delivery_id, delivery_id,
                                                        LocalPreferences.getString(context, "language")
                                                                                   );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Same argument order as driverPickDelivery. The result comes back as a
     * DriverOrderDetailResponse.Result.
     */
    public void driverDeliverOrder(
        final Context context,
        String driver_delivery_id,
        String delivery_id,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                      ) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderDetailResponse> call
            = getServices(context).driverDeliverOrder(user.getUserID(), user.getAccessToken(), driver_delivery_id, delivery_id,
                                                      LocalPreferences.getString(context, "language")
                                                                                 );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * The ids and driverAmount are sent to the service as given strings. No check of their content
     * is made here.
     */
    public void userAcceptOrder(
        final Context context,
        String deliveryID,
        String receiverID,
        String driverId,
        String driverVehicleTypeID,
        String driverAmount,
        CallBack<OrderDetailResponse.Result> callBack
                                   ) {
        User user = LocalPreferences.getUser(context);

        Call<OrderDetailResponse> call = getServices(context).userAcceptOrder(
            user.getUserID(),
            user.getAccessToken(),
            deliveryID,
            receiverID,
            driverId,
            driverVehicleTypeID,
            driverAmount,
            LocalPreferences.getString(context, "language")
                                                                             );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Rejects by deliveryID alone and returns the order detail result on success.
     */
    public void userRejectOrder(final Context context, String deliveryID, CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).userRejectOrder(
            user.getUserID(), user.getAccessToken(), deliveryID,
            LocalPreferences.getString(context, "language")
                                                                              );

        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    public void userNotification(
        final Context context,
        String pageNumber,
        String pageSize,
        CallBack<List<NotificationResponse.Result>> callBack
                                ) {
        User user = LocalPreferences.getUser(context);
        // Page number and page size sit between the user id and the access token. They are strings
        // and are passed on unchanged.
        Call<NotificationResponse> call = getServices(context).userNotification(
            user.getUserID(), pageNumber, pageSize,
            user.getAccessToken(),
            LocalPreferences.getString(context, "language")
                                                                               );
        call.enqueue(new RetryCallback<NotificationResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    NotificationResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        // The list from getResult() goes to callBack as it is.
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<NotificationResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted ();
    }

    public void sendFcmToken(final Context context, String token, CallBack<Boolean> callBack) {
        // Unlike every other request, this one sends no user id or access token. It identifies the
        // device by the stored "device_unique_id" value, so it needs no stored user.
        Call<BaseResponse> call
            = getServices(context).changeDeviceToken(LocalPreferences.getString(context, "device_unique_id"), token,
                                                     LocalPreferences.getString(context, "language")
                                                                                 );
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, false, callBack)) {
                    BaseResponse res = response.body();
                    // validateResponse gets true here, while handleResponse and handleException
                    // get false. Each helper takes its own flag, so the three are not tied
                    // together, and changing one does not change the others.
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        // Only the constant true and the server message reach callBack. Nothing
                        // else from res is passed on.
                        callBack.onSuccess(true, res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Takes no arguments beyond the stored user and language, and passes false to all three
     * helpers.
     */
    public void getDriverDashboard(final Context context, CallBack<DriverDashboard.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<DriverDashboard> call = getServices(context).driverDashboard(
            user.getUserID(),
            user.getAccessToken(),
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<DriverDashboard>(call, 3) {

            @Override
            public void onFinalResponse(
                Call<DriverDashboard> call, Response<DriverDashboard> response
                                       ) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, false, callBack)) {
                    DriverDashboard res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, false)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverDashboard> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Cancels as sender by delivery_id. It returns the order detail result, not a plain flag.
     */
    public void cancelSenderDelivery(
        final Context context, String delivery_id,
        CallBack<OrderDetailResponse.Result> callBack
                                    ) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).cancelSenderDelivery(
            user.getUserID(), user.getAccessToken(), delivery_id,
            LocalPreferences.getString(context, "language")
                                                                                  );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // handleException gets false, while handleResponse and validateResponse above get
                // true. cancelSenderDelivery, cancelReceiverDelivery, cancelDriverDelivery,
                // cancelDriverDeliveryOrder and rateSenderToDriver all share this split.
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Cancels as receiver. It has the same shape and flags as cancelSenderDelivery.
     */
    public void cancelReceiverDelivery(
        final Context context,
        String deliveryID,
        CallBack<OrderDetailResponse.Result> callBack
                                      ) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).cancelReceiverDelivery(
            user.getUserID(), user.getAccessToken(), deliveryID,
            LocalPreferences.getString(context, "language")
                                                                                    );

        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Cancels by deliveryID through cancelDriverDelivery and returns an order detail result.
     * cancelDriverDeliveryOrder below returns a driver order result instead.
     */
    public void cancelDriverDelivery(
        final Context context, String deliveryID, CallBack<OrderDetailResponse.Result> callBack
                                    ) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).cancelDriverDelivery(
            user.getUserID(), user.getAccessToken(), deliveryID,
            LocalPreferences.getString(context, "language")
                                                                                  );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    public void cancelDriverDeliveryOrder(
        final Context context,
        String deliveryID,
        String driverDeliveryId,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                             ) {
        User user = LocalPreferences.getUser(context);
        // Here deliveryID comes before driverDeliveryId, the reverse of the pick and delivery
        // actions. Both are strings, so a swap compiles without complaint.
        Call<DriverOrderDetailResponse> call = getServices(context).cancelDriverDeliveryOrder(
            user.getUserID(), user.getAccessToken(), deliveryID,
            driverDeliveryId, LocalPreferences.getString(context, "language")
                                                                                               );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * rating is a string and is sent as given. No range check is made here.
     */
    public void rateSenderToDriver(
        final Context context, String deliveryOrderID,
        String rating, CallBack<OrderDetailResponse.Result> callBack
                                  ) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).rateSenderToDriver(
            user.getUserID(), user.getAccessToken(), deliveryOrderID, rating,
            LocalPreferences.getString(context, "language")
                                                                                );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        callBack.onSuccess(res.getResult(), res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

}
