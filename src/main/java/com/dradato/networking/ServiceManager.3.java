package com.dradato.networking;

import android.content.Context;
import com.dradato.dao.User;
import com.dradato.networking.response.AddressResponse;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DriverHistoryResponse;
import com.dradato.networking.response.DriverOrderDetailResponse;
import com.dradato.networking.response.OrderDetailResponse;
import com.dradato.utils.LocalPreferences;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton entry point for these server calls. Every method follows one shape: enqueue the call,
 * report that loading started, then on the final outcome report that loading ended and either pass
 * the result, pass the server's status code and message, or hand the failure to the shared
 * handlers.
 */
public enum ServiceManager {

    /**
     * The only instance. Enum construction gives one instance per class loader without extra
     * locking.
     */
    INSTANCE;

    /** Send review for receiver to driver */
    public void rateReceiverToDriver(Context context, String orderId, String rating, final CallBack<OrderDetailResponse.Result> callBack) {
        // The stored user supplies the user ID and access token sent with the request, so a user
        // must already be saved in preferences.
        User user = LocalPreferences.getUser(context);
        // Arguments are positional and must keep the service method's order. The language
        // preference goes last.
        Call<OrderDetailResponse> call = getServices(context).rateReceiverToDriver(
                user.getUserID(), user.getAccessToken(), orderId, rating, LocalPreferences.getString(context, "language"));
        // Only the final outcome, after RetryCallback's retries with a limit of 3, reaches the
        // overrides below. The caller gets at most one result per request.
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                // Loading ends before any result is handled, so the caller's loader is hidden even
                // when nothing else follows.
                callBack.onLoadingEnd();
                // When handleResponse returns false, it has already dealt with the response, and
                // neither onSuccess nor onError is sent from here.
                if (handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse data = response.body();
                    // A readable body can still report a failure status. That case goes to onError
                    // with the server's code and message.
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getResult(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                // Transport failures never reach onError. The caller gets only onLoadingEnd, and
                // handleException reports the error.
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        // This runs after enqueue. Because results are delivered asynchronously, after this method
        // returns, started still comes before ended.
        callBack.onLoadingStarted();
    }

    /** Send review for driver to sender  */
    public void rateDriverToSender(Context context, String orderId, String rating, final CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // Same flow as rateReceiverToDriver, against the driver-to-sender endpoint.
        Call<OrderDetailResponse> call = getServices(context).rateDriverToSender(
                user.getUserID(), user.getAccessToken(), orderId, rating, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getResult(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /** Send review for driver to sender inside a order */
    public void rateDriverToSenderOrder(Context context, String orderId, String rating, String orderListId, final CallBack<DriverOrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // orderListId goes between rating and language, and the result type is
        // DriverOrderDetailResponse.Result rather than OrderDetailResponse.Result.
        Call<DriverOrderDetailResponse> call = getServices(context).rateDriverToSenderOrder(
                user.getUserID(), user.getAccessToken(), orderId, rating, orderListId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getResult(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /** Send review for driver to receiver  */
    public void rateDriverToReceiver(Context context, String orderId, String rating,
                                     final CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // Same flow as the other rating calls, against the driver-to-receiver endpoint.
        Call<OrderDetailResponse> call = getServices(context).rateDriverToReceiver(
                user.getUserID(), user.getAccessToken(), orderId, rating, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getResult(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /** Send review for driver to receiver inside a order */
    public void rateDriverToReceiverOrder(Context context, String orderId, String rating, String orderListId,
                                          final CallBack<DriverOrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // Same argument layout as rateDriverToSenderOrder: orderListId sits before language.
        Call<DriverOrderDetailResponse> call = getServices(context).rateDriverToReceiverOrder(
                user.getUserID(), user.getAccessToken(), orderId, rating, orderListId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getResult(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Blocking receiver from order
     *
     * @param context    context
     * @param receiverId receiver id
     * @param orderId    order id
     * @param comment    comment on blocking the receiver
     */
    public void reportBlackList(Context context, String receiverId, String orderId, String comment,
                                final CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // receiverId comes before orderId here, matching the service method's order.
        Call<OrderDetailResponse> call = getServices(context).reportBlackList(
                user.getUserID(), user.getAccessToken(), receiverId, orderId, comment, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getResult(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Blocking receiver from order listing
     *
     * @param context     context
     * @param receiverId  receiver id
     * @param orderId     order id
     * @param orderListId order list id
     * @param comment     comment on blocking the receiver
     */
    public void reportBlackListOrderList(Context context, String receiverId, String orderId, String orderListId, String comment,
                                         final CallBack<DriverOrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // orderListId sits between orderId and comment. Swapping these strings would still compile
        // but send the wrong fields.
        Call<DriverOrderDetailResponse> call = getServices(context).reportBlackListOrderList(
                user.getUserID(), user.getAccessToken(), receiverId, orderId, orderListId, comment,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    DriverOrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getResult(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * write to us
     *
     * @param context context
     * @param message message
     */
    public void writeToUs(Context context, String message, final CallBack<Boolean> callBack) {
        User user = LocalPreferences.getUser(context);
        // The message text is sent as given, with no length or empty check here.
        Call<BaseResponse> call = getServices(context).writeToUs(user.getUserID(), user.getAccessToken(),
                message, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // The caller receives the response's status flag rather than a payload.
                        callBack.onSuccess(data.getStatus(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * driver registration
     *
     * @param context      context
     * @param image        driver image
     * @param phoneNumber  driver phone number
     * @param firstName    driver first name
     * @param lastName     driver last name
     * @param email        driver email
     * @param carNumber    car number
     * @param carModelName car model name
     * @param licenseId    user license id
     */
    public void driverRegistration(Context context, File image, String phoneNumber, String firstName, String lastName,
                                   String email, String carNumber, String carModelName, String licenseId,
                                   final CallBack<BaseResponse> callBack) {
        // This stays null when no image is given. Retrofit omits a null part, so the photo upload
        // is optional.
        MultipartBody.Part multipartBody = null;
        if (image != null) {
            // The file is read when the request body is written, not here. It must still exist
            // when the call runs, including on retries.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), image);
            // "userImage" is the form field name, and the local file name is sent as the upload's
            // file name.
            multipartBody = MultipartBody.Part.createFormData("userImage", image.getName(), requestFile);
        }

        // Each field is wrapped as text/plain so it goes out as raw text rather than through a
        // converter. RequestBody.create throws on a null String, so none of these values may be
        // null.
        RequestBody phoneBody = RequestBody.create(MediaType.parse("text/plain"), phoneNumber);
        RequestBody emailBody = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody last_name = RequestBody.create(MediaType.parse("text/plain"), lastName);
        RequestBody first_name = RequestBody.create(MediaType.parse("text/plain"), firstName);
        // A missing language preference would fail here as well, since it is wrapped the same way.
        RequestBody language_code = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody carNumberBody = RequestBody.create(MediaType.parse("text/plain"), carNumber);
        RequestBody carModelBody = RequestBody.create(MediaType.parse("text/plain"), carModelName);
        RequestBody userLicenseId = RequestBody.create(MediaType.parse("text/plain"), licenseId);

        // Unlike the other calls, no user ID or access token is sent. Argument order must match
        // registerDriver: language_code is built fifth but passed last.
        Call<BaseResponse> call = getServices(context).registerDriver(multipartBody, phoneBody, emailBody, last_name,
                first_name, carNumberBody, carModelBody, userLicenseId, language_code);
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // The whole BaseResponse goes to the caller, not just its status.
                        callBack.onSuccess(data, data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // This is the only call that passes true to handleException. Every other call
                // passes false.
                handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * send log to server
     *
     * @param context context
     * @param log     log
     */
    public void sendLog(Context context, String log, final CallBack<Boolean> callBack) {
        User user = LocalPreferences.getUser(context);
        // The log text is sent in a single request body. Nothing here splits or trims it.
        Call<BaseResponse> call = getServices(context).sendLog(user.getUserID(), user.getAccessToken(),
                log, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // As in writeToUs, only the status flag is reported as the result.
                        callBack.onSuccess(data.getStatus(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * get address from lat/lng
     *
     * @param context   context
     * @param latitude  latitude
     * @param longitude longitude
     */
    public void getAddress(Context context, String latitude, String longitude, final CallBack<String> callBack) {
        User user = LocalPreferences.getUser(context);
        // Latitude and longitude are passed as strings, so their formatting is up to the caller.
        Call<AddressResponse> call = getServices(context).getAddress(user.getUserID(), user.getAccessToken(),
                latitude, longitude, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AddressResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    AddressResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // The caller gets only the address string from the nested result.
                        callBack.onSuccess(data.result.address, data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<AddressResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Mark order into seen status
     *
     * @param context context
     * @param orderId order ID
     */
    public void makeStatusSeen(Context context, String orderId, final CallBack<Boolean> callBack) {
        User user = LocalPreferences.getUser(context);
        // No language is sent, and orderId sits between the user ID and the token, matching
        // makeOrderSeen's parameter order.
        Call<BaseResponse> call = getServices(context).makeOrderSeen(user.getUserID(), orderId, user.getAccessToken());
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data.getStatus(), data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Find out if app needs update
     *
     * @param context context
     * @param version current version
     */
    public void versionUpdate(Context context, String version, final CallBack<Boolean> callBack) {
        // A fixed platform name "android" and no user data are sent, so this works without a
        // stored user.
        Call<VersionUpdateResponse> call = getServices(context).versionUpdate("android", version);
        call.enqueue(new RetryCallback<VersionUpdateResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<VersionUpdateResponse> call, Response<VersionUpdateResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    // The body is held as BaseResponse so the shared validator can check it. The
                    // typed body is read again below for result.isUpdated.
                    BaseResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // The Boolean passed on is the server's isUpdated flag from the result,
                        // not the response status.
                        callBack.onSuccess(response.body().result.isUpdated, data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<VersionUpdateResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * driver order history
     *
     * @param context   context
     * @param startDate start date
     * @param endDate   end date
     */
    public void getDriverHistoryListing(Context context, String startDate, String endDate, final CallBack<DriverHistoryResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // The dates are passed through unchanged, between the user ID and the token. Their format
        // is whatever the server expects.
        Call<DriverHistoryResponse> call = getServices(context).driverHistory(user.getUserID(), startDate, endDate,
                user.getAccessToken(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverHistoryResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<DriverHistoryResponse> call, Response<DriverHistoryResponse> response) {
                callBack.onLoadingEnd();
                // This is the only call that passes false to both handleResponse and
                // validateResponse. Every other call passes true.
                if (handleResponse(context, response, false, callBack)) {
                    DriverHistoryResponse data = response.body();
                    if (validateResponse(context, data, false)) {
                        // The whole DriverHistoryResponse is handed over, leaving the caller to
                        // read its list.
                        callBack.onSuccess(data, data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverHistoryResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Report receiver to blacklist
     *
     * @param context  context
     * @param userName user name
     * @param orderId  order id
     */
    public void reportBlackListToReceiver(Context context, String userName, String orderId,
                                          final CallBack<OrderDetailResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // userName is sent where the other blacklist calls send a receiver ID, followed by
        // orderId.
        Call<OrderDetailResponse> call = getServices(context).reportReceiverBlacklist(
                user.getUserID(), user.getAccessToken(), userName, orderId,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // The caller receives the whole OrderDetailResponse here, unlike
                        // reportBlackList, which passes only its result.
                        callBack.onSuccess(data, data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted();
    }

}
