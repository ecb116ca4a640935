package com.dradato.networking;

import android.content.Context;
import com.dradato.dao.User;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.company.AddUpdateMgrResponse;
import com.dradato.networking.response.company.CompanyRevenueResponse;
import com.dradato.networking.response.company.DashboardResponse;
import com.dradato.networking.response.mcompany.AddUpdateDiverResponse;
import com.dradato.networking.response.mcompany.DriverActivityResponse;
import com.dradato.networking.response.mcompany.DriverListingResponse;
import com.dradato.networking.response.seller.SellerOrderDetailResponse;
import com.dradato.networking.response.seller.SellerOrdersResponse;
import com.dradato.utils.LocalPreferences;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Single-element enum used as a process-wide singleton; callers go through INSTANCE. Every request
 * reads the stored user and the language from LocalPreferences at call time, so a change to either
 * applies to the next request.
 */
public enum ServiceManager {
    INSTANCE;

    /**
     * Every method below has the same shape: read the user, build the call with the language last,
     * enqueue it through RetryCallback, and only then signal loading start.
     */
    public void companyAddManager(Context context, String first_name, String mobile_no, String email, final CallBack2<AddUpdateMgrResponse> callBack) {
        // A stored user is required. If getUser returns null, the next line throws
        // NullPointerException before any request is made.
        final User user = LocalPreferences.getUser(context);
        Call<AddUpdateMgrResponse> call = getServices(context).companyAddManager(user.getUserID(), user.getAccessToken(), user.getCompanyId(), first_name,
                mobile_no, email, LocalPreferences.getString(context, "language"));
        // RetryCallback gets the call and 3 as its retry setting. callBack is touched only from
        // the onFinal* hooks, so individual attempts are not reported to the caller.
        call.enqueue(new RetryCallback<AddUpdateMgrResponse>(call, 3) {
            @Override
            public void onFinalResponse(Call<AddUpdateMgrResponse> call, Response<AddUpdateMgrResponse> response) {
                // Loading is ended before the outcome is dispatched, on both the response path and
                // the failure path, so success or error handling always sees loading already
                // closed.
                callBack.onLoadingEnd();
                // Short-circuit: the body reaches handleBaseResponse only when handleResponse
                // accepts the HTTP response, and onSuccess runs only when both return true. On any
                // other result, this block calls nothing itself beyond what those helpers do with
                // callBack.
                if (handleResponse(response, callBack) && handleBaseResponse(context, response.body(), callBack)) {
                    callBack.onSuccess(response.body(), response.message());
                }
            }

            @Override
            public void onFinalFailure(Call<AddUpdateMgrResponse> call, Throwable t) {
                callBack.onLoadingEnd();
                // Failures that reach this hook are handed to handleException, which decides how t
                // is reported through callBack.
                handleException(t, callBack);
            }
        });
        // This runs after enqueue returns. Retrofit on Android posts response callbacks to the
        // main thread, so when this method is called from the main thread, onLoadingStarted still
        // fires before onLoadingEnd. From another thread that order is not guaranteed.
        callBack.onLoadingStarted();
    }

