package com.dradato.networking;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.dao.User;
import com.dradato.exception.InvalidUserException;
import com.dradato.exception.NetworkException;
import com.dradato.manager.AppManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CheckoutResponse;
import com.dradato.networking.response.company.CompanyDetResponse;
import com.dradato.networking.response.mcompany.ODriversResponse;
import com.dradato.networking.response.seller.ProductReviewResponse;
import com.dradato.networking.response.user.AddCardResponse;
import com.dradato.networking.response.user.CancelOrderResponse;
import com.dradato.networking.response.user.CardListingResponse;
import com.dradato.networking.response.user.LastOrderResponse;
import com.dradato.networking.response.user.PaymentTypeResponse;
import com.dradato.networking.response.user.PaymentsCardsResponse;
import com.dradato.networking.response.user.ShopDetailsResponse;
import com.dradato.networking.response.user.TagsResponse;
import com.dradato.ui.user.MaintananceActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Manager class for network service calls.
 *
 * <P>This uses retrofit api client to fire network request to server.</p>
 *
 * @see com.dradato.networking.ApiClient
 * @see com.dradato.networking.ApiInterface
 */
public enum ServiceManager {

    /**
     * Enum singleton; every API call and the shared response handlers are reached through
     * INSTANCE.
     */
    INSTANCE;
    /**
     * Resolves to "ServiceManager" and tags every log line written here.
     */
    private final String TAG = ServiceManager.class.getSimpleName();

    /**********************************************
     ***************API CALL DEFINITION************
     **********************************************/

