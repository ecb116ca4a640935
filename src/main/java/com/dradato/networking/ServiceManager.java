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

/**
 * A single-instance enum holding the API calls. Each method reads the stored user and the
 * "language" value from LocalPreferences when it is called, then reports the result through the
 * callback it is given.
 */
public enum ServiceManager {

    INSTANCE;
    private final String TAG = ServiceManager.class.getSimpleName();
    /**
     * This is the attempt count handed to every RetryCallback. onFinalResponse and onFinalFailure
     * are the only outcomes each method handles.
     */
    private final int NO_OF_RETRY = 3;


    private ApiInterface getServices(Context context) {
        return ApiClient.getClient(context).appServices;
    }

    private ApiInterface getServicesVersion2(Context context) {
        return ApiClient.getClient(context).appServices2;
    }

    public void sendLoginOtp(Context context, String mobileNumber, CallBack<Boolean> callBack) {
        Call<BaseResponse> call = getServices(context).sendLoginOtp(mobileNumber, LocalPreferences.getString(context, "device_unique_id"), "android",
                "deviceToken", LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                // The body is read only when handleResponse accepts the response. Each method
                // passes the same flag to handleResponse, validateResponse and handleException.
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse baseResponse = response.body();

                    if (validateResponse(context, baseResponse, true)) {
                        callBack.onSuccess(true, baseResponse.getMessage());
                    } else {
                        // A reply that fails validation goes to onError with the server's own
                        // status code and message.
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
        // enqueue returns at once and the reply arrives later, so onLoadingStarted fires before
        // onLoadingEnd even though it is written after the call is queued.
        callBack.onLoadingStarted();

    }

    public void verifyLoginOTP(Context context, String mobileNumber, String otpCode, CallBack<Boolean> callBack) {
        Call<VerifyOtpResponse> call = getServices(context).verifyLoginOtp(mobileNumber, otpCode, LocalPreferences.getString(context, "device_unique_id"), "android",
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
                        // The three fields after getUserAbout are set to empty strings. Only the
                        // remaining fields come from the verify reply.
                        User user = new User(result.getUserId(), result.getUserName(), result.getEmailId(), result.getMobileNumber(),
                                result.getUserImagePath(), result.getUserAddress(), result.getAccessToken(), result.getUserType(), result.getUserAbout(), "", "",
                                "", result.getLat(), result.getLng(), result.getBuildingNum(), result.getZone(), result.getStreet(), result.getCompanyName(),
                                result.getCompanyId());
                        // The user and the login flag are stored before onSuccess, so code run
                        // from the callback already sees a logged-in session.
                        LocalPreferences.saveUser(context, user);
                        LocalPreferences.setBoolean(context, "app_user_login", true);

                        callBack.onSuccess(true, verifyOtpResponse.getMessage());

                        // This reads back the user that was just saved. The cart is prefetched
                        // only for the USER type, and its outcome is only logged, never passed to
                        // the caller.
                        if (LocalPreferences.getUser(context).getUserType().equals(UserType.USER.toString())) {
                            AppLogger.i(TAG, "Cart details fetching for first time started...!");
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

    public void updateDriverLocation(Context context, String lat, String lng, CallBack<Boolean> callBack) {
        User user = LocalPreferences.getUser(context);
        // Location updates never call onLoadingStarted, but onLoadingEnd still fires on both the
        // reply and the failure path.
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
                if (th instanceof NetworkException) {
                    // Both branches report code 1 with the throwable's message. Adding it to ""
                    // turns a null message into the text "null", so the callback never receives a
                    // null string.
                    callBack.onError(1, "" + th.getMessage());
                } else {
                    callBack.onError(1, "" + th.getMessage());
                }

                handleException(context, th, false);
            }
        });
    }

    public void driverStatusChange(Context context, boolean isOnline, CallBack<Boolean> callBack) {
        User user = LocalPreferences.getUser(context);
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
                callBack.onLoadingEnd();
                handleException(context, th, false);
            }
        });
    }

    public void getNearbyDrivers(Context context, String lat, String lng, CallBack<NearByDriversResponse> callBack) {
        User user = LocalPreferences.getUser(context);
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
     * Fetches the profile. Unless the stored user is a company admin or manager, the stored user
     * is replaced with the result.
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
                        try {
                            ProfileResponse.Result result = profileResponse.getResult();
                            // The ID, access token and about text come from the stored user rather
                            // than the reply, so reloading the profile cannot change the session
                            // credentials.
                            User userProfile = new User(user.getUserID(), result.getUserName(), result.getEmailId(),
                                    result.getMobileNumber(), result.getUserImagePath(), result.getUserAddress(),
                                    user.getAccessToken(), result.getUserType(), user.getAboutUser(),
                                    result.getIdNumber(), result.getCardExpiry(), result.getDob());

                            // Company admin and manager profiles are returned to the caller but
                            // never written to local storage. Both checks run because | does not
                            // short-circuit, which gives the same result as ||.
                            if (!(LocalPreferences.getUser(context).getUserType().equals(UserType.COMPANY_ADMIN.toString())
                                    | LocalPreferences.getUser(context).getUserType().equals(UserType.COMPANY_MANAGER.toString()))) {
                                LocalPreferences.saveUser(context, userProfile);
                            }

                            callBack.onSuccess(userProfile, profileResponse.getMessage());

                        } catch (Exception e) {
                            // Any exception while building the User, for example from a missing
                            // result, becomes onError with the reply's status code and the
                            // exception text.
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
     * Sends the edited profile as a multipart form. The image part is optional, and the other
     * fields are sent as plain-text parts.
     */
    public void editProfile(Context context, File userImage, String userName, String userEmailId, String userAddress, String aboutUser,
                            String iqamaId, CallBack<User> callBack) {
        User user = LocalPreferences.getUser(context);

        // When userImage is null, service_image stays null and is passed to editProfile as null.
        MultipartBody.Part service_image = null;
        if (userImage != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), userImage);
            service_image = MultipartBody.Part.createFormData("userImage", userImage.getName(), requestBody);
        }

        // The access token, ID, mobile number and user type are taken from the stored user, so
        // this method cannot change them.
        RequestBody userAccessToken = RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken());
        RequestBody userUserID = RequestBody.create(MediaType.parse("text/plain"), user.getUserID());
        RequestBody userUserName = RequestBody.create(MediaType.parse("text/plain"), userName);
        RequestBody userUserAddress = RequestBody.create(MediaType.parse("text/plain"), userAddress);
        RequestBody userUserMobileNumber = RequestBody.create(MediaType.parse("text/plain"), user.getMobile_Number());
        RequestBody userUserEmailId = RequestBody.create(MediaType.parse("text/plain"), userEmailId);
        RequestBody userUserType = RequestBody.create(MediaType.parse("text/plain"), user.getUserType());
        RequestBody language = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody aboutUserTypeDriver = RequestBody.create(MediaType.parse("text/plain"), aboutUser);
        RequestBody iqamaNumber = RequestBody.create(MediaType.parse("text/plain"), iqamaId);
        // The expiry part is always sent as an empty string.
        RequestBody IqamaExpiry = RequestBody.create(MediaType.parse("text/plain"), "");

        Call<ProfileResponse> call = getServices(context).editProfile(service_image, userAccessToken, userUserID, userUserName,
                userUserAddress, userUserMobileNumber, userUserEmailId, userUserType, aboutUserTypeDriver, iqamaNumber, IqamaExpiry, language);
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
                            // This applies the same company admin and manager rule as getProfile:
                            // the edited profile is returned to the caller but not saved locally
                            // for those types.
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

    public void setOrder(Context context, String pickupAddress, String destinationAddress, String date,
                         String cargoType, String time, String distanceKm, String driverID, String orderType,
                         String days, String pickupLocation, CallBack<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // orderType is sent in lower case. toLowerCase() uses the default locale, and a null
        // orderType throws here before any request is queued.
        Call<BaseResponse> call = getServices(context).setOrder(user.getUserID(), user.getAccessToken(),
                pickupAddress, destinationAddress, date, time, distanceKm, cargoType, driverID,
                orderType.toLowerCase(), days, pickupLocation, LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {

                    BaseResponse baseResponse = response.body();
                    if (validateResponse(context, baseResponse, true)) {
                        // Ride state is cleared before onSuccess, so the caller's handler starts
                        // from a reset RideManager.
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

    public void userSignOut(Context context, CallBack<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Sign-out sends only the user ID and access token; unlike the other requests, it sends no
        // language.
        Call<BaseResponse> call = getServices(context).userSignOut(user.getUserID(), user.getAccessToken());

        call.enqueue(new RetryCallback<BaseResponse>(call, NO_OF_RETRY) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(context, response, true, callBack)) {
                    BaseResponse baseResponse = response.body();
                    if (validateResponse(context, baseResponse, true)) {
                        // Sign-out clears ride state only on success. The stored user and the
                        // login flag are left unchanged by this method.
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
     * offset and limit page the listing and are passed through unchanged as strings, together with
     * the stored user's mobile number.
     */
    public void getUserSendOrderListing(Context context, String offset, String limit, String type, CallBack<UserOrderResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<UserOrderResponse> call = getServices(context).userSendOrderListing(user.getUserID(), offset, limit, type,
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
     * This mirrors getUserSendOrderListing, with the same parameters and flag, but targets the
     * received-orders endpoint.
     */
    public void getUserReceiveOrderListing(Context context, String offset, String limit, String type, CallBack<UserOrderResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<UserOrderResponse> call = getServices(context).userReceiveOrderListing(user.getUserID(), offset, limit, type,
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
     * Pages the driver's upcoming orders using offset and limit. Unlike the user listings, it
     * sends no type or mobile number.
     */
    public void getDriverUpcomingOrderListing(Context context, String offset, String limit, CallBack<DriverOrderResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<DriverOrderResponse> call = getServices(context).driverUpcomingOrder(user.getUserID(), offset, limit,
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

}