    public void companyEditManager(Context context, String mId, String first_name, String mobile_no, String email, final CallBack2<AddUpdateMgrResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        Call<AddUpdateMgrResponse> call = getServices(context).companyEditManager(user.getUserID(), user.getAccessToken(), user.getCompanyId(), mId, first_name,
                mobile_no, email, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<AddUpdateMgrResponse>(call, 3) {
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
        // Same parameters as the driver status change, but sent to the manager endpoint. mId names
        // a manager here.
        Call<BaseResponse> call = getServices(context).companyChangeManagerStatus(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mId, status, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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
        Call<BaseResponse> call = getServices(context).companyDeleteManager(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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
        // The dashboard is scoped by the company id stored on the user, not by any argument.
        Call<DashboardResponse> call = getServices(context).managerDashboard(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DashboardResponse>(call, 3) {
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
        Call<DriverListingResponse> call = getServices(context).companyDriverList(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverListingResponse>(call, 3) {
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
        // status is sent as given. Allowed values are left to the server.
        Call<BaseResponse> call = getServices(context).companyChangeDriverStatus(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mId, status, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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

    public void companyAddDriver(Context context, String first_name, String last_name, String email, String mobile_no,
                                 String address, String city, String zip_code, File profilePic, final CallBack2<AddUpdateDiverResponse> callBack) {
        final User user = LocalPreferences.getUser(context);

        // The image part stays null when no picture is given. Retrofit omits a null part argument,
        // so that request carries only the text fields.
        MultipartBody.Part userImage = null;
        if (profilePic != null) {
            // OkHttp reads the file when the body is written, not here. The file must still exist
            // every time the call is sent.
            RequestBody propertyImage = RequestBody.create(MediaType.parse("multipart/form-data"), profilePic);
            // The server sees the field name userImage and the file's own name as the filename.
            userImage = MultipartBody.Part.createFormData("userImage", profilePic.getName(), propertyImage);
        }
        // Each value is wrapped as a text/plain RequestBody so it goes out as raw text in its own
        // part. RequestBody.create dereferences the string, so every value here must be non-null,
        // including the stored user fields and the language.
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), user.getUserID());
        RequestBody access_token = RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken());
        RequestBody company_id = RequestBody.create(MediaType.parse("text/plain"), user.getCompanyId());
        RequestBody first_name1 = RequestBody.create(MediaType.parse("text/plain"), first_name);
        RequestBody last_name1 = RequestBody.create(MediaType.parse("text/plain"), last_name);
        RequestBody lng = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody email1 = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody mobile_no1 = RequestBody.create(MediaType.parse("text/plain"), mobile_no);
        RequestBody address1 = RequestBody.create(MediaType.parse("text/plain"), address);
        RequestBody city1 = RequestBody.create(MediaType.parse("text/plain"), city);
        RequestBody zip_code1 = RequestBody.create(MediaType.parse("text/plain"), zip_code);

        // Arguments are positional and must follow the companyAddDriver signature of the service
        // interface. All text parts share one type, so a swap still compiles and sends a field
        // under the wrong name.
        Call<AddUpdateDiverResponse> call = getServices(context).companyAddDriver(userImage, user_id,
                access_token, company_id, first_name1, last_name1, email1, mobile_no1, address1, city1, zip_code1, lng);
        call.enqueue(new RetryCallback<AddUpdateDiverResponse>(call, 3) {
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
        Call<BaseResponse> call = getServices(context).companyDeleteDriver(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mID, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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
     * mobile_no comes before address, and email comes after zip_code.
     */
    public void companyEditDriver(Context context, String dId, String first_name, String last_name, String mobile_no, String address, String city, String zip_code, String email, File profilePic, final CallBack2<AddUpdateDiverResponse> callBack) {
        final User user = LocalPreferences.getUser(context);

        MultipartBody.Part userImage = null;
        if (profilePic != null) {
            RequestBody propertyImage = RequestBody.create(MediaType.parse("multipart/form-data"), profilePic);
            userImage = MultipartBody.Part.createFormData("userImage", profilePic.getName(), propertyImage);
        }
        RequestBody user_id = RequestBody.create(MediaType.parse("text/plain"), user.getUserID());
        RequestBody access_token = RequestBody.create(MediaType.parse("text/plain"), user.getAccessToken());
        RequestBody company_id = RequestBody.create(MediaType.parse("text/plain"), user.getCompanyId());
        RequestBody first_name1 = RequestBody.create(MediaType.parse("text/plain"), first_name);
        RequestBody last_name1 = RequestBody.create(MediaType.parse("text/plain"), last_name);
        RequestBody driver_id = RequestBody.create(MediaType.parse("text/plain"), dId);
        RequestBody lng = RequestBody.create(MediaType.parse("text/plain"), LocalPreferences.getString(context, "language"));
        RequestBody address1 = RequestBody.create(MediaType.parse("text/plain"), address);
        RequestBody city1 = RequestBody.create(MediaType.parse("text/plain"), city);
        RequestBody zip_code1 = RequestBody.create(MediaType.parse("text/plain"), zip_code);
        RequestBody email1 = RequestBody.create(MediaType.parse("text/plain"), email);
        RequestBody mobile_no1 = RequestBody.create(MediaType.parse("text/plain"), mobile_no);

        // This order differs from companyAddDriver. driver_id comes before company_id, and email
        // and mobile_no come after zip_code. Keep it aligned with the companyEditDriver signature,
        // because a swapped part still compiles.
        Call<AddUpdateDiverResponse> call = getServices(context).companyEditDriver(userImage, user_id, access_token, driver_id,
                company_id, first_name1, last_name1, address1, city1, zip_code1, email1, mobile_no1, lng);
        call.enqueue(new RetryCallback<AddUpdateDiverResponse>(call, 3) {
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
        Call<DriverActivityResponse> call = getServices(context).companyDriverActivity(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), dID, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<DriverActivityResponse>(call, 3) {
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

    public void sellerOrders(Context context, String order_status, String type,
                             String page_number, final CallBack2<SellerOrdersResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // Only this request uses getServicesVersion2. The shop comes from the SHOP_ID preference,
        // not the user's company. The sort comes from the SELLER_MANAGE_ORDER_SORT preference, so
        // the listing follows whatever sort was last saved. page_number is passed through as
        // given.
        Call<SellerOrdersResponse> call = getServicesVersion2(context).sellerOrders(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), order_status, type,
                LocalPreferences.getString(context, "SELLER_MANAGE_ORDER_SORT"), page_number,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<SellerOrdersResponse>(call, 3) {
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
        // Seller endpoints are scoped by the SHOP_ID preference rather than by
        // user.getCompanyId().
        Call<SellerOrderDetailResponse> call = getServices(context).sellerOrderDetail(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), order_id, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<SellerOrderDetailResponse>(call, 3) {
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
        // Same scoping as sellerOrderDetail. The order to cancel is identified only by order_id
        // within the stored shop.
        Call<BaseResponse> call = getServices(context).sellerCancelOrder(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), order_id, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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

    public void sellerMakeOrderReady(Context context, String order_id, String enable_time_limit,
                                     String time_limit, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // enable_time_limit and time_limit are forwarded as strings. Nothing here checks their
        // format or how they relate to each other.
        Call<BaseResponse> call = getServices(context).sellerMakeOrderReady(user.getUserID(), user.getAccessToken(),
                LocalPreferences.getString(context, "SHOP_ID"), order_id, enable_time_limit, time_limit,
                LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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

    public void driverManagerSetDriver(Context context, String mId, String driverId, final CallBack2<BaseResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // mId goes before driverId. Both are plain strings, so swapping them still compiles and
        // assigns the wrong pair.
        Call<BaseResponse> call = getServices(context).companyDriverMSet(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), mId, driverId, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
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

    public void companyRevenue(Context context, String from, String to, final CallBack2<CompanyRevenueResponse> callBack) {
        final User user = LocalPreferences.getUser(context);
        // from and to are sent as given. Nothing here checks their format or that from precedes
        // to.
        Call<CompanyRevenueResponse> call = getServices(context).companyRevenue(user.getUserID(), user.getAccessToken(),
                user.getCompanyId(), from, to, LocalPreferences.getString(context, "language"));
        call.enqueue(new RetryCallback<CompanyRevenueResponse>(call, 3) {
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

}
