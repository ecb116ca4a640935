/*
 * Wraps the app's backend requests behind one enum singleton. Most public methods read the
 * signed-in user's id, access token and saved language from LocalPreferences, build a Retrofit
 * Call from ApiClient's service interfaces, queue it through RetryCallback with a limit of
 * NO_OF_RETRY, and then usually signal onLoadingStarted. When the final attempt ends, the result
 * goes through one of two helper chains. Methods taking CallBack use handleResponse,
 * validateResponse and the Context form of handleException, which can show dialogs; methods taking
 * CallBack2 use handleResponse, handleBaseResponse and the CallBack2 form of handleException,
 * which report most failures through the callback. Both chains treat a 401 as a lost session,
 * cancelling all requests and logging out through AppManager, and a body 403 as maintenance. Some
 * successes also write shared local state: the saved user, cart, wish list, default address,
 * categories and RideManager's ride state.
 */
package com.dradato.networking;

import android.content.Context;
import com.dradato.constants.UserType;
import com.dradato.dao.User;
import com.dradato.exception.NetworkException;
import com.dradato.manager.RideManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CartResponse;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.networking.response.NearByDriversResponse;
import com.dradato.networking.response.ProfileResponse;
import com.dradato.networking.response.UserOrderResponse;
import com.dradato.networking.response.VerifyOtpResponse;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import com.dradato.networking.response.DriverDashboard;
import com.dradato.networking.response.DriverOrderDetailResponse;
import com.dradato.networking.response.NotificationResponse;
import com.dradato.networking.response.OrderDetailResponse;
import java.util.List;
import com.dradato.networking.response.AddressResponse;
import com.dradato.networking.response.DriverHistoryResponse;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import com.dradato.networking.response.SellerDashboard;
import com.dradato.networking.response.SellerProductDetail;
import com.dradato.networking.response.SellerProductsResponse;
import com.dradato.networking.response.SellerShopResponse;
import com.dradato.networking.response.ShopCategories;
import com.dradato.networking.response.ShopHomeResponse;
import com.dradato.networking.response.ShopHomeResponseNew;
import android.net.wifi.WifiInfo;
import com.dradato.manager.CategoryManager;
import com.dradato.manager.DefaultDAddressManager;
import com.dradato.networking.response.AddAddressResponse;
import com.dradato.networking.response.AllProductResponse;
import com.dradato.networking.response.DAddressResponse;
import com.dradato.networking.response.HomeBannerResponse;
import com.dradato.networking.response.LatLngListResponse;
import com.dradato.networking.response.ProductDetailResponse;
import com.dradato.networking.response.SubCategoryResponse;
import com.dradato.networking.response.WishListResponse;
import com.dradato.networking.response.user.DeliveryAddressResponse;
import com.dradato.ui.user.DAddress;
import com.dradato.ui.user.WishListItem;
import java.util.ArrayList;
import retrofit2.Callback;
import android.util.Log;
import com.dradato.networking.response.AllShopsResponse;
import com.dradato.networking.response.CategoryProductResponse;
import com.dradato.networking.response.CheckoutResponse;
import com.dradato.networking.response.MyOrderResponse;
import com.dradato.networking.response.ProductCommentResponse;
import com.dradato.networking.response.SearchResponse;
import com.dradato.networking.response.UOrderDetailResponse;
import com.dradato.networking.response.ValidateProductsResponse;
import com.dradato.networking.response.company.CompanyDetResponse;
import com.dradato.networking.response.company.DashboardResponse;
import com.dradato.networking.response.company.ManagerListingResponse;
import com.dradato.networking.response.user.OfferResponse;
import com.dradato.networking.response.user.OrderStateResponse;
import com.dradato.ui.user.CartHeader;
import com.dradato.ui.user.CartItem;
import org.json.JSONArray;
import com.dradato.networking.response.company.AddUpdateMgrResponse;
import com.dradato.networking.response.company.CompanyRevenueResponse;
import com.dradato.networking.response.mcompany.AddUpdateDiverResponse;
import com.dradato.networking.response.mcompany.DriverActivityResponse;
import com.dradato.networking.response.mcompany.DriverListingResponse;
import com.dradato.networking.response.seller.SellerOrderDetailResponse;
import com.dradato.networking.response.seller.SellerOrdersResponse;
import android.widget.Toast;
import com.dradato.R;
import com.dradato.exception.InvalidUserException;
import com.dradato.manager.AppManager;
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
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;

/**
 * Holds no mutable state: both fields are final constants, so methods keep nothing between calls.
 * Everything that lasts lives in LocalPreferences, the managers and the ApiClient.
 */
public enum ServiceManager {

    /**
     * The single enum constant, so all callers share one object. The helpers below call
     * INSTANCE.cancelAllNetworkRequest on that same instance.
     */
    INSTANCE;
    /**
     * Log tag for the AppLogger and Log calls: the simple class name, "ServiceManager".
     */
    private final String TAG = ServiceManager.class.getSimpleName();
    /**
     * Each RetryCallback in this class gets this value as its retry limit. How attempts are
     * counted lives in RetryCallback. The three plain-Callback address requests do not use it.
     */
    private final int NO_OF_RETRY = 3;


    /**
     * Looks up the client through ApiClient.getClient on every call rather than keeping it in a
     * field, and returns its appServices interface, which most requests here use.
     */
    private ApiInterface getServices(Context context) {
        return ApiClient.getClient(context).appServices;
    }

    /**
     * Returns appServices2 from the same client. Only the requests that call this helper use it,
     * such as product add and edit, the cart fetch, the all-products and all-shops listings,
     * product ratings and seller orders.
     */
    private ApiInterface getServicesVersion2(Context context) {
        return ApiClient.getClient(context).appServices2;
    }

