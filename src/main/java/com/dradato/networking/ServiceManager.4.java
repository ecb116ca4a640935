package com.dradato.networking;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import com.dradato.dao.User;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.SellerDashboard;
import com.dradato.networking.response.SellerProductDetail;
import com.dradato.networking.response.SellerProductsResponse;
import com.dradato.networking.response.SellerShopResponse;
import com.dradato.networking.response.ShopCategories;
import com.dradato.networking.response.ShopHomeResponse;
import com.dradato.networking.response.ShopHomeResponseNew;
import com.dradato.networking.response.VerifyOtpResponse;
import com.dradato.utils.LocalPreferences;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Single-constant enum used as the shared access point for these requests. Every method returns at
 * once and reports its result only through the callback it was given.
 */
public enum ServiceManager {
    INSTANCE;

    /**
     * *************** Functions used for shop module ********************
     */

    /**
     * @param context
     * @param firstName
     * @param lastName
     * @param email
     * @param mobileNo
     * @param password
     * @param city
     * @param countryCode
     * @param address
     * @param imagePath not sent, an empty user image is sent instead
     * @param callBack
     */
    public void sellerRegistration(final Context context, String firstName, String lastName, String email,
                                   String mobileNo, String password, String city, String countryCode,
                                   String address, String imagePath,
                                   final CallBack<VerifyOtpResponse> callBack) {
        String deviceID = LocalPreferences.getString(context, "device_unique_id");
        String deviceType = "android";
        String deviceToken = LocalPreferences.getString(context, "fcm_token");
        String userImage = "";
        String language = LocalPreferences.getString(context, "language");
        Call<VerifyOtpResponse> call = getServices(context).sellerRegistration(firstName, lastName, email, mobileNo, password, city, countryCode,
                address, deviceID, deviceType, deviceToken, userImage, language);

        // The outcome reaches this class only through onFinalResponse or onFinalFailure. 3 is the
        // limit handed to RetryCallback.
        call.enqueue(new RetryCallback<VerifyOtpResponse>(call, 3) {

            @Override
            public void onFinalResponse(Call<VerifyOtpResponse> call, Response<VerifyOtpResponse> response) {
                // onLoadingEnd comes first on every outcome, so the listener has left its loading
                // state before it gets success or error.
                callBack.onLoadingEnd();
                // The body is read only after handleResponse returns true. When it returns false,
                // neither onSuccess nor onError is called from here.
                if (handleResponse(context, response, true, callBack)) {
                    VerifyOtpResponse responseBody = response.body();
                    if (validateResponse(context, responseBody, true)) {
                        VerifyOtpResponse.Result result = responseBody.getResult();
                        // The access token kept in this User is the one every other method here
                        // reads back through LocalPreferences.getUser.
                        User userData = new User(result.getUserId(), result.getUserName(), result.getEmailId(),
                                result.getMobileNumber(), result.getUserImagePath(), result.getUserAddress(), result.getAccessToken(),
                                result.getUserType(), result.getUserAbout(), "", "", "",
                                result.getLat(), result.getLng(), result.getBuildingNum(), result.getZone(), result.getStreet(), result.getCompanyName(), result.getCompanyId());
                        // The user and the login flag are saved before onSuccess, so the listener
                        // can already read them from LocalPreferences.
                        LocalPreferences.saveUser(context, userData);
                        LocalPreferences.setBoolean(context, "app_user_login", true);
                        callBack.onSuccess(responseBody, responseBody.getMessage());
                    } else {
                        // A body that fails validateResponse is passed on with its own status code
                        // and message, and no user data is stored.
                        callBack.onError(responseBody.getStatusCode(), responseBody.getMessage());
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<VerifyOtpResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // On failure the listener only gets onLoadingEnd, never onError. The error is
                // passed to handleException, so a caller must not wait for onError to leave its
                // loading state.
                handleException(context, t, false);
            }
        });

        // Retrofit's enqueue returns without waiting for the reply and on Android delivers results
        // on the main thread. When this runs on the main thread, onLoadingStarted is therefore
        // seen before onLoadingEnd even though it is called after enqueue.
        callBack.onLoadingStarted();
    }

    public void sellerCreateShop(final Context context, String shopName, String shopAbout, String shopAddress,
                                 String shopPhone, String shopEmail, String shopCategory, String shopLat, String shopLng,
                                 String shopZone, String shopStreet, String shopBuildingNo,
                                 String shopCity, String shopState, String shopCountry, String shopPhotoPath, final CallBack<BaseResponse> callBack) {
        // Requires a saved user. The result of getUser is dereferenced with no check, which holds
        // for every method below that reads userId and accessToken.
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Arguments follow the service call's order, not this method's. shopPhotoPath goes between
        // shopZone and shopStreet. All of them are Strings, so a shift would compile and silently
        // send the photo path in the wrong field.
        Call<BaseResponse> call = getServices(context).sellerCreateShop(userId, accessToken, shopName, shopAbout, shopAddress,
                shopPhone, shopEmail, shopCategory, shopLat, shopLng, shopZone, shopPhotoPath,
                shopStreet, shopBuildingNo, shopCity, shopState, shopCountry, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {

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
     * @param shopName
     * @param shopAbout
     * @param shopAddress
     * @param shopPhone
     * @param shopEmail
     * @param shopCategory
     * @param shopLat
     * @param shopLng
     * @param shopZone
     * @param shopStreet
     * @param shopBuildingNo
     * @param shopCity
     * @param shopState
     * @param shopCountry
     * @param shopPhotoPath
     * @param callBack
     */
    public void sellerEditShop(final Context context, String shopId, String shopName, String shopAbout, String shopAddress,
                               String shopPhone, String shopEmail, String shopCategory, String shopLat, String shopLng,
                               String shopZone, String shopStreet, String shopBuildingNo,
                               String shopCity, String shopState, String shopCountry, String shopStatus, String shopPostCode, String shopPhotoPath, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Same rule as in shop creation. Here shopPhotoPath goes after shopBuildingNo and before
        // shopCity, and shopStatus and shopPostCode come just before language.
        Call<BaseResponse> call = getServices(context).sellerEditShop(userId, accessToken, shopId, shopName, shopAbout, shopAddress,
                shopPhone, shopEmail, shopCategory, shopLat, shopLng, shopZone, shopStreet, shopBuildingNo,
                shopPhotoPath, shopCity, shopState, shopCountry, shopStatus, shopPostCode, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {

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
     * Adds a product for the current seller. Unlike the shop calls it goes through
     * getServicesVersion2, so the two service instances must not be swapped.
     */
    public void sellerAddProduct(final Context context, String productName, String productDesc, String productPrice,
                                 String productQuantity, String productCategory, String productBrand, String productSKU,
                                 String productWeight, String productColor, String productSize, String productPhotoPath, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Product add goes through getServicesVersion2, while shop, delete, status and listing
        // calls use getServices.
        Call<BaseResponse> call = getServicesVersion2(context).sellerAddProduct(userId, accessToken, productName, productDesc, productPrice,
                productQuantity, productCategory, productBrand, productSKU, productWeight, productColor, productSize,
                productPhotoPath, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {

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
     * Edits an existing product and also sends productStatus. Like adding, it uses
     * getServicesVersion2.
     */
    public void sellerEditProduct(final Context context, String productId, String productName, String productDesc, String productPrice,
                                  String productQuantity, String productCategory, String productBrand, String productSKU,
                                  String productWeight, String productColor, String productSize, String productPhotoPath,
                                  String productStatus, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        // Argument order matches the service call: productPhotoPath, then productStatus, then
        // language.
        Call<BaseResponse> call = getServicesVersion2(context).sellerEditProduct(userId, accessToken, productId, productName, productDesc, productPrice,
                productQuantity, productCategory, productBrand, productSKU, productWeight, productColor, productSize,
                productPhotoPath, productStatus, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {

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

        Call<BaseResponse> call = getServices(context).sellerDeleteProduct(userId, accessToken, productId, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {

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

        Call<BaseResponse> call = getServices(context).sellerChangeProductStatus(userId, accessToken, productId, status, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {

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
     * @param searchText
     * @param statusFlag
     * @param categoryId
     * @param pageNo
     * @param callBack
     */
    public void sellerProductListing(final Context context, String searchText, String statusFlag,
                                     String categoryId, String pageNo, final CallBack<SellerProductsResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        // The sort order is not a parameter. It comes from the SELLER_PRODUCTS_SORT preference, so
        // changing the sort means writing that preference before calling.
        String sortFlag = LocalPreferences.getString(context, "SELLER_PRODUCTS_SORT");
        String language = LocalPreferences.getString(context, "language");

        Call<SellerProductsResponse> call = getServices(context).sellerProductListing(userId, accessToken, searchText, statusFlag, categoryId, sortFlag, pageNo, language);

        call.enqueue(new RetryCallback<SellerProductsResponse>(call, 3) {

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

        Call<SellerProductDetail> call = getServices(context).sellerProductDetail(userId, accessToken, productId, language);

        call.enqueue(new RetryCallback<SellerProductDetail>(call, 3) {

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

    /**
     * Fetches shop categories. flagForCat chooses between an empty shop id and the stored SHOP_ID.
     */
    public void getShopCategories(final Context context, final boolean flagForCat, final CallBack<ShopCategories> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        // With flagForCat true an empty shopId is sent. Only when it is false is the stored
        // SHOP_ID used.
        String shopId = "";
        if (!flagForCat) {
            shopId = LocalPreferences.getString(context, "SHOP_ID");
        }
        String language = LocalPreferences.getString(context, "language");

        Call<ShopCategories> call = getServices(context).getShopCategories(userId, accessToken, shopId, language);

        call.enqueue(new RetryCallback<ShopCategories>(call, 3) {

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
                // Categories, dashboard, shop details and image delete pass true to
                // handleException here. The earlier methods pass false.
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

        Call<SellerDashboard> call = getServices(context).sellerDashboard(userId, accessToken, language);

        call.enqueue(new RetryCallback<SellerDashboard>(call, 3) {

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

        Call<SellerShopResponse> call = getServices(context).sellerGetShop(userId, accessToken, shopId, language);

        call.enqueue(new RetryCallback<SellerShopResponse>(call, 3) {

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

    /**
     * Deletes an image of a shop or of a product. isForShop picks which type string is sent with
     * the image id.
     */
    public void sellerDeleteImage(final Context context, String imageId, boolean isForShop, final CallBack<BaseResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userId = userData.getUserID();
        String accessToken = userData.getAccessToken();
        // Only two values are ever sent: "shop" when isForShop is true, otherwise "product".
        String type = "shop";
        if (!isForShop) {
            type = "product";
        }
        String language = LocalPreferences.getString(context, "language");

        Call<BaseResponse> call = getServices(context).deleteImage(userId, accessToken, imageId, type, language);

        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {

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
    public void getUserHomeScreen(final Context context, String lat, String lng, final CallBack2<ShopHomeResponse> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userID = userData.getUserID();
        String accessToken = userData.getAccessToken();
        String language = LocalPreferences.getString(context, "language");

        Call<ShopHomeResponse> call = getServices(context).shopHome(userID, accessToken, lat, lng, language);
        call.enqueue(new RetryCallback<ShopHomeResponse>(call, 3) {

            @Override
            public void onFinalResponse(Call<ShopHomeResponse> call, Response<ShopHomeResponse> response) {
                callBack.onLoadingEnd();
                // The home-screen calls use CallBack2 and the two-argument handleResponse plus
                // handleBaseResponse. There is no onError branch here, so any error reporting is
                // left to those helpers.
                if (handleResponse(response, callBack)
                        && handleBaseResponse(context, response.body(), callBack)) {
                    // response.message() is the HTTP status message from Retrofit, not a message
                    // field of the body as in the seller methods.
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<ShopHomeResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // This handleException overload is given the callback itself, unlike the seller
                // methods.
                handleException(t, callBack);
            }
        });


        callBack.onLoadingStarted();
    }

    /**
     * Same as getUserHomeScreen, but it also sends the device's Wi-Fi IP address and expects
     * ShopHomeResponseNew.
     */
    public void getUserHomeScreenNew(final Context context, String lat, String lng, final CallBack2<ShopHomeResponseNew> callBack) {
        User userData = LocalPreferences.getUser(context);
        String userID = userData.getUserID();
        String accessToken = userData.getAccessToken();
        // Stays empty when context is null, and is sent that way.
        String ipAddress = "";
        if (context != null) {
            // The Wi-Fi service is looked up on the application context so the WifiManager does
            // not hold on to an activity.
            WifiManager ws = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ipAddress = Formatter.formatIpAddress(ws.getConnectionInfo().getIpAddress());
        }
        String language = LocalPreferences.getString(context, "language");
        // ipAddress goes last, after language, matching the service call.
        Call<ShopHomeResponseNew> call = getServices(context).shopHomeNew(userID, accessToken, lat, lng, language, ipAddress);

        call.enqueue(new RetryCallback<ShopHomeResponseNew>(call, 3) {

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
}