    /**
     * Call to update company details
     *
     * @param context {@link Context}
     * @param calBack {@link CallBack2}
     */
    public void companyDetailsUpdate(Context context, String name, String email, String mobile, String businessID, String zip, String city, String address, String regNuber, String drivingLic, final CallBack2<CompanyDetResponse> calBack) {
        // Each call reads the stored user afresh, so requests sent after a logout or re-login
        // carry the current ID and token.
        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String companyId = user.getCompanyId();
        // The "language" preference is sent with almost every request.
        String language = LocalPreferences.getString(context, "language");


        // Argument order must match the parameter order declared in ApiInterface, because the
        // values are positional.
        final Call<CompanyDetResponse> call = getServices(context).companyDetailUpdate(userID, accessToken, companyId, name, email, mobile, businessID, zip, city, address, regNuber, drivingLic, language);
        // The outcome reaches the caller only through onFinalResponse or onFinalFailure, with a
        // retry count of 3 passed to RetryCallback.
        call.enqueue(new RetryCallback<CompanyDetResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<CompanyDetResponse> trueCall, Response<CompanyDetResponse> response) {
                // onLoadingEnd always runs first on every final path, so a progress indicator
                // stops even when the result is an error or a logout.
                calBack.onLoadingEnd();
                // Two checks in order: the HTTP status first, then the statusCode in the body.
                // onSuccess runs only when both pass. A body 403 also counts as passed.
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CompanyDetResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                // The caller gets networkConnectivityNotFound or fallingInUnknownException here,
                // never onError.
                handleException(trueT, calBack);
            }
        });

        // Retrofit's enqueue returns at once and delivers callbacks later, so onLoadingStarted
        // still reaches the caller before onLoadingEnd.
        calBack.onLoadingStarted();

    }


    public void companyODriversListing(Context context, String fromDate, String toDate, String orderNo, String page, String orderBy, final CallBack2<ODriversResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String companyId = user.getCompanyId();
        String language = LocalPreferences.getString(context, "language");

        // Same flow as companyDetailsUpdate; the company ID comes from the stored user.
        final Call<ODriversResponse> call = getServices(context).companyODriverList(userID, accessToken, companyId, fromDate, toDate, orderNo, page, orderBy, language);
        call.enqueue(new RetryCallback<ODriversResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<ODriversResponse> trueCall, Response<ODriversResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ODriversResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    /**
     * Same two-step check as companyDetailsUpdate; only user ID, token and language are sent.
     */
    public void userLastOrderStatus(Context context, final CallBack2<LastOrderResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        final Call<LastOrderResponse> call = getServices(context).userLastOrderStatus(userID, accessToken, language);
        call.enqueue(new RetryCallback<LastOrderResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<LastOrderResponse> trueCall, Response<LastOrderResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<LastOrderResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void shopDetails(Context context, String shopId, final CallBack2<ShopDetailsResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        // Stays empty when context is null, and the request is still sent.
        String ipAddrStr = "";
        if (context != null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ipAddrStr = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        }

        // The two string literals are fixed for every call; callers cannot choose them.
        final Call<ShopDetailsResponse> call = getServices(context).shopDetails(userID, accessToken, shopId, "0", "10", language, ipAddrStr);
        call.enqueue(new RetryCallback<ShopDetailsResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<ShopDetailsResponse> trueCall, Response<ShopDetailsResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ShopDetailsResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void getPaymentCardTypes(Context context, final CallBack2<PaymentsCardsResponse> calBack) {

        LocalPreferences.getUser(context);

        // This request sends no user ID, token or language, unlike the other calls.
        final Call<PaymentsCardsResponse> call = getServices(context).paymentCardType();
        call.enqueue(new RetryCallback<PaymentsCardsResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<PaymentsCardsResponse> trueCall, Response<PaymentsCardsResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<PaymentsCardsResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void paymentCardListing(Context context, final CallBack2<CardListingResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        final Call<CardListingResponse> call = getServices(context).paymentCardList(userID, accessToken, language);
        call.enqueue(new RetryCallback<CardListingResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<CardListingResponse> trueCall, Response<CardListingResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CardListingResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void addPaymentCard(Context context, String payId, String cardType, String cardNumber, String cvvNo, String cardMonth, String cardYear, final CallBack2<AddCardResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // payId goes after cvvNo here, not first as in this method's parameter list. Keep the
        // order matching ApiInterface.
        final Call<AddCardResponse> call = getServices(context).addPaymentCard(userID, accessToken, cardType, cardNumber, cvvNo, payId, cardMonth, cardYear, language);
        call.enqueue(new RetryCallback<AddCardResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<AddCardResponse> trueCall, Response<AddCardResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<AddCardResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void sellerProductReviewsList(Context context, String shopID, String productID, String page, final CallBack2<ProductReviewResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        final Call<ProductReviewResponse> call = getServices(context).sellerReviews(userID, accessToken, shopID, productID, page, language);
        call.enqueue(new RetryCallback<ProductReviewResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<ProductReviewResponse> trueCall, Response<ProductReviewResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ProductReviewResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void userCancelOrder(Context context, String orderID, final CallBack2<CancelOrderResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // A body 401 logs the user out, and the callback then gets only onLoadingEnd, with neither
        // onError nor onSuccess.
        final Call<CancelOrderResponse> call = getServices(context).userCancelOrder(userID, accessToken, orderID, language);
        call.enqueue(new RetryCallback<CancelOrderResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<CancelOrderResponse> trueCall, Response<CancelOrderResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CancelOrderResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void userProductReview(Context context, String fulfilledID, String options, String reviewComment, String rating, final CallBack2<BaseResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        final Call<BaseResponse> call = getServices(context).userProductReview(userID, accessToken, fulfilledID, options, reviewComment, rating, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> trueCall, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void driverUpdateVehicleType(Context context, String pizzaschemes, final CallBack2<BaseResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // The pizzaschemes value is passed through unchanged as the vehicle type field.
        final Call<BaseResponse> call = getServices(context).driverUpdateVehicleType(userID, accessToken, pizzaschemes, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> trueCall, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void deletePaymentCard(Context context, String payID, final CallBack2<BaseResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        final Call<BaseResponse> call = getServices(context).deletePaymentCard(userID, accessToken, payID, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> trueCall, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void getSearchTags(Context context, String page, String tagName, String latitude, String longitude, final CallBack2<TagsResponse> calBack) {
        // No user ID or token is sent; only paging, search and location values plus language.
        String language = LocalPreferences.getString(context, "language");
        // Longitude is passed before latitude, the reverse of this method's parameter order.
        final Call<TagsResponse> call = getServices(context).getSearchTags(page, longitude, latitude, tagName, language);
        call.enqueue(new RetryCallback<TagsResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<TagsResponse> trueCall, Response<TagsResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<TagsResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void getPaymentType(Context context, final CallBack2<PaymentTypeResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        final Call<PaymentTypeResponse> call = getServices(context).getPaymentType(userID, accessToken, language);
        call.enqueue(new RetryCallback<PaymentTypeResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<PaymentTypeResponse> trueCall, Response<PaymentTypeResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<PaymentTypeResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void checkout(Context context, String orderID, String paymentType, String saveCardFlag, final CallBack2<BaseResponse> calBack) {
        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        // The body's statusCode is not checked here. Any HTTP 2xx goes straight to onSuccess, so
        // the caller must inspect the body itself.
        final Call<BaseResponse> call = getServices(context).checkout(userID, accessToken, orderID, paymentType, saveCardFlag, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> trueCall, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    // No handleBaseResponse, so a body 401 or 403 does not trigger logout or the
                    // maintenance screen on this path.
                    calBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void checkoutQnb(Context context, String order_id, String total_amount, String cardID, String invoiceNumber, final CallBack2<CheckoutResponse> calBack) {
        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        // Like checkout, only the HTTP status is checked before onSuccess.
        final Call<CheckoutResponse> call = getServices(context).checkoutQnb(userID, accessToken, order_id, total_amount, cardID, invoiceNumber, language);
        call.enqueue(new RetryCallback<CheckoutResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<CheckoutResponse> trueCall, Response<CheckoutResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    calBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<CheckoutResponse> trueCall, Throwable trueT) {
                calBack.onLoadingEnd();
                handleException(trueT, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    /**********************************************
     ***************CALL BACK DEFINITION***********
     **********************************************/

    /**
     * This is used to handle API response when the response code is not 200.
     *
     * @param response   {@link Response}
     * @param showToast  boolean which determines whether to show toast or not
     * @param callBack2  {@link CallBack}
     * @param context    {@link Context context}
     * @return Boolean
     */
    private Boolean handleResponse(Context context, Response<?> response, Boolean showToast, CallBack callBack2) {

        // Any 2xx HTTP code counts as success; the body is not looked at here.
        if (response.isSuccessful()) {
            return true;
        } else {
            // An HTTP 401 cancels every pending request before logging out, so no later callback
            // acts on a dead session. The caller gets no onError.
            if (response.code() == 401) {
                //Cancel all request.
                INSTANCE.cancelAllNetworkRequest(context);
                AppManager.INSTANCE.doLogout(context);
                return false;
            }

            // showToast only decides whether onError is called; no toast is shown in this method.
            if (showToast) {
                callBack2.onError(response.code(), response.message());
            }
            // The message is logged on every non-2xx, non-401 response, whatever showToast is.
            AppLogger.e(TAG, "handleResponse --> Showing toast : " + response.message());
        }

        return false;
    }

    /**
     * Vaildate response returned from server
     *
     * @param response {@link BaseResponse}
     * @return Boolean
     */
    private Boolean validateResponse(Context context, BaseResponse response, Boolean showToast) {
        // With showToast set, the message is only logged here.
        if (showToast)

            AppLogger.i(TAG, "validateResponse --> Showing toast : " + response.getMessage());

        // This checks the statusCode in the body, which is separate from the HTTP status code.
        if (response != null && (response.getStatusCode()) == 200)
            return true;
        else if (response.getStatusCode() == 401) {
            INSTANCE.cancelAllNetworkRequest(context);
            AppManager.INSTANCE.doLogout(context);
            return false;
        } else if (response.getStatusCode() == 403) {
            // 403 opens the maintenance screen with the server message and still returns true.
            MaintananceActivity.start(context, response.getMessage());
            return true;
        } else
            return false;
    }


    /**
     * This is used to handle API response exception. Where invalid response received at end point.
     *
     * @param exception  it holds the exception message received while API call execution.
     * @param showAlert  determines whether to show alert or not
     * @param context    {@link Context context}
     */
    private void handleException(Context context, Throwable exception, boolean showAlert) {
        // Connectivity failures show an alert only when showAlert is set, and are always logged.
        if (exception instanceof NetworkException) {
            if (showAlert)
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.no_connectivity_message), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            AppLogger.e(TAG, "Inside network exception");
        } else if (exception instanceof InvalidUserException) {
            // An InvalidUserException always shows its message and logs out, even when showAlert
            // is false.
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
            INSTANCE.cancelAllNetworkRequest(context);
            AppManager.INSTANCE.doLogout(context);
        } else {
            // Any other Throwable gets the generic try-again alert when showAlert is set.
            if (showAlert)
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.try_again_txt), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            AppLogger.e(TAG, "Inside unknown exception", (Exception) exception);
        }
    }

    /**
     * Cancel all network request running in background.
     */
    public void cancelAllNetworkRequest(Context context) {
        AppLogger.i(TAG, "Called --> cancelAllNetworkRequest(Context context)");
        // Cancellation is delegated to the client built by ApiClient for this context. Callers run
        // it before doLogout, so requests still in flight are dropped first.
        ApiClient.getClient(context).cancelAllRequest(context);
        AppLogger.i(TAG, "Called --> cancelAllNetworkRequest(Context context) completed");
    }

    /**
     * Response handling for shop API's.
     *
     * @param response {@link Response}
     * @param callBack {@link CallBack2}
     * @return Boolean
     */
    private Boolean handleResponse(Response<?> response, CallBack2 callBack) {

        // Unlike the Context overload, an HTTP 401 here has no special handling. It only reaches
        // onError; logout happens only when the body's statusCode is 401.
        if (response.isSuccessful()) {
            return true;
        } else {
            // The HTTP code and reason phrase are passed to onError.
            callBack.onError(response.code(), response.message());
        }
        return false;
    }

    /**
     * Base response handle for all shop APIs.
     *
     * @param response {@link BaseResponse}
     * @param callBack {@link CallBack2}
     * @return Boolean
     */
    private Boolean handleBaseResponse(Context context, BaseResponse response, CallBack2 callBack) {
        //Code to check for authentication
        if (response.getStatusCode() == 200) {
            // Checks the statusCode inside the body. The server can report failure there while the
            // HTTP status is 2xx.
            return true;
        } else if (response.getStatusCode() == 401) {
            // Pending requests are cancelled before doLogout so their callbacks do not run against
            // a cleared session. No onError follows.
            INSTANCE.cancelAllNetworkRequest(context);
            AppManager.INSTANCE.doLogout(context);
            return false;
        } else if (response.getStatusCode() == 403) {
            // A 403 opens the maintenance screen with the server message. It returns true, so the
            // calling methods still call onSuccess with this body.
            MaintananceActivity.start(context, response.getMessage());
            return true;
        }
        // Every other status code, including other 2xx values, reaches onError with the body's
        // code and message.
        callBack.onError(response.getStatusCode(), response.getMessage());
        return false;
    }

    /**
     * This is used to handle API response exception. Where invalid response received at end point.
     *
     * @param onFallingException it holds the exception message received while API call execution.
     * @param callBack           {@link CallBack2}
     */
    private void handleException(Throwable onFallingException, CallBack2 callBack) {
        // Only NetworkException maps to networkConnectivityNotFound. Every other Throwable,
        // InvalidUserException included, maps to fallingInUnknownException, and no logout happens
        // on this path.
        if (onFallingException instanceof NetworkException) {
            callBack.networkConnectivityNotFound();
            AppLogger.e(TAG, "Inside network exception");
        } else {
            callBack.fallingInUnknownException();
            AppLogger.e(TAG, "Inside unknown exception", (Exception) onFallingException);
        }
    }
}
