package com.dradato.networking;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;
import com.dradato.dao.User;
import com.dradato.networking.response.AllProductResponse;
import com.dradato.networking.response.AllShopsResponse;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CartResponse;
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
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Enum singleton: every API call goes through INSTANCE. Each method reads the stored user and
 * language, builds a Retrofit call and enqueues it with a RetryCallback. It returns nothing and
 * reports only through the CallBack2 passed in.
 */
public enum ServiceManager {
    INSTANCE;

    private final String TAG = ServiceManager.class.getSimpleName();

    public void getProductOfCategory(final Context context, String categoryId, String minPrice, String maxPrice,
                                     String offset, String limit, String products_per_row, String offer_product_only,
                                     String shop_id,
                                     final CallBack2<CategoryProductResponse> callBack) {
        // The user is read again on every call, so the id and token sent are the ones stored at
        // call time.
        final User user = LocalPreferences.getUser(context);
        Log.d(TAG, "ProductOfCategory:categoryId: " + categoryId);
        // Arguments are positional. Here offset is followed by the sort preference, then
        // products_per_row, then limit. That differs from this method's own parameter order and
        // from getShopProducts, where limit comes before products_per_row, so change the order
        // only together with the userCategoryProducts declaration.
        Call<CategoryProductResponse> call = getServices(context).userCategoryProducts(user.getUserID(), user.getAccessToken(), categoryId,
                minPrice,
                maxPrice, offset, LocalPreferences.getString(context, "USER_PRODUCTS_LIST_SORT"), products_per_row,
                limit,
                LocalPreferences.getString(context, "language"),
                offer_product_only,
                shop_id);
        // Only the final hooks are overridden, so the loading-end and result callbacks fire from
        // these two methods alone.
        call.enqueue(new RetryCallback<CategoryProductResponse>(call, 3) {

            @Override
            public void onFinalResponse(Call<CategoryProductResponse> call, Response<CategoryProductResponse> response) {
                // onLoadingEnd runs before any check, so the loading state is closed on every
                // outcome, including responses that handleResponse or handleBaseResponse turn
                // down.
                callBack.onLoadingEnd();
                // onSuccess runs only when both handleResponse and handleBaseResponse return true.
                // When either returns false this callback does nothing more, so any report of that
                // case has to come from those helpers.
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
        // onLoadingStarted comes after enqueue. Retrofit hands results to its callback executor,
        // which on Android defaults to the main thread. So when this method runs on the main
        // thread, onLoadingEnd cannot arrive before this line. The same holds for every method
        // below.
        callBack.onLoadingStarted();
    }

    public void getShopProducts(final Context context, String SellerId, String offset, String limit, String products_per_row, final CallBack2<AllProductResponse> callBack) {

        final User user = LocalPreferences.getUser(context);

        // Shop products use the same "USER_PRODUCTS_LIST_SORT" preference as the category listing,
        // so one stored sort applies to both lists.
        Call<AllProductResponse> call = getServices(context).userShopProducts(user.getUserID(), user.getAccessToken(),
                SellerId,
                offset,
                limit,
                products_per_row,
                LocalPreferences.getString(context, "USER_PRODUCTS_LIST_SORT"),
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AllProductResponse>(call, 3) {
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

    public void getAllShops(final Context context, String SellerId, String offset, String limit, String products_per_row, final CallBack2<AllShopsResponse> callBack) {

        final User user = LocalPreferences.getUser(context);
        String ip;
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        }else{
            ip = "";
        }
        // This call goes through getServicesVersion2, as do the review and cart fetches; the other
        // methods here use getServices.
        Call<AllShopsResponse> call = getServicesVersion2(context).userAllShops(user.getUserID(), user.getAccessToken(),
                SellerId,
                offset,
                limit,
                products_per_row,
                ip,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AllShopsResponse>(call, 3) {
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
        // Only productId is sent: no user id, no access token and no language, unlike every other
        // call in this class.
        Call<ProductCommentResponse> call = getServicesVersion2(context).getProductReviewsAndRatings(productId);
        call.enqueue(new RetryCallback<ProductCommentResponse>(call, 3) {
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
        // The cart fetch sends only the user credentials and language; the same call serves both
        // the login-time sync and ordinary refreshes.
        Call<CartResponse> call = getServicesVersion2(context).userGetCart(user.getUserID(), user.getAccessToken(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<CartResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<CartResponse> call, Response<CartResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        // onSuccess is delivered before the local cart is rebuilt below, so
                        // anything the callback reads from LocalPreferences still reflects the
                        // previous cart.
                        callBack.onSuccess(response.body(), response.message());
                        CartResponse temp = response.body();
                        // Only a login-time fetch overwrites the local cart; any other fetch
                        // leaves it as it is.
                        if (isOnAppLogin) {
                            // Replace the local cart with the server's cart items
                            LocalPreferences.removeAllFromCartItem(context);
                            // Items from all headers go into one flat local cart. Items that
                            // isPartOfCart already reports are skipped, so an item listed under
                            // two headers is stored once, not twice.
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
                              String deviceId,
                              String qty,
                              final CallBack2<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // deviceId and qty are passed through as given; the quantity stays a string and is not
        // checked here.
        Call<BaseResponse> call = getServices(context).userAddToCart(user.getUserID(), user.getAccessToken(), productId, deviceId, qty, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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

    public void userRemoveFromCart(final Context context,
                                   String productId,
                                   String shop_id,
                                   final CallBack2<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        // Removal is keyed by both productId and shop_id; the local cart is not touched here, only
        // the server is asked.
        Call<BaseResponse> call = getServices(context).userRemoveToCart(user.getUserID(), user.getAccessToken(), productId, shop_id, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        // The removal is logged only after both checks pass, so a rejected request
                        // leaves no "Removed" line.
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
                                  String variantId,
                                   final CallBack2<BaseResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        Call<BaseResponse> call = getServices(context).addToUserWishList(user.getUserID(), user.getAccessToken(), productId,variantId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                callBack.onLoadingEnd();
                if (handleResponse(response, callBack)) {
                    if (handleBaseResponse(context, response.body(), callBack)) {
                        callBack.onSuccess(response.body(), response.message());
                        // The local wish list changes only after the server accepted the item, and
                        // after onSuccess has run. Only productId is stored locally; variantId is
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
        // products_ids goes to the server as the JSONArray given, with no checks or copy made
        // here.
        Call<ValidateProductsResponse> call = getServices(context).userValidateQuantity(user.getUserID(), user.getAccessToken(), products_ids,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<ValidateProductsResponse>(call, 3) {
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
    public void userCheckout(final Context context,
                             JSONArray cart_items,
                             String cashback,
                             String wallet,
                             String payment_method,
                             String payment_request_from,
                             String address_id,
                             String order_note,
                             String donate,
                             String frequency,
                             String delivery_datetime,
                             String latitude,
                             String longitude,
                             final CallBack2<CheckoutResponse> callBack){
        final User user = LocalPreferences.getUser(context);
        // Every checkout value is passed through as a string without checks; cart_items goes as
        // the JSONArray given. Local cart state is not changed here on success.
        Call<CheckoutResponse> call = getServices(context).userCheckout(user.getUserID(), user.getAccessToken(),
                cart_items,
                cashback,
                wallet,
                payment_method,
                payment_request_from,
                address_id,
                order_note,
                donate,
                frequency,
                delivery_datetime,
                latitude,
                longitude,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<CheckoutResponse>(call, 3) {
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
        // The order id is sent as given along with the user credentials and language.
        Call<UOrderDetailResponse> call = getServices(context).userOrderDetails(user.getUserID(), user.getAccessToken(),
                OrderId,                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<UOrderDetailResponse>(call, 3) {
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
        // Same arguments as userOrderDetails, but a different endpoint and response type.
        Call<OrderStateResponse> call = getServices(context).userOrderState(user.getUserID(), user.getAccessToken(),
                OrderId,                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<OrderStateResponse>(call, 3) {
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
                             String limit,
                             String offset,
                             String order_type,
                             final CallBack2<MyOrderResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Orders are sorted by the "USER_ORDER_SORT" preference, kept apart from the sort used by
        // product listings.
        Call<MyOrderResponse> call = getServices(context).userOrderListing(user.getUserID(), user.getAccessToken(),
                limit,
                offset,
                LocalPreferences.getString(context, "USER_ORDER_SORT"),
                order_type,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<MyOrderResponse>(call, 3) {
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
                               String category_id,
                               String subcategory_id,
                               String limit,
                               String offset,
                               String minPrice,
                               String maxPrice,
                               final CallBack2<SearchResponse> callBack) {
        User user = LocalPreferences.getUser(context);
        String ip;
        // Same IP rule as getAllShops: an empty string without a context, otherwise the Wi-Fi IPv4
        // address, formatted low byte first.
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } else{
            ip = "";
        }
        // The IP goes last, after the language, in the searchProduct argument list; keep that
        // position in step with the declaration.
        Call<SearchResponse> call = getServices(context).searchProduct(user.getUserID(), user.getAccessToken(),
                search,
                category_id,
                subcategory_id,
                limit,
                offset,
                minPrice,
                maxPrice,
                LocalPreferences.getString(context, "language"),
                ip);
        call.enqueue(new RetryCallback<SearchResponse>(call, 3) {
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
        // Offer details are paged by offset and limit, passed through as strings.
        Call<OfferResponse> call = getServices(context).offerDetails(user.getUserID(),
                user.getAccessToken(),
                offerId,
                offset,
                limit,
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<OfferResponse>(call, 3) {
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
        // The company calls send the stored user's company id along with the user credentials and
        // take no other parameters.
        Call<DashboardResponse> call = getServices(context).companyDashboard(user.getUserID(),
                user.getAccessToken(),
                user.getCompanyId(),
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<DashboardResponse>(call, 3) {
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
        // Same arguments as companyDashboard: user id, token, the stored company id and language.
        Call<CompanyDetResponse> call = getServices(context).companyDetails(user.getUserID(),
                user.getAccessToken(),
                user.getCompanyId(),
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<CompanyDetResponse>(call, 3) {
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
        // Same arguments as companyDashboard; only the endpoint and response type differ.
        Call<ManagerListingResponse> call = getServices(context).companyManagerList(user.getUserID(),
                user.getAccessToken(),
                user.getCompanyId(),
                LocalPreferences.getString(context, "language"));

        call.enqueue(new RetryCallback<ManagerListingResponse>(call, 3) {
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

}