    /**
     * Asks the server to send a login code to mobileNumber. No user is signed in yet, so instead
     * of an id and token it sends the saved device id, the fixed device type "android", the saved
     * push token and the language. On success callBack gets true with the server message.
     */
    public void sendLoginOtp(Context context, String mobileNumber, CallBack<Boolean> callBack) {
        Call<BaseResponse> call = getServices(context).sendLoginOtp(mobileNumber, LocalPreferences.getString(context, "device_unique_id"), "android",
                LocalPreferences.getString(context, "fcm_token"), LocalPreferences.getString(context, "language"));
        // Passes true for reportError and logMessage, so an HTTP failure reaches callBack.onError
        // and the body message is logged.
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // onLoadingEnd comes first on every final response, before any success or error
                // callback, so a caller can hide its progress view there.
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse baseResponse = response.body();

                    // The body is non-null here because handleResponse returns true only for a 2xx
                    // response that has one. A body statusCode of 401 or 403 still reaches onError
                    // below, after validateResponse has logged out or opened the maintenance
                    // screen.
                    if (validateResponse(context, baseResponse, true)) {
                        callBack.onSuccess(true, baseResponse.getMessage());
                    } else {
                        callBack.onError(baseResponse.getStatusCode(), baseResponse.getMessage());
                    }
                }

            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable th) {
                // The Context form of handleException never calls back. After a failed final
                // attempt the caller sees only onLoadingEnd, and with showAlert true a dialog
                // tells the user instead.
                callBack.onLoadingEnd();
                handleException(context, th, true);
            }
        });
        // Called after enqueue has returned, so the start signal follows the queuing of the
        // request rather than coming before it.
        callBack.onLoadingStarted();

    }

    /**
     * Checks the code for mobileNumber and, on success, turns the result into the signed-in user.
     * Besides the code and number it sends the same device id, device type, push token and
     * language fields as sendLoginOtp.
     */
    public void verifyLoginOTP(Context context, String otp, String mobileNumber, CallBack<Boolean> callBack) {
        // The user type sent is always UserType.USER's string, whatever account the number belongs
        // to. The type that ends up stored comes from the server's result.
        Call<VerifyOtpResponse> call = getServices(context).verifyLoginOtp(otp, mobileNumber, LocalPreferences.getString(context, "device_unique_id"), "android",
                LocalPreferences.getString(context, "fcm_token"), UserType.USER.toString(), LocalPreferences.getString(context, "language"));

//call verify otp api
        call.enqueue(new RetryCallback<VerifyOtpResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<VerifyOtpResponse> call, Response<VerifyOtpResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {

                    VerifyOtpResponse verifyOtpResponse = response.body();
                    if (validateResponse(context, verifyOtpResponse, true)) {
                        VerifyOtpResponse.Result result = verifyOtpResponse.getResult();
                        // Builds the 19-argument User. Id, token, type, location fields, company
                        // name and company id come from the result. Three empty strings follow the
                        // about text, so those fields start empty after this login.
                        User user = new User(result.getUserId(), result.getUserName(), result.getEmailId(), result.getMobileNumber(),
                                result.getUserImagePath(), result.getUserAddress(), result.getAccessToken(), result.getUserType(), result.getUserAbout(), "", "",
                                "", result.getLat(), result.getLng(), result.getBuildingNum(), result.getZone(), result.getStreet(), result.getCompanyName(),
                                result.getCompanyId());
                        // The user is saved and app_user_login is set before onSuccess. Code run
                        // from onSuccess therefore already reads the new user and token from
                        // LocalPreferences.
                        LocalPreferences.saveUser(context, user);
                        LocalPreferences.setBoolean(context, "app_user_login", true);

                        // onSuccess gets only true and the message, not the user object. The new
                        // user is reachable through LocalPreferences.
                        callBack.onSuccess(true, verifyOtpResponse.getMessage());

                        // Reads the type back from the user just saved. Only the USER type,
                        // compared as a string, starts the first cart sync.
                        if (LocalPreferences.getUser(context).getUserType().equals(UserType.USER.toString())) {
                            AppLogger.i(TAG, "Cart details fetching for first time started...!");
                            // With isOnAppLogin true, getUserCart replaces the local cart with the
                            // server's cart. The sync's callback only logs, so the caller of
                            // verifyLoginOTP never learns whether it worked, and its loading
                            // signals do nothing.
                            getUserCart(context, true, new CallBack2<CartResponse>() {
                                @Override
                                public void onSuccess(CartResponse responseBody, String message) {
                                    AppLogger.i(TAG, "Cart details fetched for first time completed");
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    AppLogger.e(TAG, "Error while fetching cart details for first time");
                                }

                                @Override
                                public void onLoadingEnd() {

                                }

                                @Override
                                public void onLoadingStarted() {

                                }

                                // A network failure or other exception during the sync only logs
                                // the same error line. By then the login has already succeeded and
                                // been reported.
                                @Override
                                public void networkConnectivityNotFound() {
                                    AppLogger.e(TAG, "Error while fetching cart details for first time");
                                }

                                @Override
                                public void fallingInUnknownException() {
                                    AppLogger.e(TAG, "Error while fetching cart details for first time");
                                }
                            });
                        }

                    } else
                        callBack.onError(verifyOtpResponse.getStatusCode(), verifyOtpResponse.getMessage());
                }
            }

            @Override
            public void onFinalFailure(Call<VerifyOtpResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Sends the driver's current lat and lng as strings. It sends no onLoadingStarted. HTTP errors
     * stay silent because reportError is false, while a body statusCode other than 200 still
     * reaches onError.
     */
    public void updateDriverLocation(Context context, String lat, String lng, CallBack<Boolean> callBack) {
        // Like most methods here, reads the stored user when called. A request already queued
        // keeps the id and token it was built with, even if the stored user changes later.
        User user = LocalPreferences.getUser(context);
        Call<BaseResponse> call = getServices(context).driverCurrentLocationUpdate(user.getUserID(), user.getAccessToken(), lat, lng, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, false, callBack)) {

                    BaseResponse baseResponse = response.body();
                    if (validateResponse(context, baseResponse, false)) {
                        callBack.onSuccess(true, baseResponse.getMessage());
                    } else
                        callBack.onError(baseResponse.getStatusCode(), baseResponse.getMessage());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                // Whatever the Throwable's type, the caller gets onError with code 1 and the
                // message. "" + th.getMessage() turns a null message into the text "null".
                // handleException then only logs, with no dialog.
                if (th instanceof NetworkException) {
                    callBack.onError(1, "" + th.getMessage());
                } else {
                    callBack.onError(1, "" + th.getMessage());
                }

                handleException(context, th, false);
            }
        });
    }

    /**
     * Switches the driver online or offline: isOnline true is sent as "1", false as "0". Like the
     * location update, it sends no onLoadingStarted and reports HTTP failures only to the log.
     */
    public void driverStatusChange(Context context, boolean isOnline, CallBack<Boolean> callBack) {
        User user = LocalPreferences.getUser(context);
        // The access token follows the user id here, with the status flag right after it and the
        // language last.
        Call<BaseResponse> call = getServices(context).driverStatusChange(user.getUserID(), user.getAccessToken(),
                isOnline ? "1" : "0", LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, false, callBack)) {

                    BaseResponse baseResponse = response.body();
                    if (validateResponse(context, baseResponse, false)) {
                        callBack.onSuccess(true, baseResponse.getMessage());
                    } else
                        callBack.onError(baseResponse.getStatusCode(), baseResponse.getMessage());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable th) {
                // After a failed final attempt the caller gets only onLoadingEnd; handleException
                // shows no dialog here.
                callBack.onLoadingEnd();
                handleException(context, th, false);
            }
        });
    }

    /**
     * Fetches drivers near the given coordinates. onSuccess gets the whole NearByDriversResponse
     * rather than a part of it.
     */
    public void getNearbyDrivers(Context context, String lat, String lng, CallBack<NearByDriversResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // The coordinates come first, then the access token before the user id. That is the
        // reverse of the id-then-token order most calls here use, and since all are strings a swap
        // would still compile.
        Call<NearByDriversResponse> call = getServices(context).nearbyDrivers(lat, lng, user.getAccessToken(),
                user.getUserID(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<NearByDriversResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<NearByDriversResponse> call, Response<NearByDriversResponse> response) {
                if (handleResponse(context, response, false, callBack)) {

                    NearByDriversResponse driversResponse = response.body();
                    if (validateResponse(context, driversResponse, false)) {
                        callBack.onSuccess(driversResponse, driversResponse.getMessage());
                    } else
                        callBack.onError(driversResponse.getStatusCode(), driversResponse.getMessage());
                }
            }

            @Override
            public void onFinalFailure(Call<NearByDriversResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, false);
            }
        });
    }

    /**
     * Fetches the stored user's profile and returns it as a User built from the response. The
     * stored id, access token and about text are kept, because the response does not replace them.
     */
    public void getProfile(Context context, CallBack<User> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<ProfileResponse> call = getServices(context).getProfile(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<ProfileResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {

                    ProfileResponse profileResponse = response.body();
                    if (validateResponse(context, profileResponse, true)) {
                        // The try also wraps callBack.onSuccess. An exception thrown by the
                        // caller's own success code is caught and reported as onError with that
                        // exception's message, after onSuccess has begun.
                        try {
                            ProfileResponse.Result result = profileResponse.getResult();
                            User userProfile = new User(user.getUserID(), result.getUserName(), result.getEmailId(),
                                    result.getMobileNumber(), result.getUserImagePath(), result.getUserAddress(),
                                    user.getAccessToken(), result.getUserType(), user.getAboutUser(),
                                    result.getIdNumber(), result.getCardExpiry(), result.getDob());

                            // Company admins and managers keep their stored user; any other type
                            // has it replaced by the new profile. The non-short-circuit |
                            // evaluates both sides and gives the same result as || here. Example:
                            // type COMPANY_MANAGER makes the inner test true, so nothing is saved.
                            if (!(LocalPreferences.getUser(context).getUserType().equals(UserType.COMPANY_ADMIN.toString())
                                    | LocalPreferences.getUser(context).getUserType().equals(UserType.COMPANY_MANAGER.toString()))) {
                                LocalPreferences.saveUser(context, userProfile);
                            }

                            callBack.onSuccess(userProfile, profileResponse.getMessage());

                        } catch (Exception e) {
                            callBack.onError(profileResponse.getStatusCode(), e.getMessage());
                        }
                    } else
                        callBack.onError(profileResponse.getStatusCode(), profileResponse.getMessage());
                }
            }

            @Override
            public void onFinalFailure(Call<ProfileResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                // A failed final attempt shows the connectivity or try-again dialog because
                // showAlert is true.
                handleException(context, th, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Uploads profile changes as a multipart form: an optional image part plus text parts. Mobile
     * number and user type come from the stored user, not from parameters, so this call cannot
     * change them. The reply is handled exactly as in getProfile, including the company-role rule
     * for saving.
     */
    public void editProfile(Context context, File userImage, String userName, String userEmailId, String userAddress, String idNumber,
                            String cardExpiry, String dob, CallBack<User> callBack) {
        // The stored user supplies the token, id, mobile number and type parts below, and later
        // the id, token and about text of the returned User.
        User user = LocalPreferences.getUser(context);

        MultipartBody.Part service_image = null;
        // Without an image file the part stays null. Retrofit leaves a null part out of the
        // multipart body.
        if (userImage != null) {
            // The file is sent under the form name "userImage" with the file's own name. Its bytes
            // are read when the request body is written, not here.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), userImage);
            service_image = MultipartBody.Part.createFormData("userImage", userImage.getName(), requestBody);
        }

        // Each text field becomes a text/plain part. RequestBody.create with a String needs a
        // non-null value, so a null name, address, email, ID number, expiry or date of birth
        // throws here, before anything is queued.
        RequestBody userAccessToken = RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken());
        RequestBody userUserID = RequestBody.create(MediaType.parse("text/plain"), user.getUserID());
        RequestBody userUserName = RequestBody.create(MediaType.parse("text/plain"), userName);
        RequestBody userUserAddress = RequestBody.create(MediaType.parse("text/plain"), userAddress);
        RequestBody userUserMobileNumber = RequestBody.create(MediaType.parse("text/plain"), user.getMobile_Number());
        RequestBody userUserEmailId = RequestBody.create(MediaType.parse("text/plain"), userEmailId);
        RequestBody userUserType = RequestBody.create(MediaType.parse("text/plain"), user.getUserType());
        RequestBody language = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody userIdNumber = RequestBody.create(MediaType.parse("text/plain"), idNumber);
        RequestBody userCardExpiry = RequestBody.create(MediaType.parse("text/plain"), cardExpiry);
        RequestBody userDob = RequestBody.create(MediaType.parse("text/plain"), dob);

        // The image part comes first and the access token comes before the user id, the reverse of
        // the form-encoded calls. All text parts share the RequestBody type, so a swap still
        // compiles.
        Call<ProfileResponse> call = getServices(context).editProfile(service_image, userAccessToken, userUserID, userUserName,
                userUserAddress, userUserMobileNumber, userUserEmailId, userUserType, userIdNumber, userCardExpiry, userDob, language);
        call.enqueue(new RetryCallback<ProfileResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {

                    ProfileResponse profileResponse = response.body();
                    if (validateResponse(context, profileResponse, true)) {

                        try {
                            ProfileResponse.Result result = profileResponse.getResult();
                            User userProfile = new User(user.getUserID(), result.getUserName(), result.getEmailId(),
                                    result.getMobileNumber(), result.getUserImagePath(), result.getUserAddress(),
                                    user.getAccessToken(), result.getUserType(), user.getAboutUser(),
                                    result.getIdNumber(), result.getCardExpiry(), result.getDob());
                            if (!(LocalPreferences.getUser(context).getUserType().equals(UserType.COMPANY_ADMIN.toString())
                                    | LocalPreferences.getUser(context).getUserType().equals(UserType.COMPANY_MANAGER.toString()))) {
                                LocalPreferences.saveUser(context, userProfile);
                            }

                            callBack.onSuccess(userProfile, profileResponse.getMessage());

                        } catch (Exception e) {
                            callBack.onError(profileResponse.getStatusCode(), e.getMessage());
                        }

                    } else
                        callBack.onError(profileResponse.getStatusCode(), profileResponse.getMessage());
                }
            }

            @Override
            public void onFinalFailure(Call<ProfileResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Places a delivery order from sender to receiver. The service takes the receiver's lat and
     * lng before the receiver address, the reverse of this method's parameter order. Price and
     * description are sent as strings without checks.
     */
    public void setOrder(Context context, String senderAddress, String senderLat, String senderLng,
                         String receiverAddress, String receiverLat, String receiverLng, String receiverNumber, String deliveryType,
                         String packagePrice, String packageDescription, CallBack<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // deliveryType is sent in lower case. toLowerCase() uses the default locale, and a null
        // deliveryType throws here before any request is queued.
        Call<BaseResponse> call = getServices(context).setOrder(user.getUserID(), user.getAccessToken(),
                senderAddress, senderLat, senderLng, receiverLat, receiverLng, receiverAddress, receiverNumber,
                deliveryType.toLowerCase(), packagePrice, packageDescription, LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {

                    BaseResponse baseResponse = response.body();
                    if (validateResponse(context, baseResponse, true)) {
                        // RideManager's state is cleared only after the server accepted the order
                        // with statusCode 200, and before the caller's onSuccess runs.
                        RideManager.INSTANCE.resetRideManager();
                        callBack.onSuccess(baseResponse, baseResponse.getMessage());
                    } else
                        callBack.onError(baseResponse.getStatusCode(), baseResponse.getMessage());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Tells the server the user signed out. On success RideManager is reset; the stored user and
     * the login flag are not cleared here.
     */
    public void userSignOut(Context context, CallBack<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Only the user id and token are sent. Unlike most calls, no language goes with it.
        Call<BaseResponse> call = getServices(context).userSignOut(user.getUserID(), user.getAccessToken());

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse baseResponse = response.body();
                    if (validateResponse(context, baseResponse, true)) {
                        RideManager.INSTANCE.resetRideManager();
                        callBack.onSuccess(baseResponse, baseResponse.getMessage());
                    } else {
                        callBack.onError(baseResponse.getStatusCode(), baseResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Lists orders the user sent, one page at a time. orderType, limit and offset are passed on as
     * strings, and the stored mobile number goes after them, before the token.
     */
    public void getUserSendOrderListing(Context context, String orderType, String limit, String offset, CallBack<UserOrderResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<UserOrderResponse> call = getServices(context).userSendOrderListing(user.getUserID(), orderType, limit, offset,
                user.getMobile_Number(), user.getAccessToken(), LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<UserOrderResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<UserOrderResponse> call, Response<UserOrderResponse> response) {
                callBack.onLoadingEnd();
                // HTTP errors are not reported and the body message is not logged, but a body
                // statusCode other than 200 still reaches onError.
                if (handleResponse(context, response, false, callBack)) {

                    UserOrderResponse userOrderResponse = response.body();
                    if (validateResponse(context, userOrderResponse, false)) {
                        callBack.onSuccess(userOrderResponse, userOrderResponse.getMessage());
                    } else {
                        callBack.onError(userOrderResponse.getStatusCode(), userOrderResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<UserOrderResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Same as the sent-order listing but for received orders. It is built from the same fields in
     * the same order, and all helpers are set to quiet.
     */
    public void getUserReceiveOrderListing(Context context, String orderType, String limit, String offset, CallBack<UserOrderResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<UserOrderResponse> call = getServices(context).userReceiveOrderListing(user.getUserID(), orderType, limit, offset,
                user.getMobile_Number(), user.getAccessToken(), LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<UserOrderResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<UserOrderResponse> call, Response<UserOrderResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, false, callBack)) {

                    UserOrderResponse userOrderResponse = response.body();
                    if (validateResponse(context, userOrderResponse, false)) {
                        callBack.onSuccess(userOrderResponse, userOrderResponse.getMessage());
                    } else {
                        callBack.onError(userOrderResponse.getStatusCode(), userOrderResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<UserOrderResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, false);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Fetches one page of the driver's upcoming orders. limit and offset sit between the user id
     * and the token.
     */
    public void getDriverUpcomingOrderListing(Context context, String limit, String offset, CallBack<DriverOrderResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderResponse> call = getServices(context).driverUpcomingOrder(user.getUserID(), limit, offset,
                user.getAccessToken(), LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<DriverOrderResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DriverOrderResponse> call, Response<DriverOrderResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, false, callBack)) {

                    DriverOrderResponse driverOrderResponse = response.body();
                    if (validateResponse(context, driverOrderResponse, false)) {
                        callBack.onSuccess(driverOrderResponse, driverOrderResponse.getMessage());
                    } else {
                        callBack.onError(driverOrderResponse.getStatusCode(), driverOrderResponse.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderResponse> call, Throwable th) {
                callBack.onLoadingEnd();
                handleException(context, th, false);
            }
        });
        callBack.onLoadingStarted();
    }


    /**
     * Fetches one page of the driver's orders, chosen by limit and offset. It passes false to all
     * three helpers, as getDriverDashboard does.
     */
    public void getDriverOrderListing(
        final Context context,
        String limit,
        String offset,
        CallBack<DriverOrderResponse> callBack
                                         ) {
        User user = LocalPreferences.getUser(context);
        // Arguments are positional for driverOrder. Here the access token comes after limit and
        // offset, while most other requests put it right after the user id. Both are strings, so
        // swapping them still compiles.
        Call<DriverOrderResponse> call = getServices(context).driverOrder(
            user.getUserID(),
            limit,
            offset,
            user.getAccessToken(),
            LocalPreferences.getString(context, "language")
                                                                         );
        // The call is handed to RetryCallback with NO_OF_RETRY, which every request in this
        // class uses. Only the onFinal hooks report to callBack. The anonymous callback keeps
        // context reachable until one of them runs, so an Activity passed here stays alive while
        // the request is pending.
        call.enqueue(new RetryCallback<DriverOrderResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DriverOrderResponse> call, Response<DriverOrderResponse> response) {
                callBack.onLoadingEnd();
                // An HTTP 401 is handled inside handleResponse by cancelling requests and logging
                // out. Any other HTTP failure goes unreported here because reportError is false.
                if (ServiceManager.this.handleResponse(context, response, false, callBack)) {
                    DriverOrderResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, false)) {
                        callBack.onSuccess(res, res.getMessage());
                    } else {
                        callBack.onError(res.getStatusCode(), res.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DriverOrderResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Loads one order's detail and hands only its Result to onSuccess, not the wrapper. Every
     * helper gets true, so HTTP errors are reported and failures show a dialog.
     */
    public void getOrderDetail(final Context context, String orderId, CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).orderDetail(
            user.getUserID(), user.getAccessToken(), orderId,
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        // The message comes from the body's getMessage, not from the HTTP status
                        // line.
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
     * Loads one driver order by its delivery order id and status. The result reaches callBack
     * through getResult().
     */
    public void getDriverOrderDetail(
        final Context context,
        String deliveryOrderId,
        String status,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                        ) {
        User user = LocalPreferences.getUser(context);
        // The status is sent right after the delivery order id. Both are free strings that are not
        // checked here.
        Call<DriverOrderDetailResponse> call = getServices(context).driverOrderDetail(
            user.getUserID(),
            user.getAccessToken(),
            deliveryOrderId,
            status,
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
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
     * orderId is passed before multipleReferenceId in the service call. Both are strings, so
     * swapping them compiles and sends the ids in the wrong slots.
     */
    public void driverPickDelivery(
        final Context context,
        String orderId,
        String multipleReferenceId,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                      ) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderDetailResponse> call = getServices(context).driverAcceptDelivery(
            user.getUserID(),
            user.getAccessToken(),
            orderId,
            multipleReferenceId,
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DriverOrderDetailResponse> call, Response<DriverOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                // The caller gets the DriverOrderDetailResponse.Result of the reply to the
                // pick-up, with HTTP errors reported and failures alerted.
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
     * Same argument order as driverPickDelivery: orderId first, then multipleReferenceId.
     */
    public void driverOutForDelivery(
        final Context context,
        String orderId,
        String multipleReferenceId,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                        ) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderDetailResponse> call
            = getServices(context).driverOutForDelivery(user.getUserID(), user.getAccessToken(), orderId, multipleReferenceId,
                                                        LocalPreferences.getString(context, "language")
                                                                                   );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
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
     * Marks an order delivered. It uses the same argument layout and handling as the pick-up and
     * out-for-delivery calls: orderId, then multipleReferenceId, with every helper set to report
     * and alert.
     */
    public void driverDeliverOrder(
        final Context context,
        String orderId,
        String multipleReferenceId,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                      ) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderDetailResponse> call
            = getServices(context).driverDeliverOrder(user.getUserID(), user.getAccessToken(), orderId, multipleReferenceId,
                                                      LocalPreferences.getString(context, "language")
                                                                                 );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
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
     * The order id, receiver location and addresses are sent to the service as given strings. No
     * check of their content is made here.
     */
    public void userAcceptOrder(
        final Context context,
        String orderId,
        String receiverLat,
        String receiverLng,
        String receiverAddress,
        String defaultAddress,
        CallBack<OrderDetailResponse.Result> callBack
                                   ) {
        User user = LocalPreferences.getUser(context);

        Call<OrderDetailResponse> call = getServices(context).userAcceptOrder(
            user.getUserID(),
            user.getAccessToken(),
            orderId,
            receiverLat,
            receiverLng,
            receiverAddress,
            defaultAddress,
            LocalPreferences.getString(context, "language")
                                                                             );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                // Accepting is reported like the other order actions: a 2xx response with a body,
                // then statusCode 200, then onSuccess with the OrderDetailResponse Result.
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
     * Rejects a delivery by its id. As with accepting, the reply's Result goes to onSuccess;
     * errors are reported, and network or other failures show a dialog.
     */
    public void userRejectOrder(final Context context, String deliveryID, CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).userRejectOrder(
            user.getUserID(), user.getAccessToken(), deliveryID,
            LocalPreferences.getString(context, "language")
                                                                              );

        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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
     * Fetches a page of notifications. onSuccess gets the body's result list itself, not the
     * wrapper response.
     */
    public void userNotification(
        final Context context,
        String limit,
        String offset,
        CallBack<List<NotificationResponse.Result>> callBack
                                ) {
        User user = LocalPreferences.getUser(context);
        // limit and offset sit between the user id and the access token. They are strings and are
        // passed on unchanged.
        Call<NotificationResponse> call = getServices(context).userNotification(
            user.getUserID(), limit, offset,
            user.getAccessToken(),
            LocalPreferences.getString(context, "language")
                                                                               );
        call.enqueue(new RetryCallback<NotificationResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                callBack.onLoadingEnd();
                if (ServiceManager.this.handleResponse(context, response, true, callBack)) {
                    NotificationResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
                        // The list handed over is the one inside the body. Its size depends on the
                        // limit the server applies.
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

    /**
     * Registers a new push token for this device. It sends only the saved device id, the token and
     * the language, and reads no stored user.
     */
    public void sendFcmToken(final Context context, String token, CallBack<Boolean> callBack) {
        Call<BaseResponse> call
            = getServices(context).changeDeviceToken(LocalPreferences.getString(context, "device_unique_id"), token,
                                                     LocalPreferences.getString(context, "language")
                                                                                 );
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                // HTTP failures stay silent because reportError is false, while the body message
                // is logged because logMessage is true. This is the opposite pairing to the other
                // quiet calls here.
                if (ServiceManager.this.handleResponse(context, response, false, callBack)) {
                    BaseResponse res = response.body();
                    if (ServiceManager.this.validateResponse(context, res, true)) {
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
     * Loads the driver dashboard and gives its Result to onSuccess. All helpers run quietly: no
     * dialogs, and no onError for HTTP failures.
     */
    public void getDriverDashboard(final Context context, CallBack<DriverDashboard.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<DriverDashboard> call = getServices(context).driverDashboard(
            user.getUserID(),
            user.getAccessToken(),
            LocalPreferences.getString(context, "language")
                                                                         );
        call.enqueue(new RetryCallback<DriverDashboard>(call, NO_OF_RETRY) {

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
     * Cancels a delivery as its sender. Response errors are reported and logged, but a failed
     * final attempt shows no dialog.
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
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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
                // showAlert false: a network or unknown failure is only logged, and the caller
                // gets onLoadingEnd alone.
                ServiceManager.this.handleException(context, t, false);
            }
        });
        callBack.onLoadingStarted ();
    }

    /**
     * Cancels a delivery as its receiver, with the same reporting split as the sender cancel: loud
     * on response errors, quiet on failures.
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

        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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
     * Cancels a delivery on the driver's side by delivery id. The Result type is
     * OrderDetailResponse.Result, while the order-list cancel below returns
     * DriverOrderDetailResponse.Result.
     */
    public void cancelDriverDelivery(
        final Context context, String deliveryID, CallBack<OrderDetailResponse.Result> callBack
                                    ) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).cancelDriverDelivery(
            user.getUserID(), user.getAccessToken(), deliveryID,
            LocalPreferences.getString(context, "language")
                                                                                  );
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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
     * Cancels a driver delivery inside an order listing, addressed by orderId and
     * multipleReferenceId, and returns the updated driver order Result.
     */
    public void cancelDriverDeliveryOrder(
        final Context context,
        String orderId,
        String multipleReferenceId,
        CallBack<DriverOrderDetailResponse.Result> callBack
                                             ) {
        User user = LocalPreferences.getUser(context);
        // Here orderId comes before multipleReferenceId, as in the pick and delivery actions.
        // Both are strings, so a swap compiles without complaint.
        Call<DriverOrderDetailResponse> call = getServices(context).cancelDriverDeliveryOrder(
            user.getUserID(), user.getAccessToken(), orderId,
            multipleReferenceId, LocalPreferences.getString(context, "language")
                                                                                               );
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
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
     * Sends the sender's rating for the driver of deliveryOrderID. rating is a string, and its
     * range is left to the server.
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
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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



    /** Send review for receiver to driver */
    public void rateReceiverToDriver(Context context, String orderId, String rating, final CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).rateReceiverToDriver(
                user.getUserID(), user.getAccessToken(), orderId, rating, LocalPreferences.getString(context, "language"));
        // Only the final outcome, after RetryCallback's retries with a limit of NO_OF_RETRY,
        // reaches the overrides below. The caller gets at most one result per request.
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                // Response handling reports and logs (true), while the failure path below stays
                // quiet (false). The other rating calls in this group use the same split.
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

    /** Send review for driver to sender  */
    public void rateDriverToSender(Context context, String orderId, String rating, final CallBack<OrderDetailResponse.Result> callBack) {
        // Same shape as the receiver-to-driver rating: user id, token, order id, rating, language.
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).rateDriverToSender(
                user.getUserID(), user.getAccessToken(), orderId, rating, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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
    public void rateDriverToSenderOrder(Context context, String orderId, String multipleReferenceId, String rating, final CallBack<DriverOrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // multipleReferenceId goes between orderId and rating, and the result type is
        // DriverOrderDetailResponse.Result rather than OrderDetailResponse.Result.
        Call<DriverOrderDetailResponse> call = getServices(context).rateDriverToSenderOrder(
                user.getUserID(), user.getAccessToken(), orderId, multipleReferenceId, rating, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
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
        // Rates the receiver from the driver's side. onSuccess gets the OrderDetailResponse
        // Result, unlike the in-order variant below.
        User user = LocalPreferences.getUser(context);
        Call<OrderDetailResponse> call = getServices(context).rateDriverToReceiver(
                user.getUserID(), user.getAccessToken(), orderId, rating, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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
    public void rateDriverToReceiverOrder(Context context, String orderId, String multipleReferenceId, String rating,
                                          final CallBack<DriverOrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // Same argument layout as rateDriverToSenderOrder: multipleReferenceId sits between orderId
        // and rating.
        Call<DriverOrderDetailResponse> call = getServices(context).rateDriverToReceiverOrder(
                user.getUserID(), user.getAccessToken(), orderId, multipleReferenceId, rating, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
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
     * @param context context
     * @param orderId order id
     * @param type    who is reported, "sender" or "receiver"
     * @param comment comment on blocking the receiver
     */
    public void reportBlackList(Context context, String orderId, String type, String comment,
                                final CallBack<OrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // orderId comes before type here, matching the service method's order.
        Call<OrderDetailResponse> call = getServices(context).reportBlackList(
                user.getUserID(), user.getAccessToken(), orderId, type, comment, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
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
     * @param context             context
     * @param orderId             order id
     * @param multipleReferenceId reference id of the order listing
     * @param type                who is reported, "sender" or "receiver"
     * @param comment             comment on blocking the receiver
     */
    public void reportBlackListOrderList(Context context, String orderId, String multipleReferenceId, String type, String comment,
                                         final CallBack<DriverOrderDetailResponse.Result> callBack) {
        User user = LocalPreferences.getUser(context);
        // type sits between multipleReferenceId and comment. Swapping these strings would still
        // compile but send the wrong fields.
        Call<DriverOrderDetailResponse> call = getServices(context).reportBlackListOrderList(
                user.getUserID(), user.getAccessToken(), orderId, multipleReferenceId, type, comment,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverOrderDetailResponse>(call, NO_OF_RETRY) {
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
        // Sends a free-text message from the user. On success callBack gets the body's status flag
        // from getStatus(), not a fixed true.
        User user = LocalPreferences.getUser(context);
        Call<BaseResponse> call = getServices(context).writeToUs(user.getUserID(), user.getAccessToken(),
                message, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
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
     * driver registration
     *
     * @param context      context
     * @param image        driver image
     * @param name         driver name
     * @param emailId      driver email
     * @param mobileNumber driver mobile number
     * @param userAddress  driver address
     * @param idNumber     ID card number
     * @param cardExpiry   ID card expiry date
     * @param dob          driver date of birth
     */
    public void driverRegistration(Context context, File image, String name, String emailId, String mobileNumber,
                                   String userAddress, String idNumber, String cardExpiry, String dob,
                                   final CallBack<BaseResponse> callBack) {
        // Registration needs no stored user, so no id or token is sent. The image, if any, goes as
        // the "userImage" part, the same form name the profile edit uses.
        MultipartBody.Part multipartBody = null;
        if (image != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), image);
            multipartBody = MultipartBody.Part.createFormData("userImage", image.getName(), requestFile);
        }

        // Name, address, mobile, email, ID number, expiry and date of birth each become a
        // text/plain part. A null value throws in RequestBody.create before the call is built.
        RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody userAddressBody = RequestBody.create(MediaType.parse("text/plain"), userAddress);
        RequestBody mobileNumberBody = RequestBody.create(MediaType.parse("text/plain"), mobileNumber);
        RequestBody emailIdBody = RequestBody.create(MediaType.parse("text/plain"), emailId);
        RequestBody language_code = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody idNumberBody = RequestBody.create(MediaType.parse("text/plain"), idNumber);
        RequestBody cardExpiryBody = RequestBody.create(MediaType.parse("text/plain"), cardExpiry);
        RequestBody dobBody = RequestBody.create(MediaType.parse("text/plain"), dob);

        // The service takes email after mobile number, and language last, after date of birth.
        // This differs from the order in which the parts are built above.
        Call<BaseResponse> call = getServices(context).registerDriver(multipartBody, nameBody, userAddressBody, mobileNumberBody,
                emailIdBody, idNumberBody, cardExpiryBody, dobBody, language_code);
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        callBack.onSuccess(data, data.getMessage());
                    } else {
                        callBack.onError(data.getStatusCode(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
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
        // Uploads a log text for the stored user. HTTP and body errors reach onError; a failed
        // final attempt is only logged.
        User user = LocalPreferences.getUser(context);
        Call<BaseResponse> call = getServices(context).sendLog(user.getUserID(), user.getAccessToken(),
                log, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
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
     * get address from lat/lng
     *
     * @param context   context
     * @param latitude  latitude
     * @param longitude longitude
     */
    public void getAddress(Context context, String latitude, String longitude, final CallBack<String> callBack) {
        User user = LocalPreferences.getUser(context);
        // Asks the server to turn latitude and longitude into an address, passing them after the
        // id and token.
        Call<AddressResponse> call = getServices(context).getAddress(user.getUserID(), user.getAccessToken(),
                latitude, longitude, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AddressResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AddressResponse> call, Response<AddressResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    AddressResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // onSuccess gets only the address string, read straight from the body's
                        // result field, not the whole response.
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
        // Marks an order seen. The order id goes between the user id and the token, and no
        // language is sent.
        Call<BaseResponse> call = getServices(context).makeOrderSeen(user.getUserID(), orderId, user.getAccessToken());
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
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
        // Asks whether version needs an update. It sends only "android" and version, so it reads
        // no stored user.
        Call<VersionUpdateResponse> call = getServices(context).versionUpdate("android", version);
        call.enqueue(new RetryCallback<VersionUpdateResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<VersionUpdateResponse> call, Response<VersionUpdateResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // onSuccess gets result.isUpdated from the typed body. The message comes
                        // from the BaseResponse view of the same object.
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
                // Besides the logging in handleException, the caller also gets onError with code 0
                // and the throwable's message. Unlike most CallBack methods, it is told about the
                // failure.
                callBack.onError(0, t.getMessage());
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * driver order history
     *
     * @param context context
     * @param limit   page size
     * @param offset  number of items already loaded
     */
    public void getDriverHistoryListing(Context context, String limit, String offset, final CallBack<DriverHistoryResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // limit and offset are passed through unchanged, between the user ID and the token.
        Call<DriverHistoryResponse> call = getServices(context).driverHistory(user.getUserID(), limit, offset,
                user.getAccessToken(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverHistoryResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DriverHistoryResponse> call, Response<DriverHistoryResponse> response) {
                callBack.onLoadingEnd();
                // Quiet helpers: HTTP failures are not reported, while a body statusCode other
                // than 200 still reaches onError.
                if (handleResponse(context, response, false, callBack)) {
                    DriverHistoryResponse data = response.body();
                    if (validateResponse(context, data, false)) {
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
     * @param context     context
     * @param orderId     order id
     * @param description reason for the report
     */
    public void reportBlackListToReceiver(Context context, String orderId, String description,
                                          final CallBack<OrderDetailResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // The blacklist reason goes as description after the order id.
        Call<OrderDetailResponse> call = getServices(context).reportReceiverBlacklist(
                user.getUserID(), user.getAccessToken(), orderId, description,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderDetailResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<OrderDetailResponse> call, Response<OrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    OrderDetailResponse data = response.body();
                    if (validateResponse(context, data, true)) {
                        // Unlike the other report calls, onSuccess receives the whole
                        // OrderDetailResponse rather than its Result.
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


    /**
     * *************** Functions used for shop module ********************
     */

    /**
     * @param context
     * @param name
     * @param mobileNumber
     * @param lat
     * @param lng
     * @param address
     * @param buildingNum
     * @param zone
     * @param street
     * @param imagePath not sent
     * @param callBack
     */
    public void sellerRegistration(final Context context, String name, String mobileNumber, String lat,
                                   String lng, String address, String buildingNum, String zone,
                                   String street, String imagePath,
                                   final CallBack<VerifyOtpResponse> callBack) {
        // Seller registration sends no user id or token. Instead it sends the saved device id, the
        // fixed type "android", the push token and an empty email, along with the owner's name,
        // phone and location fields. imagePath is not used in the request.
        String deviceID = LocalPreferences.getString(context, "device_unique_id");
        String deviceType = "android";
        String deviceToken = LocalPreferences.getString(context, "fcm_token");
        // The email is always sent as an empty string; no parameter feeds it.
        String emailId = "";
        String language = LocalPreferences.getString(context, "language");
        Call<VerifyOtpResponse> call = getServices(context).sellerRegistration(name, mobileNumber, lat, lng, address, buildingNum, zone,
                street, deviceID, deviceType, deviceToken, emailId, language);

        // The outcome reaches this class only through onFinalResponse or onFinalFailure.
        // NO_OF_RETRY is the limit handed to RetryCallback.
        call.enqueue(new RetryCallback<VerifyOtpResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<VerifyOtpResponse> call, Response<VerifyOtpResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    VerifyOtpResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        VerifyOtpResponse.Result result = responseBody.getResult();
                        // The result becomes the stored user just as in OTP login, including the
                        // three empty strings after the about text. Unlike login, no cart sync
                        // follows, and onSuccess gets the full response instead of true.
                        User userData = new User(result.getUserId(), result.getUserName(), result.getEmailId(),
                                result.getMobileNumber(), result.getUserImagePath(), result.getUserAddress(), result.getAccessToken(),
                                result.getUserType(), result.getUserAbout(), "", "", "",
                                result.getLat(), result.getLng(), result.getBuildingNum(), result.getZone(), result.getStreet(), result.getCompanyName(), result.getCompanyId());
                        LocalPreferences.saveUser(context, userData);
                        LocalPreferences.setBoolean(context, "app_user_login", true);
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<VerifyOtpResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // showAlert is false, so a failed registration attempt reaches the caller only as
                // onLoadingEnd.
                handleException(context, t, false);
            }
        });

        callBack.onLoadingStarted();
    }

    public void sellerCreateShop(final Context context, String lat, String lng, String shopName,
                                 String shopDescription, String productCategories, String address, String buildingNum, String zone,
                                 String street, String bankName, String accountNumber,
                                 String referenceNumber, String licenceNum, String images, String nameOnAccount, final CallBack<BaseResponse> callBack) {
        // The stored user supplies id and token. Language is read separately, like the other
        // seller calls.
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Arguments follow the service call's order, not this method's. nameOnAccount goes between
        // street and bankName. All of them are Strings, so a shift would compile and silently
        // send the account name in the wrong field.
        Call<BaseResponse> call = getServices(context).sellerCreateShop(userId, accessToken, lat, lng, shopName,
                shopDescription, productCategories, address, buildingNum, zone, street, nameOnAccount,
                bankName, accountNumber, referenceNumber, licenceNum, images, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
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
     * Edit an existing shop details
     *
     * @param context
     * @param shopId
     * @param lat
     * @param lng
     * @param shopName
     * @param shopDescription
     * @param productCategories
     * @param address
     * @param buildingNum
     * @param zone
     * @param street
     * @param qid
     * @param visaId
     * @param bankName
     * @param accountNumber
     * @param referenceNumber
     * @param nameOnAccount
     * @param callBack
     */
    public void sellerEditShop(final Context context, String shopId, String lat, String lng, String shopName,
                               String shopDescription, String productCategories, String address, String buildingNum, String zone,
                               String street, String qid, String visaId,
                               String bankName, String accountNumber, String referenceNumber, String licenceNum, String images, String nameOnAccount, final CallBack<BaseResponse> callBack) {
        // Edits an existing shop. qid and visaId are sent only on edit; creation has no such
        // fields.
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Same rule as in shop creation. Here nameOnAccount goes after visaId and before
        // bankName, and licenceNum and images come just before language.
        Call<BaseResponse> call = getServices(context).sellerEditShop(userId, accessToken, shopId, lat, lng, shopName,
                shopDescription, productCategories, address, buildingNum, zone, street, qid, visaId,
                nameOnAccount, bankName, accountNumber, referenceNumber, licenceNum, images, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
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

    public void sellerAddProduct(final Context context, String shopId, String productName, String productNameAr,
                                 String productDescription, String productDescriptionAr, String productQuantity, String productPrice,
                                 String productReferenceNum, String category, String status, String images, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Goes through appServices2. Names and descriptions come in plain and Ar forms, and
        // quantity, price and reference number are strings sent without checks.
        Call<BaseResponse> call = getServicesVersion2(context).sellerAddProduct(userId, accessToken, shopId, productName, productNameAr,
                productDescription, productDescriptionAr, productQuantity, productPrice, productReferenceNum, category, status,
                images, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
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
     * Edits an existing product and also sends sellerPrice. Like adding, it uses
     * getServicesVersion2.
     */
    public void sellerEditProduct(final Context context, String shopId, String productId, String productName, String productNameAr,
                                  String productDescription, String productDescriptionAr, String productQuantity, String productPrice,
                                  String productReferenceNum, String category, String status, String images,
                                  String sellerPrice, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Argument order matches the service call: images, then sellerPrice, then
        // language.
        Call<BaseResponse> call = getServicesVersion2(context).sellerEditProduct(userId, accessToken, shopId, productId, productName, productNameAr,
                productDescription, productDescriptionAr, productQuantity, productPrice, productReferenceNum, category, status,
                images, sellerPrice, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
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
     * Delete a product
     *
     * @param context
     * @param productId
     * @param callBack
     */
    public void sellerDeleteProduct(final Context context, String productId, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Deletes productId for the stored user. No shop id is sent.
        Call<BaseResponse> call = getServices(context).sellerDeleteProduct(userId, accessToken, productId, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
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
     * @param context
     * @param productId
     * @param status
     * @param callBack
     */
    public void sellerChangeProductStatus(final Context context, String productId, String status, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // status is forwarded as given; its accepted values are set by the server.
        Call<BaseResponse> call = getServices(context).sellerChangeProductStatus(userId, accessToken, productId, status, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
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
     * Method to get seller products listing
     *
     * @param shopId
     * @param limit
     * @param offset
     * @param search
     * @param callBack
     */
    public void sellerProductListing(final Context context, String shopId, String limit,
                                     String offset, String search, final CallBack<SellerProductsResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        // The sort comes from the SELLER_PRODUCTS_SORT preference, not from a parameter, so it
        // must be saved before calling. It sits between offset and search in the service call.
        String sortFlag = LocalPreferences.getString(context, "SELLER_PRODUCTS_SORT");
        String language = LocalPreferences.getString(context, "language");

        Call<SellerProductsResponse> call = getServices(context).sellerProductListing(userId, accessToken, shopId, limit, offset, sortFlag, search, language);

        call.enqueue(new RetryCallback<SellerProductsResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<SellerProductsResponse> call, Response<SellerProductsResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    SellerProductsResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<SellerProductsResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });

        callBack.onLoadingStarted();
    }

    /**
     * Method to get seller product detail
     *
     * @param productId
     * @param callBack
     */
    public void sellerProductDetail(final Context context, String productId, final CallBack<SellerProductDetail> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Fetches one product's detail for the seller, and onSuccess gets the whole
        // SellerProductDetail body.
        Call<SellerProductDetail> call = getServices(context).sellerProductDetail(userId, accessToken, productId, language);

        call.enqueue(new RetryCallback<SellerProductDetail>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<SellerProductDetail> call, Response<SellerProductDetail> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    SellerProductDetail responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<SellerProductDetail> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, false);
            }
        });

        callBack.onLoadingStarted();
    }

    public void getShopCategories(final Context context, final boolean flagForCat, final CallBack<ShopCategories> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String shopId = "";
        // flagForCat true sends an empty shop id; false sends the saved SHOP_ID. Example:
        // flagForCat false with SHOP_ID saved as "42" sends "42".
        if (!flagForCat) {
            shopId = LocalPreferences.getString(context, "SHOP_ID");
        }
        String language = LocalPreferences.getString(context, "language");

        Call<ShopCategories> call = getServices(context).getShopCategories(userId, accessToken, shopId, language);

        call.enqueue(new RetryCallback<ShopCategories>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<ShopCategories> call, Response<ShopCategories> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    ShopCategories responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ShopCategories> call, Throwable t) {
                callBack.onLoadingEnd();
                // Failures here show a dialog because showAlert is true, unlike most seller calls
                // above.
                handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Method to get seller dashboard data
     */
    public void sellerDashboard(final Context context, final CallBack<SellerDashboard> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Only the user id, token and language are sent; the server finds the seller's data from
        // them.
        Call<SellerDashboard> call = getServices(context).sellerDashboard(userId, accessToken, language);

        call.enqueue(new RetryCallback<SellerDashboard>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<SellerDashboard> call, Response<SellerDashboard> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    SellerDashboard responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<SellerDashboard> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Method to get seller shop details
     *
     * @param context  The activity context
     * @param shopId   The shop id of shop to be fetched
     * @param callBack To receive response callback
     */
    public void sellerShopDetails(final Context context, String shopId, final CallBack<SellerShopResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // The shop id comes from the caller here, while the seller order calls read it from the
        // SHOP_ID preference.
        Call<SellerShopResponse> call = getServices(context).sellerGetShop(userId, accessToken, shopId, language);

        call.enqueue(new RetryCallback<SellerShopResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<SellerShopResponse> call, Response<SellerShopResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    SellerShopResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<SellerShopResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted();
    }

    public void sellerDeleteImage(final Context context, String imageId, boolean isForShop, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        // The image type is "shop" unless isForShop is false, in which case it is "product".
        String type = "shop";
        if (!isForShop) {
            type = "product";
        }
        String language = LocalPreferences.getString(context, "language");

        Call<BaseResponse> call = getServices(context).deleteImage(userId, accessToken, imageId, type, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(context, t, true);
            }
        });
        callBack.onLoadingStarted();
    }

    /*********************************************** Shop home screen *****************************************/

    /**
     * Method to get the user Home screen data
     *
     * @param callBack
     */
    public void getUserHomeScreen(final Context context, String offset, String limit, final CallBack2<ShopHomeResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userID = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // The first of the CallBack2 methods. Here every HTTP or body error other than a body 401
        // or 403 reaches onError, and failures go to networkConnectivityNotFound or
        // fallingInUnknownException instead of a dialog. Offset goes before limit.
        Call<ShopHomeResponse> call = getServices(context).shopHome(userID, accessToken, offset, limit, language);
        call.enqueue(new RetryCallback<ShopHomeResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<ShopHomeResponse> call, Response<ShopHomeResponse> response) {
                callBack.onLoadingEnd();
                // && stops early, so handleBaseResponse only sees a non-null body. onSuccess gets
                // response.message(), the HTTP reason phrase, not the body message; the body's own
                // message stays inside the response object.
                if (handleResponse(response, callBack)
                        && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<ShopHomeResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // No dialog in this form; the CallBack2 decides what to show for each kind of
                // failure.
                handleException(t, callBack);
            }
        });


        callBack.onLoadingStarted();
    }

    public void getUserHomeScreenNew(final Context context, String offset, String limit, final CallBack2<ShopHomeResponseNew> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userID = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String ipAddress = "";
        if (context != null) {
            WifiManager ws = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ipAddress = Formatter.formatIpAddress(ws.getConnectionInfo().getIpAddress());
        }
        String language = LocalPreferences.getString(context, "language");
        // The IP address is the last argument, after the language.
        Call<ShopHomeResponseNew> call = getServices(context).shopHomeNew(userID, accessToken, offset, limit, language, ipAddress);

        call.enqueue(new RetryCallback<ShopHomeResponseNew>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<ShopHomeResponseNew> call, Response<ShopHomeResponseNew> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)
                        && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<ShopHomeResponseNew> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });


        callBack.onLoadingStarted();
    }


	public void homeBanner(final Context context, final CallBack2<HomeBannerResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// Loads the home banners with only id, token and language; the body goes to onSuccess
		// unchanged.
		Call<HomeBannerResponse> call = getServices(context).homeShopBanner(user.getUserID(), user.getAccessToken(), lang);

		// NO_OF_RETRY is handed to RetryCallback together with the call. The outcome reaches
		// onFinalResponse or onFinalFailure, never the plain Callback methods.
		call.enqueue(new RetryCallback<HomeBannerResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<HomeBannerResponse> call, Response<HomeBannerResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<HomeBannerResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}

	public void userHomeCategories(final Context context, final CallBack2<HomeCategoryResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<HomeCategoryResponse> call = getServices(context).userShopCategory(user.getUserID(), user.getAccessToken(), lang);

		call.enqueue(new RetryCallback<HomeCategoryResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<HomeCategoryResponse> call, Response<HomeCategoryResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
						// Categories are stored through CategoryManager only after onSuccess
						// returns. If the caller's onSuccess throws, the save is skipped.
						CategoryManager.INSTANCE.saveCategories(context, response.body());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<HomeCategoryResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}

	public void userGetAllProducts(final Context context, String categoryId, String subCategoryId,
								   String brand, String searchMinPrice, String searchMaxPrice,
								   String searchKeyword, String page,
								   final CallBack2<AllProductResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// Lists products through appServices2 with category, sub-category, brand, price range and
		// keyword filters and a page number, all strings. The USER_PRODUCTS_LIST_SORT preference
		// goes after the keyword and before the page.
		Call<AllProductResponse> call = getServicesVersion2(context).userViewAllProducts
				(user.getUserID(), user.getAccessToken(), categoryId, subCategoryId, brand,
						searchMinPrice, searchMaxPrice, searchKeyword,
						LocalPreferences.getString(context, "USER_PRODUCTS_LIST_SORT"),
						page, lang);

		call.enqueue(new RetryCallback<AllProductResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<AllProductResponse> call, Response<AllProductResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<AllProductResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}

	public void userGetProductDetails(final Context context, String productId, final CallBack2<ProductDetailResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		// Assigned once in either branch below: the Wi-Fi address when a context exists, ""
		// otherwise.
		final String ipAddress;
		String lang = LocalPreferences.getString(context, "language");
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
		} else {
			ipAddress = "";
		}

		// The product id comes after the token, and the IP address goes last, after the language.
		Call<ProductDetailResponse> call = getServices(context).getProductDetails(user.getUserID(), user.getAccessToken(),
				productId, lang, ipAddress);
		call.enqueue(new RetryCallback<ProductDetailResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<ProductDetailResponse> call, Response<ProductDetailResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<ProductDetailResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});
		callBack.onLoadingStarted();
	}

	public void userSubmitReview(final Context context, String productId, String orderId,
								 String rating, String reviewMessage, final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// productId goes before orderId here, while the product rating call further down sends
		// orderId first. Both are strings, so a swap compiles.
		Call<BaseResponse> call =
				getServices(context).reviewOrder(user.getUserID(), user.getAccessToken(), productId,
						orderId, rating, reviewMessage, lang);
		call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});
		callBack.onLoadingStarted();
	}


	/**
	 * offset and limit are passed as strings exactly as given. Paging rules are left to the
	 * server.
	 */
	public void getAllDAddresses(final Context context, String offset,
								 String limit,
								 final CallBack2<DAddressResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// offset comes before limit in the service call, as in the wish-list listing.
		Call<DAddressResponse> call = getServices(context).getAllDeliveryAddress(user.getUserID(), user.getAccessToken(),
				offset, limit, lang);

		call.enqueue(new RetryCallback<DAddressResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<DAddressResponse> call, Response<DAddressResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
						// After onSuccess, the first address with isDefault "1" is saved as the
						// local default and the scan stops. Example: isDefault values "0", "1",
						// "1" save the second address. If none is "1", nothing is saved and any
						// earlier default stays. A null list or null isDefault throws, which the
						// catch only logs.
						try {
							for (DAddress dAddress : response.body().result) {
								if (dAddress.isDefault.equals("1")) {
									DefaultDAddressManager.INSTANCE.saveDefaultAddress(context, dAddress);
									break;
								}
							}
						} catch (Exception e) {
							AppLogger.e(TAG, "error", e);
						}

					}
				}
			}

			@Override
			public void onFinalFailure(Call<DAddressResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}



	public void getSubCategoryProducts(final Context context, String categoryId, String offset, String limit,
									   final CallBack2<SubCategoryResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// Lists products under the sub-categories of categoryId, paged by offset and then limit,
		// both as strings.
		Call<SubCategoryResponse> call = getServices(context).getSubCategoriesProducts(user.getUserID(),
																					user.getAccessToken(), categoryId, offset, limit, lang);

		call.enqueue(new RetryCallback<SubCategoryResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<SubCategoryResponse> call, Response<SubCategoryResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<SubCategoryResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();

	}

	public void addDAddresses(final Context context, String lat,
												 String lng,
												 String address,
												 String buildingNum,
												 String street,
												 String zone,
												 String isDefault,
												 String phoneNum,
												 String name,
												 String firstName,
												 String lastName,
												 String emailId,
												 String pincode,
												 String city, final CallBack2<AddAddressResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		// Adds a delivery address. All fourteen fields are strings passed straight through in
		// parameter order, and isDefault is sent as given.
		Call<AddAddressResponse> call = getServices(context).addDAddress(user.getUserID(),
				user.getAccessToken(),
				lat,
				lng,
				address,
				buildingNum,
				street,
				zone,
				isDefault,
				phoneNum,
				name,
				firstName,
				lastName,
				emailId,
				pincode,
				city,
				lang);
		call.enqueue(new RetryCallback<AddAddressResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<AddAddressResponse> call, Response<AddAddressResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						// The local default address is not updated here, even when isDefault is
						// "1".
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<AddAddressResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();

	}

	public void getDeliveryAddress(final Context context, String buildingNum,
								   String street,
								   final String zone,
								   final CallBack2<DeliveryAddressResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		Call<DeliveryAddressResponse> call = getServices(context).getDeliveryAddress(user.getUserID(),
				user.getAccessToken(),
				buildingNum,
				street,
				zone,
				lang);
		// A plain Retrofit Callback, so there is one attempt with no retry, through the standard
		// onResponse and onFailure hooks.
		call.enqueue(new Callback<DeliveryAddressResponse>() {
			@Override
			public void onResponse(Call<DeliveryAddressResponse> call, Response<DeliveryAddressResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				} else {
					callBack.onError(response.code(), response.message());
				}
			}

			@Override
			public void onFailure(Call<DeliveryAddressResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();

	}

	public void verifyDeliveryAddress(final Context context, String latitude,
									  String longitude,
									  final CallBack2<BaseResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		// Checks whether a point can be delivered to. The language goes before latitude and
		// longitude in this service call.
		Call<BaseResponse> call = getServices(context).verifyDeliveryLatLng(user.getUserID(),
				user.getAccessToken(),
				lang,
				latitude,
				longitude);
		// One attempt only, with no retry: plain Callback hooks instead of RetryCallback.
		call.enqueue(new Callback<BaseResponse>() {
			@Override
			public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFailure(Call<BaseResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();

	}

	public void getDeliveryLatLng(final Context context,
								  final CallBack2<LatLngListResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		Call<LatLngListResponse> call = getServices(context).getDeliveryLatLng(user.getUserID(),
				user.getAccessToken(),
				lang);
		// Fetches a list of points in a single attempt without retry, through a plain Callback.
		call.enqueue(new Callback<LatLngListResponse>() {
			@Override
			public void onResponse(Call<LatLngListResponse> call, Response<LatLngListResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				} else {
					callBack.onError(response.code(), response.message());
				}
			}

			@Override
			public void onFailure(Call<LatLngListResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();

	}

	public void editDAddresses(final Context context,
							   String addressId,
							   String lat,
							   String lng,
							   String address,
							   String buildingNum,
							   String street,
							   String zone,
							   String isDefault,
							   String phoneNum,
							   String name,
							   String firstName,
							   String lastName,
							   String emailId,
							   String pincode,
							   String city,
				final CallBack2<AddAddressResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		// Same field order as addDAddresses, with addressId first.
		Call<AddAddressResponse> call = getServices(context).editDAddress(user.getUserID(), user.getAccessToken(),
				addressId,
				lat,
				lng,
				address,
				buildingNum,
				street,
				zone,
				isDefault,
				phoneNum,
				name,
				firstName,
				lastName,
				emailId,
				pincode,
				city, lang);
		call.enqueue(new RetryCallback<AddAddressResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<AddAddressResponse> call, Response<AddAddressResponse> response) {
				callBack.onLoadingEnd();
				// The local default address is not touched here. In this class only
				// getAllDAddresses and deleteDAddresses change it.
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<AddAddressResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}

	public void setDefaultDAddresses(final Context context, String addressId,
									 final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// Makes addressId the default on the server. The locally saved default is left as it was.
		Call<BaseResponse> call = getServices(context).setDefDAddress(user.getUserID(), user.getAccessToken(),
				addressId, lang);
		call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
					}
				}
			}

			@Override
			public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}


	public void deleteDAddresses(final Context context, String addressId,
								 final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<BaseResponse> call = getServices(context).deleteDAddress(user.getUserID(),
				user.getAccessToken(), addressId, lang);
		call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();

				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());

						// After a successful delete, the local default is cleared only when its id
						// equals addressId and its isDefault is "1". Example: deleting "7" while
						// the saved default has id "7" and isDefault "1" clears it; with isDefault
						// "0" it stays. addressId must be non-null for the equals call.
						DAddress dAddress = (DAddress) DefaultDAddressManager.INSTANCE.getDefaultAddress(context, DAddress.class);
						if (dAddress != null ) {
							// the deleted address was the saved default one
							if(addressId.equals(dAddress.addressId) && "1".equals(dAddress.isDefault)) {
								DefaultDAddressManager.INSTANCE.clearDefaultAddress(context);
							}
						}
					}
				}
			}

			@Override
			public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}

	/**
	 * offset and limit are forwarded unchanged. The paging semantics belong to the server.
	 */
	public void getUserWishList(final Context context, String offset,
									String limit,
									final CallBack2<WishListResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<WishListResponse> call = getServices(context).getUserWishList(user.getUserID(), user.getAccessToken(), offset,
				limit, lang);

		call.enqueue(new RetryCallback<WishListResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<WishListResponse> call, Response<WishListResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
						// After onSuccess, the product ids of this page go into the local wish
						// list in one call, through a list sized to the page. A null result
						// throws, and the catch only logs it.
						try {
							ArrayList<String> itemIds = new ArrayList<>(response.body().result.size());
							for (WishListItem wishListItem : response.body().result) {
								itemIds.add(wishListItem.productId);
							}
							LocalPreferences.addToWishList(context, itemIds);
						} catch (Exception e) {
							AppLogger.e(TAG, "Error", e);
						}

					}
				}
			}

			@Override
			public void onFinalFailure(Call<WishListResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}

	public void removeFromUserWishListItem(final Context context, String productId,
										 String shopId,
										 final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<BaseResponse> call = getServices(context).removeFromUserWishList(user.getUserID(),
				user.getAccessToken(), productId, shopId, lang);

		call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						// removeFromWishSet runs inside the log message, so the local entry is
						// removed before onSuccess, and the log shows that first call's return
						// value. The call after onSuccess runs it again.
						AppLogger.i(TAG, "Removed from local : " + LocalPreferences.removeFromWishSet(context, productId));
						callBack.onSuccess(response.body(), response.message());
						LocalPreferences.removeFromWishSet(context, productId);
					}
				}
			}

			@Override
			public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}

	public void moveToWishList(final Context context, String productId,
										 String shopId,
										 final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// Moves productId of shopId to the wish list on the server through moveToUserWishList.
		Call<BaseResponse> call = getServices(context).moveToUserWishList(user.getUserID(),
				user.getAccessToken(), productId, shopId, lang);
		call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						// On success the local wish set drops productId, in the same two-step way
						// as removeFromUserWishListItem.
						AppLogger.i(TAG, "Removed from local : " + LocalPreferences.removeFromWishSet(context, productId));
						callBack.onSuccess(response.body(), response.message());
						LocalPreferences.removeFromWishSet(context, productId);
					}
				}
			}

			@Override
			public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
				callBack.onLoadingEnd();
				handleException(t, callBack);
			}
		});

		callBack.onLoadingStarted();
	}



    public void getProductOfCategory(final Context context, String categoryId, String offset, String limit,
                                     String search, String productType, String shopId, String minPrice,
                                     String maxPrice,
                                     final CallBack2<CategoryProductResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Debug log of the category id, written for each request.
        Log.d(TAG, "ProductOfCategory:categoryId: " + categoryId);
        // Arguments are positional. Here search is followed by the sort preference, then shopId,
        // then productType. That differs from this method's own parameter order, so change the
        // order only together with the userCategoryProducts declaration.
        Call<CategoryProductResponse> call = getServices(context).userCategoryProducts(user.getUserID(), user.getAccessToken(), categoryId,
                offset,
                limit, search, LocalPreferences.getString(context, "USER_PRODUCTS_LIST_SORT"), shopId,
                productType,
                LocalPreferences.getString(context, "language"),
                minPrice,
                maxPrice);
        call.enqueue(new RetryCallback<CategoryProductResponse>(call, NO_OF_RETRY) {

            @Override
            public void onFinalResponse(Call<CategoryProductResponse> call, Response<CategoryProductResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CategoryProductResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }

        });
        callBack.onLoadingStarted();
    }

    public void getShopProducts(final Context context, String shopId, String offset, String limit, String search, final CallBack2<AllProductResponse> callBack) {

        final User user = LocalPreferences.getUser(context);

        // Lists one shop's products, paged by offset then limit, with a search string and then the
        // USER_PRODUCTS_LIST_SORT preference.
        Call<AllProductResponse> call = getServices(context).userShopProducts(user.getUserID(), user.getAccessToken(),
                shopId,
                offset,
                limit,
                search,
                LocalPreferences.getString(context, "USER_PRODUCTS_LIST_SORT"),
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AllProductResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AllProductResponse> call, Response<AllProductResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<AllProductResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }

        });
        callBack.onLoadingStarted();
    }

    public void getAllShops(final Context context, String offset, String limit, String productType, String search, final CallBack2<AllShopsResponse> callBack) {

        final User user = LocalPreferences.getUser(context);
        String ip;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        }else{
            ip = "";
        }
        // Lists shops through appServices2 with offset, limit, product type and search. The Wi-Fi
        // IP goes before the language.
        Call<AllShopsResponse> call = getServicesVersion2(context).userAllShops(user.getUserID(), user.getAccessToken(),
                offset,
                limit,
                productType,
                search,
                ip,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AllShopsResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AllShopsResponse> call, Response<AllShopsResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<AllShopsResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }

        });
        callBack.onLoadingStarted();
    }

    public void getProductReviewsAndRatings(final Context context, String productId, final CallBack2<ProductCommentResponse> callBack) {
        // Sends only productId, with no user, token or language, through appServices2.
        Call<ProductCommentResponse> call = getServicesVersion2(context).getProductReviewsAndRatings(productId);
        call.enqueue(new RetryCallback<ProductCommentResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ProductCommentResponse> call, Response<ProductCommentResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ProductCommentResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void getUserCart(final Context context,
                            final boolean isOnAppLogin,
                            final CallBack2<CartResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Fetches the server cart through appServices2. Every caller gets the body through
        // onSuccess.
        Call<CartResponse> call = getServicesVersion2(context).userGetCart(user.getUserID(), user.getAccessToken(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<CartResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CartResponse> call, Response<CartResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                        CartResponse temp = response.body();
                        // Only the login sync, with isOnAppLogin true, touches the local cart;
                        // onSuccess has already run by then.
                        if (isOnAppLogin) {
                            // Replace the local cart with the server's cart items
                            LocalPreferences.removeAllFromCartItem(context);
                            // Walks every item of every header. isPartOfCart is checked even
                            // though the cart was just cleared, so only a repeat within this
                            // server list is skipped. Example: items X, Y, X give a local cart of
                            // X and Y, provided isPartOfCart treats both X entries as equal.
                            for (CartHeader header : temp.result) {
                                for (CartItem i : header.getCartItems()) {
                                    if (!LocalPreferences.isPartOfCart(context, i)) {
                                        LocalPreferences.addToCart(context, i);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CartResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }

        });
        callBack.onLoadingStarted();
    }

    public void userAddToCart(final Context context,
                              String productId,
                              String quantity,
                              String shopId,
                              final CallBack2<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // quantity and shopId are passed through as given; the quantity stays a string and is not
        // checked here.
        Call<BaseResponse> call = getServices(context).userAddToCart(user.getUserID(), user.getAccessToken(), productId, quantity, shopId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    // The local cart is not updated here; only the server is told.
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }

        });
        callBack.onLoadingStarted();
    }

    public void userRemoveFromCart(final Context context,
                                   String productId,
                                   String shop_id,
                                   final CallBack2<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<BaseResponse> call = getServices(context).userRemoveToCart(user.getUserID(), user.getAccessToken(), productId, shop_id, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        // Removes productId of shop_id from the server cart. The local cart is
                        // left as it was, and only the id is logged.
                        AppLogger.i(TAG, "Removed : " + productId);
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }

        });
        callBack.onLoadingStarted();
    }

    public void userAddToWishList(final Context context,
                                   String productId,
                                  String shopId,
                                   final CallBack2<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<BaseResponse> call = getServices(context).addToUserWishList(user.getUserID(), user.getAccessToken(), productId,shopId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                        // The local wish list changes only after the server accepted the item, and
                        // after onSuccess has run. Only productId is stored locally; shopId is
                        // not.
                        LocalPreferences.addToWishList(context, productId);
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }

        });
        callBack.onLoadingStarted();
    }

    public void userValidateProducts(final Context context,
                                     JSONArray products_ids,
                                     final CallBack2<ValidateProductsResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Sends a JSONArray of product entries to check quantities. The array goes to the service
        // as the object given.
        Call<ValidateProductsResponse> call = getServices(context).userValidateQuantity(user.getUserID(), user.getAccessToken(), products_ids,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<ValidateProductsResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ValidateProductsResponse> call, Response<ValidateProductsResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ValidateProductsResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }
    /**
     * Places an order with a product JSONArray, a delivery address id, a card id, billing name,
     * email and address fields, and cardOfType.
     */
    public void userCheckout(final Context context,
                             JSONArray products,
                             String deliveryAddressId,
                             String cardId,
                             String billFirstName,
                             String billLastName,
                             String billEmail,
                             String billStreet1,
                             String billStreet2,
                             String billCity,
                             String billState,
                             String billPostalCode,
                             String cardOfType,
                             final CallBack2<CheckoutResponse> callBack){
        final User user = LocalPreferences.getUser(context);
        // Every checkout value is passed through as a string without checks; products goes as
        // the JSONArray given. Local cart state is not changed here on success.
        Call<CheckoutResponse> call = getServices(context).userCheckout(user.getUserID(), user.getAccessToken(),
                products,
                deliveryAddressId,
                cardId,
                billFirstName,
                billLastName,
                billEmail,
                billStreet1,
                billStreet2,
                billCity,
                billState,
                billPostalCode,
                cardOfType,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<CheckoutResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CheckoutResponse> call, Response<CheckoutResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CheckoutResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void userOrderDetails(final Context context,
                                 String OrderId,
                            final CallBack2<UOrderDetailResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Loads one shop order's detail for the user; the order id goes between the token and the
        // language.
        Call<UOrderDetailResponse> call = getServices(context).userOrderDetails(user.getUserID(), user.getAccessToken(),
                OrderId,                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<UOrderDetailResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<UOrderDetailResponse> call, Response<UOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<UOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }
    public void userOrderState(final Context context,
                                 String OrderId,
                                 final CallBack2<OrderStateResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Fetches the state of one order, built the same way as the order detail call.
        Call<OrderStateResponse> call = getServices(context).userOrderState(user.getUserID(), user.getAccessToken(),
                OrderId,                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderStateResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<OrderStateResponse> call, Response<OrderStateResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OrderStateResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void userOrderListing(final Context context,
                             String offset,
                             String limit,
                             String search,
                             final CallBack2<MyOrderResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Lists the user's shop orders. The USER_ORDER_SORT preference goes between limit and
        // search.
        Call<MyOrderResponse> call = getServices(context).userOrderListing(user.getUserID(), user.getAccessToken(),
                offset,
                limit,
                LocalPreferences.getString(context, "USER_ORDER_SORT"),
                search,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<MyOrderResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<MyOrderResponse> call, Response<MyOrderResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<MyOrderResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void searchProducts(final Context context,
                               String search,
                               String offset,
                               String limit,
                               String categoryId,
                               String shopId,
                               String minPrice,
                               String maxPrice,
                               final CallBack2<SearchResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        String ip;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } else{
            ip = "";
        }
        // Searches with text, paging, category, shop and price bounds. The USER_PRODUCTS_LIST_SORT
        // preference, the language and the Wi-Fi IP follow, in that order.
        Call<SearchResponse> call = getServices(context).searchProduct(user.getUserID(), user.getAccessToken(),
                search,
                offset,
                limit,
                categoryId,
                shopId,
                minPrice,
                maxPrice,
                LocalPreferences.getString(context, "USER_PRODUCTS_LIST_SORT"),
                LocalPreferences.getString(context, "language"),
                ip);
        call.enqueue(new RetryCallback<SearchResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<SearchResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }


    public void offerDetails(final Context context, String offerId, String offset, String limit,
                             final CallBack2<OfferResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Loads offerId with offset and limit as strings after it.
        Call<OfferResponse> call = getServices(context).offerDetails(user.getUserID(),
                user.getAccessToken(),
                offerId,
                offset,
                limit,
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<OfferResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<OfferResponse> call, Response<OfferResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<OfferResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyDashboard(final Context context, final CallBack2<DashboardResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Company calls send the stored user's company id after the token, so this data is scoped
        // to that company.
        Call<DashboardResponse> call = getServices(context).companyDashboard(user.getUserID(),
                user.getAccessToken(),
                user.getCompanyId(),
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<DashboardResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<DashboardResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyDetails(final Context context, final CallBack2<CompanyDetResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Fetches the company record for the stored company id; the whole CompanyDetResponse goes
        // to onSuccess.
        Call<CompanyDetResponse> call = getServices(context).companyDetails(user.getUserID(),
                user.getAccessToken(),
                user.getCompanyId(),
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<CompanyDetResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CompanyDetResponse> call, Response<CompanyDetResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CompanyDetResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyManagerList(final Context context, final CallBack2<ManagerListingResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Lists the company's managers; no paging values are sent.
        Call<ManagerListingResponse> call = getServices(context).companyManagerList(user.getUserID(),
                user.getAccessToken(),
                user.getCompanyId(),
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<ManagerListingResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ManagerListingResponse> call, Response<ManagerListingResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ManagerListingResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }


    /**
     * Adds a manager by first name, mobile number and about text, under the stored company id.
     */
    public void companyAddManager(Context context, String first_name, String mobile_no, String about, final CallBack2<AddUpdateMgrResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        Call<AddUpdateMgrResponse> call = getServices(context).companyAddManager(user.getUserID(), user.getAccessToken(), user.getCompanyId(), first_name,
                mobile_no, about, LocalPreferences.getString(context, "language"));
        // RetryCallback gets the call and NO_OF_RETRY as its retry setting. callBack is touched
        // only from the onFinal* hooks, so individual attempts are not reported to the caller.
        call.enqueue(new RetryCallback<AddUpdateMgrResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AddUpdateMgrResponse> call, Response<AddUpdateMgrResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<AddUpdateMgrResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyEditManager(Context context, String mId, String first_name, String mobile_no, String about, final CallBack2<AddUpdateMgrResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Edits manager mId. The id goes after the company id and before the name.
        Call<AddUpdateMgrResponse> call = getServices(context).companyEditManager(user.getUserID(), user.getAccessToken(), user.getCompanyId(), mId, first_name,
                mobile_no, about, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AddUpdateMgrResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AddUpdateMgrResponse> call, Response<AddUpdateMgrResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<AddUpdateMgrResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyManagerChangeStatus(Context context, String mId, String status, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Sets manager mId's status to the string given, with no check here.
        Call<BaseResponse> call = getServices(context).companyChangeManagerStatus(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mId, status, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyManagerDelete(Context context, String mId, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Deletes manager mId under the stored company.
        Call<BaseResponse> call = getServices(context).companyDeleteManager(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void managerDashboard(Context context, final CallBack2<DashboardResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Loads the dashboard for a company manager. It returns the same DashboardResponse type as
        // the company dashboard.
        Call<DashboardResponse> call = getServices(context).managerDashboard(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DashboardResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<DashboardResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyDriverList(Context context, final CallBack2<DriverListingResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Lists drivers of the stored company, with no paging values.
        Call<DriverListingResponse> call = getServices(context).companyDriverList(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverListingResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DriverListingResponse> call, Response<DriverListingResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<DriverListingResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyDriverChangeStatus(Context context, String mId, String status, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Sets the status of driver mId under the stored company, as the string given.
        Call<BaseResponse> call = getServices(context).companyChangeDriverStatus(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mId, status, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyAddDriver(Context context, String name, String mobileNumber, String emailId, String idNumber,
                                 String cardExpiry, String dob, String about, File profilePic, final CallBack2<AddUpdateDiverResponse> callBack) {
        final User user = LocalPreferences.getUser(context);

        // Adds a driver under the stored company as a multipart form. The optional picture goes as
        // the "userImage" part; user id, token and company id become text parts along with the
        // driver fields.
        MultipartBody.Part userImage = null;
        if (profilePic != null) {
            RequestBody propertyImage = RequestBody.create(MediaType.parse("multipart/form-data"), profilePic);
            userImage = MultipartBody.Part.createFormData("userImage", profilePic.getName(), propertyImage);
        }
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), user.getUserID());
        RequestBody access_token = RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken());
        RequestBody company_id = RequestBody.create(MediaType.parse("text/plain"), user.getCompanyId());
        RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody mobileNumberBody = RequestBody.create(MediaType.parse("text/plain"), mobileNumber);
        RequestBody language = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody emailIdBody = RequestBody.create(MediaType.parse("text/plain"), emailId);
        RequestBody idNumberBody = RequestBody.create(MediaType.parse("text/plain"), idNumber);
        RequestBody cardExpiryBody = RequestBody.create(MediaType.parse("text/plain"), cardExpiry);
        RequestBody dobBody = RequestBody.create(MediaType.parse("text/plain"), dob);
        RequestBody aboutBody = RequestBody.create(MediaType.parse("text/plain"), about);

        // Here the about part comes after date of birth, and language is last.
        Call<AddUpdateDiverResponse> call = getServices(context).companyAddDriver(userImage, user_id,
                access_token, company_id, nameBody, mobileNumberBody, emailIdBody, idNumberBody, cardExpiryBody, dobBody, aboutBody, language);
        call.enqueue(new RetryCallback<AddUpdateDiverResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AddUpdateDiverResponse> call, Response<AddUpdateDiverResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<AddUpdateDiverResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyDriverDelete(Context context, String mID, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Deletes driver mID under the stored company.
        Call<BaseResponse> call = getServices(context).companyDeleteDriver(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mID, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    /**
     * Takes the same fields as companyAddDriver plus dId, but in a different parameter order:
     * about comes right after mobileNumber instead of last.
     */
    public void companyEditDriver(Context context, String dId, String name, String mobileNumber, String about, String emailId, String idNumber, String cardExpiry, String dob, File profilePic, final CallBack2<AddUpdateDiverResponse> callBack) {
        final User user = LocalPreferences.getUser(context);

        MultipartBody.Part userImage = null;
        if (profilePic != null) {
            RequestBody propertyImage = RequestBody.create(MediaType.parse("multipart/form-data"), profilePic);
            userImage = MultipartBody.Part.createFormData("userImage", profilePic.getName(), propertyImage);
        }
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), user.getUserID());
        RequestBody access_token = RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken());
        RequestBody company_id = RequestBody.create(MediaType.parse("text/plain"), user.getCompanyId());
        RequestBody nameBody = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody mobileNumberBody = RequestBody.create(MediaType.parse("text/plain"), mobileNumber);
        RequestBody driver_id = RequestBody.create(MediaType.parse("text/plain"), dId);
        RequestBody language = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody emailIdBody = RequestBody.create(MediaType.parse("text/plain"), emailId);
        RequestBody idNumberBody = RequestBody.create(MediaType.parse("text/plain"), idNumber);
        RequestBody cardExpiryBody = RequestBody.create(MediaType.parse("text/plain"), cardExpiry);
        RequestBody dobBody = RequestBody.create(MediaType.parse("text/plain"), dob);
        RequestBody aboutBody = RequestBody.create(MediaType.parse("text/plain"), about);

        // This order differs from companyAddDriver only in driver_id, which comes before
        // company_id. Keep it aligned with the companyEditDriver signature, because a swapped part
        // still compiles.
        Call<AddUpdateDiverResponse> call = getServices(context).companyEditDriver(userImage, user_id, access_token, driver_id,
                company_id, nameBody, mobileNumberBody, emailIdBody, idNumberBody, cardExpiryBody, dobBody, aboutBody, language);
        call.enqueue(new RetryCallback<AddUpdateDiverResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AddUpdateDiverResponse> call, Response<AddUpdateDiverResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<AddUpdateDiverResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyDriverActivity(Context context, String dID, final CallBack2<DriverActivityResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Loads the activity of driver dID under the stored company.
        Call<DriverActivityResponse> call = getServices(context).companyDriverActivity(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), dID, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverActivityResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<DriverActivityResponse> call, Response<DriverActivityResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<DriverActivityResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void sellerOrders(Context context, String offset, String limit,
                             String search, final CallBack2<SellerOrdersResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Only this request uses getServicesVersion2. The shop comes from the SHOP_ID preference,
        // not the user's company. The sort comes from the SELLER_MANAGE_ORDER_SORT preference, so
        // the listing follows whatever sort was last saved. search is passed through as
        // given.
        Call<SellerOrdersResponse> call = getServicesVersion2(context).sellerOrders(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), offset, limit,
                LocalPreferences.getString(context, "SELLER_MANAGE_ORDER_SORT"), search,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<SellerOrdersResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<SellerOrdersResponse> call, Response<SellerOrdersResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<SellerOrdersResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void sellerOrderDetail(Context context, String order_id, final CallBack2<SellerOrderDetailResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // The shop comes from the SHOP_ID preference and goes before the order id.
        Call<SellerOrderDetailResponse> call = getServices(context).sellerOrderDetail(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), order_id, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<SellerOrderDetailResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<SellerOrderDetailResponse> call, Response<SellerOrderDetailResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<SellerOrderDetailResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void sellerCancelOrder(Context context, String order_id, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Cancels a seller order for the shop saved under SHOP_ID.
        Call<BaseResponse> call = getServices(context).sellerCancelOrder(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), order_id, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void sellerMakeOrderReady(Context context, String order_id, String isViewed,
                                     String vehicleType, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // isViewed and vehicleType are forwarded as strings. Nothing here checks their
        // values.
        Call<BaseResponse> call = getServices(context).sellerMakeOrderReady(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), order_id, isViewed, vehicleType,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void driverManagerSetDriver(Context context, String driverId, String orderId, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // driverId goes before orderId. Both are plain strings, so swapping them still compiles
        // and assigns the wrong pair.
        Call<BaseResponse> call = getServices(context).companyDriverMSet(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), driverId, orderId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }

    public void companyRevenue(Context context, String offset, String limit, final CallBack2<CompanyRevenueResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // offset and limit are sent as given. Nothing here checks their format.
        Call<CompanyRevenueResponse> call = getServices(context).companyRevenue(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), offset, limit, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<CompanyRevenueResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CompanyRevenueResponse> call, Response<CompanyRevenueResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<CompanyRevenueResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                handleException(t, callBack);
            }
        });
        callBack.onLoadingStarted();
    }



    /**********************************************
     ***************API CALL DEFINITION************
     **********************************************/

    /**
     * Call to update company details
     *
     * @param context {@link Context}
     * @param calBack {@link CallBack2}
     */
    public void companyDetailsUpdate(Context context, String companyName, String description, String status, String qid, String visaId, String nameOnAccount, String bankName, String accountNumber, String referenceNumber, final CallBack2<CompanyDetResponse> calBack) {
        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String companyId = user.getCompanyId();
        String language = LocalPreferences.getString(context, "language");


        // Reads id, token and company id from the stored user. The bank fields go in the order
        // nameOnAccount, bankName, accountNumber, referenceNumber.
        final Call<CompanyDetResponse> call = getServices(context).companyDetailUpdate(userID, accessToken, companyId, companyName, description, status, qid, visaId, nameOnAccount, bankName, accountNumber, referenceNumber, language);
        // The outcome reaches the caller only through onFinalResponse or onFinalFailure, with
        // NO_OF_RETRY passed to RetryCallback.
        call.enqueue(new RetryCallback<CompanyDetResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CompanyDetResponse> call, Response<CompanyDetResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CompanyDetResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();

    }


    public void companyODriversListing(Context context, String orderId, String senderLat, String senderLng, String receiverLat, String receiverLng, final CallBack2<ODriversResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String companyId = user.getCompanyId();
        String language = LocalPreferences.getString(context, "language");

        // Lists drivers for orderId given sender and receiver coordinates, passed as strings in
        // sender-then-receiver order.
        final Call<ODriversResponse> call = getServices(context).companyODriverList(userID, accessToken, companyId, orderId, senderLat, senderLng, receiverLat, receiverLng, language);
        call.enqueue(new RetryCallback<ODriversResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ODriversResponse> call, Response<ODriversResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ODriversResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void userLastOrderStatus(Context context, final CallBack2<LastOrderResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Fetches the status of the user's last order with only id, token and language.
        final Call<LastOrderResponse> call = getServices(context).userLastOrderStatus(userID, accessToken, language);
        call.enqueue(new RetryCallback<LastOrderResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<LastOrderResponse> call, Response<LastOrderResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<LastOrderResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void shopDetails(Context context, String shopId, final CallBack2<ShopDetailsResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        // Stays "" unless a context exists, in which case it holds the Wi-Fi address.
        String ipAddrStr = "";
        if (context != null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ipAddrStr = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        }

        // The values "0" and "10" are fixed after shopId, so callers cannot change them. The IP
        // address goes last.
        final Call<ShopDetailsResponse> call = getServices(context).shopDetails(userID, accessToken, shopId, "0", "10", language, ipAddrStr);
        call.enqueue(new RetryCallback<ShopDetailsResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ShopDetailsResponse> call, Response<ShopDetailsResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ShopDetailsResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void getPaymentCardTypes(Context context, final CallBack2<PaymentsCardsResponse> calBack) {

        LocalPreferences.getUser(context);

        // paymentCardType takes no user id, token or language.
        final Call<PaymentsCardsResponse> call = getServices(context).paymentCardType();
        call.enqueue(new RetryCallback<PaymentsCardsResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<PaymentsCardsResponse> call, Response<PaymentsCardsResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<PaymentsCardsResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void paymentCardListing(Context context, final CallBack2<CardListingResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Lists the user's saved payment cards.
        final Call<CardListingResponse> call = getServices(context).paymentCardList(userID, accessToken, language);
        call.enqueue(new RetryCallback<CardListingResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CardListingResponse> call, Response<CardListingResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CardListingResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void addPaymentCard(Context context, String cardType, String cardNumber, String expiryMonth, String expiryYear, String forFuture, String isDefault, final CallBack2<AddCardResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // cardType goes after expiryYear here, not first as in this method's parameter list. Keep
        // the order matching ApiInterface.
        final Call<AddCardResponse> call = getServices(context).addPaymentCard(userID, accessToken, cardNumber, expiryMonth, expiryYear, cardType, forFuture, isDefault, language);
        call.enqueue(new RetryCallback<AddCardResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<AddCardResponse> call, Response<AddCardResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<AddCardResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void sellerProductReviewsList(Context context, String offset, String limit, String shopId, final CallBack2<ProductReviewResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // shopId goes after offset and limit here, while most shop calls put the shop id first.
        final Call<ProductReviewResponse> call = getServices(context).sellerReviews(userID, accessToken, offset, limit, shopId, language);
        call.enqueue(new RetryCallback<ProductReviewResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<ProductReviewResponse> call, Response<ProductReviewResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<ProductReviewResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void userCancelOrder(Context context, String orderID, final CallBack2<CancelOrderResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Cancels orderID for the user, and onSuccess gets a CancelOrderResponse.
        final Call<CancelOrderResponse> call = getServices(context).userCancelOrder(userID, accessToken, orderID, language);
        call.enqueue(new RetryCallback<CancelOrderResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CancelOrderResponse> call, Response<CancelOrderResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<CancelOrderResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void userProductReview(Context context, String orderId, String productId, String rating, String reviewMessage, final CallBack2<BaseResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // orderId goes before productId here, the reverse of userSubmitReview.
        final Call<BaseResponse> call = getServices(context).userProductReview(userID, accessToken, orderId, productId, rating, reviewMessage, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void driverUpdateVehicleType(Context context, String vehicleType, final CallBack2<BaseResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // vehicleType is forwarded as given.
        final Call<BaseResponse> call = getServices(context).driverUpdateVehicleType(userID, accessToken, vehicleType, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void deletePaymentCard(Context context, String payID, final CallBack2<BaseResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Deletes the saved card payID.
        final Call<BaseResponse> call = getServices(context).deletePaymentCard(userID, accessToken, payID, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void getSearchTags(Context context, String search, String categoryId, String limit, String offset, final CallBack2<TagsResponse> calBack) {
        // No user ID or token is sent; only the search text, paging and categoryId plus language.
        String language = LocalPreferences.getString(context, "language");
        // offset, limit and categoryId are passed in the reverse of this method's parameter order.
        final Call<TagsResponse> call = getServices(context).getSearchTags(search, offset, limit, categoryId, language);
        call.enqueue(new RetryCallback<TagsResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<TagsResponse> call, Response<TagsResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<TagsResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }


    public void getPaymentType(Context context, final CallBack2<PaymentTypeResponse> calBack) {

        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        // Fetches the payment types for the stored user.
        final Call<PaymentTypeResponse> call = getServices(context).getPaymentType(userID, accessToken, language);
        call.enqueue(new RetryCallback<PaymentTypeResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<PaymentTypeResponse> call, Response<PaymentTypeResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    if (handleBaseResponse(context, response.body(), calBack)) {
                        calBack.onSuccess(response.body(), response.message());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<PaymentTypeResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void checkout(Context context, String products, String deliveryAddressId, String gatewayType, final CallBack2<BaseResponse> calBack) {
        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        // Sends products as a String, unlike userCheckout's JSONArray, together with the address
        // id and gatewayType.
        final Call<BaseResponse> call = getServices(context).checkout(userID, accessToken, products, deliveryAddressId, gatewayType, language);
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    // Only handleResponse runs, so any 2xx reply with a body reaches onSuccess
                    // whatever its statusCode. A body 401 or 403 gets no logout or maintenance
                    // handling here.
                    calBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<BaseResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
            }
        });

        calBack.onLoadingStarted();
    }

    public void checkoutQnb(Context context, String products, String deliveryAddressId, String gatewayType, String cardId, final CallBack2<CheckoutResponse> calBack) {
        User user = LocalPreferences.getUser(context);
        String userID = user.getUserID();
        String accessToken = user.getAccessToken();
        String language = LocalPreferences.getString(context, "language");
        // Same as checkout, with cardId added before the language and a CheckoutResponse body.
        final Call<CheckoutResponse> call = getServices(context).checkoutQnb(userID, accessToken, products, deliveryAddressId, gatewayType, cardId, language);
        call.enqueue(new RetryCallback<CheckoutResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<CheckoutResponse> call, Response<CheckoutResponse> response) {
                calBack.onLoadingEnd();
                if (handleResponse(response, calBack)) {
                    // Like checkout, the body's statusCode is not checked before onSuccess.
                    calBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<CheckoutResponse> call, Throwable t) {
                calBack.onLoadingEnd();
                handleException(t, calBack);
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
     * @param reportError whether onError is called for a failed response
     * @param callBack   {@link CallBack}
     * @param context    {@link Context context}
     * @return Boolean
     */
    private Boolean handleResponse(Context context, Response<?> response, Boolean reportError, CallBack callBack) {

        // Any 2xx HTTP code that carries a body counts as success.
        if (response.isSuccessful() && response.body() != null) {
            // Any 2xx HTTP code with a body counts as success.
            return true;
        } else {
            // HTTP 401 ends the session. Pending requests are cancelled, AppManager logs out, and
            // the caller gets no onError whatever reportError says.
            if (response.code() == 401) {
                //Cancel all request.
                INSTANCE.cancelAllNetworkRequest(context);
                // Logout runs after the cancel, so requests still queued are cancelled before the
                // session ends.
                AppManager.INSTANCE.doLogout(context);
                return false;
            }

            // Example: a 500 with reportError true gives onError(500, reason phrase); with false
            // the caller hears nothing beyond the onLoadingEnd it already got.
            if (reportError) {
                callBack.onError(response.code(), response.message());
            }
            // The message is logged on every non-2xx, non-401 response, whatever reportError is.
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
    private Boolean validateResponse(Context context, BaseResponse response, Boolean logMessage) {
        // A null body returns false without a callback. Callers reach this only after
        // handleResponse has ruled out a null body.
        if (response == null)
            return false;
        // Logs the body message whenever logMessage is true, before the status is checked.
        if (logMessage)

            AppLogger.i(TAG, "validateResponse --> Showing toast : " + response.getMessage());

        // Only statusCode 200 counts as success. Example: statusCode 401 cancels requests and logs
        // out here, and the caller then still sends onError(401, message).
        if (response != null && (response.getStatusCode()) == 200)
            return true;
        else if (response.getStatusCode() == 401) {
            // Same session-ending steps as for an HTTP 401: cancel first, then log out.
            INSTANCE.cancelAllNetworkRequest(context);
            AppManager.INSTANCE.doLogout(context);
            return false;
        } else if (response.getStatusCode() == 403) {
            // 403 opens the maintenance screen with the server message; the body carries no result.
            MaintananceActivity.start(context, response.getMessage());
            return false;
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
        // A NetworkException gets the no-connectivity dialog only when showAlert is true, and is
        // logged either way.
        if (exception instanceof NetworkException) {
            if (showAlert)
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.no_connectivity_message), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            AppLogger.e(TAG, "Inside network exception");
        } else if (exception instanceof InvalidUserException) {
            // InvalidUserException ignores showAlert. It shows the exception message as a short
            // toast, cancels all requests and logs out.
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
            INSTANCE.cancelAllNetworkRequest(context);
            AppManager.INSTANCE.doLogout(context);
        } else {
            // Any other throwable gets the try-again dialog when showAlert is true, and is logged
            // with its stack trace.
            if (showAlert)
                DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.try_again_txt), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            AppLogger.e(TAG, "Inside unknown exception", (Exception) exception);
        }
    }

    /**
     * Cancel all network request running in background.
     */
    public void cancelAllNetworkRequest(Context context) {
        // Logs before and after, so the log shows whether cancelAllRequest returned.
        AppLogger.i(TAG, "Called --> cancelAllNetworkRequest(Context context)");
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
        // onError; logout happens only when the body's statusCode is 401. A 2xx without a body
        // reaches onError too.
        if (response.isSuccessful() && response.body() != null) {
            return true;
        } else {
            // Example: HTTP 404 gives onError(404, reason phrase), and so does a 2xx with no body.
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
            // Needs a non-null response, which callers ensure by calling handleResponse first.
            // statusCode 200 is the only success.
            return true;
        } else if (response.getStatusCode() == 401) {
            // A body 401 cancels requests and logs out without calling onError, so the caller gets
            // only onLoadingEnd.
            INSTANCE.cancelAllNetworkRequest(context);
            AppManager.INSTANCE.doLogout(context);
            return false;
        } else if (response.getStatusCode() == 403) {
            // A 403 opens the maintenance screen with the server message. The body carries no
            // result, so the calling methods don't go on to onSuccess.
            MaintananceActivity.start(context, response.getMessage());
            return false;
        }
        // Any status other than 200, 401 and 403 reaches onError with the body's code and message.
        // Example: statusCode 422 gives onError(422, message).
        callBack.onError(response.getStatusCode(), response.getMessage());
        return false;
    }

    /**
     * This is used to handle API response exception. Where invalid response received at end point.
     *
     * @param exception it holds the exception message received while API call execution.
     * @param callBack  {@link CallBack2}
     */
    private void handleException(Throwable exception, CallBack2 callBack) {
        if (exception instanceof NetworkException) {
            // A NetworkException maps to networkConnectivityNotFound. This form shows no dialog,
            // so the screen decides what to display.
            callBack.networkConnectivityNotFound();
            AppLogger.e(TAG, "Inside network exception");
        } else {
            // Any other throwable, InvalidUserException included, goes to
            // fallingInUnknownException. Unlike the Context form, no logout happens here.
            callBack.fallingInUnknownException();
            AppLogger.e(TAG, "Inside unknown exception", (Exception) exception);
        }
    }
}
