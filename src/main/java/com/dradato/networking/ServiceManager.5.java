package com.dradato.networking;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import com.dradato.dao.User;
import com.dradato.manager.CategoryManager;
import com.dradato.manager.DefaultDAddressManager;
import com.dradato.networking.response.AddAddressResponse;
import com.dradato.networking.response.AllProductResponse;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.DAddressResponse;
import com.dradato.networking.response.HomeBannerResponse;
import com.dradato.networking.response.LatLngListResponse;
import com.dradato.networking.response.ProductDetailResponse;
import com.dradato.networking.response.SubCategoryResponse;
import com.dradato.networking.response.WishListResponse;
import com.dradato.networking.response.user.DeliveryAddressResponse;
import com.dradato.ui.user.DAddress;
import com.dradato.ui.user.WishListItem;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An enum with a single constant gives one ServiceManager per process. The JVM creates it once and
 * thread-safely on first use.
 */
public enum ServiceManager {
	INSTANCE;

	private final String TAG = ServiceManager.class.getSimpleName();

	/**
	 * Every request reads the user and language from LocalPreferences at call time, so a login or
	 * language change applies to the next request without rebuilding anything.
	 */
	public void homeBanner(final Context context, final CallBack2<HomeBannerResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<HomeBannerResponse> call = getServices(context).homeShopBanner(user.getUserID(), user.getAccessToken(), lang);

		// The 3 is handed to RetryCallback together with the call. The outcome reaches
		// onFinalResponse or onFinalFailure, never the plain Callback methods.
		call.enqueue(new RetryCallback<HomeBannerResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<HomeBannerResponse> call, Response<HomeBannerResponse> response) {
				// onLoadingEnd is called before the response is checked. Loading stops even when
				// handleResponse or handleBaseResponse rejects the result, and onSuccess only runs
				// when both return true.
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

		// Runs after enqueue but before any result. Retrofit delivers enqueue callbacks on the
		// Android main thread, so for a main-thread caller onLoadingStarted always comes before
		// the matching onLoadingEnd. The same order holds in every method below.
		callBack.onLoadingStarted();
	}

	public void userHomeCategories(final Context context, final CallBack2<HomeCategoryResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<HomeCategoryResponse> call = getServices(context).userShopCategory(user.getUserID(), user.getAccessToken(), lang);

		call.enqueue(new RetryCallback<HomeCategoryResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<HomeCategoryResponse> call, Response<HomeCategoryResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
						// Categories are cached only after the callback has run. Code inside
						// onSuccess that reads CategoryManager still sees the previous categories.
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
		// This goes through getServicesVersion2, not getServices. The sort order is not a
		// parameter; it is read from the "USER_PRODUCTS_LIST_SORT" preference on every call.
		Call<AllProductResponse> call = getServicesVersion2(context).userViewAllProducts
				(user.getUserID(), user.getAccessToken(), categoryId, subCategoryId, brand,
						searchMinPrice, searchMaxPrice, searchKeyword,
						LocalPreferences.getString(context, "USER_PRODUCTS_LIST_SORT"),
						page, lang);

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

	public void userGetProductDetails(final Context context, String productId, final CallBack2<ProductDetailResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		final String ipAddress;
		String lang = LocalPreferences.getString(context, "language");
		// The WiFi address is sent as ipAddress, and an empty string is sent when there is no
		// context.
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
		} else {
			ipAddress = "";
		}

		Call<ProductDetailResponse> call = getServices(context).getProductDetails(user.getUserID(), user.getAccessToken(),
				productId, lang, ipAddress);
		call.enqueue(new RetryCallback<ProductDetailResponse>(call, 3) {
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

	public void userSubmitReview(final Context context, String orderId, String variantId,
								 String rating, String description, final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<BaseResponse> call =
				getServices(context).reviewOrder(user.getUserID(), user.getAccessToken(), orderId,
						variantId, rating, description, lang);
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


	/**
	 * pageNumber and pageSize are passed as strings exactly as given. Paging rules are left to the
	 * server.
	 */
	public void getAllDAddresses(final Context context, String pageNumber,
								 String pageSize,
								 final CallBack2<DAddressResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<DAddressResponse> call = getServices(context).getAllDeliveryAddress(user.getUserID(), user.getAccessToken(),
				pageNumber, pageSize, lang);

		call.enqueue(new RetryCallback<DAddressResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<DAddressResponse> call, Response<DAddressResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
						// onSuccess has already run, so any exception here, such as a null result
						// list or a null isDefault, is logged and does not reach the callback.
						try {
							// Only the first address flagged "1" is saved as default. If none is
							// flagged, the stored default is left unchanged rather than cleared.
							for (DAddress dAddress : response.body().result) {
								// isDefault is compared as the string "1", not as a boolean or
								// number.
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



	public void getSubCategoryProducts(final Context context, String cat_id, String subcat_id, String brand_code,
									   final CallBack2<SubCategoryResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		// cat_id sits between the user id and the access token. This follows the service method's
		// parameter order and must not be "tidied" to the usual layout.
		Call<SubCategoryResponse> call = getServices(context).getSubCategoriesProducts(user.getUserID(), cat_id,
																					user.getAccessToken(), subcat_id, brand_code, lang);

		call.enqueue(new RetryCallback<SubCategoryResponse>(call, 3) {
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

	/**
	 * The arguments are forwarded positionally to addDAddress, and lang always comes last. Adding
	 * a field means inserting it at the matching position in both places.
	 */
	public void addDAddresses(final Context context, String addressLine1,
												 String addressLine2,
												 String houseNumber,
												 String buildingNumber,
												 String pincode,
												 String countryId,
												 String stateId,
												 String cityId,
												 String nearBy,
												 String lat,
												 String lon,
												 String fullName,
												 String countryCode,
												 String mobileNumber, final CallBack2<AddAddressResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		Call<AddAddressResponse> call = getServices(context).addDAddress(user.getUserID(),
				user.getAccessToken(),
				addressLine1,
				addressLine2,
				houseNumber,
				buildingNumber,
				pincode,
				countryId,
				stateId,
				cityId,
				nearBy,
				lat,
				lon,
				fullName,
				countryCode,
				mobileNumber,
				lang);
		call.enqueue(new RetryCallback<AddAddressResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<AddAddressResponse> call, Response<AddAddressResponse> response) {
				callBack.onLoadingEnd();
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

	public void getDeliveryAddress(final Context context, String cartTotal,
								   String currency,
								   final String deliveryType,
								   final CallBack2<DeliveryAddressResponse> callBack) {

		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		Call<DeliveryAddressResponse> call = getServices(context).getDeliveryAddress(user.getUserID(),
				user.getAccessToken(),
				cartTotal,
				currency,
				deliveryType,
				lang);
		// This uses a plain Callback instead of RetryCallback, so there is a single attempt. When
		// handleResponse returns false, onError additionally receives the HTTP code and message.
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

		// lang is passed before latitude and longitude here, unlike most calls. The order must
		// match the service method's parameter order.
		Call<BaseResponse> call = getServices(context).verifyDeliveryLatLng(user.getUserID(),
				user.getAccessToken(),
				lang,
				latitude,
				longitude);
		// A single attempt with a plain Callback. Unlike getDeliveryAddress, nothing beyond
		// handleResponse runs when it returns false.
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
		// A single attempt with a plain Callback. When handleResponse returns false, onError also
		// gets the HTTP code and message.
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
							   String addressLine1,
							   String addressLine2,
							   String houseNumber,
							   String buildingNumber,
							   String pincode,
							   String countryId,
							   String stateId,
							   String cityId,
							   String nearBy,
							   String lat,
							   String lon,
							   String fullName,
							   String countryCode,
							   String mobileNumber,
							   String addressId,
				final CallBack2<AddAddressResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");

		// Same field order as addDAddresses, with addressId inserted before lang.
		Call<AddAddressResponse> call = getServices(context).editDAddress(user.getUserID(), user.getAccessToken(),
				addressLine1,
				addressLine2,
				houseNumber,
				buildingNumber,
				pincode,
				countryId,
				stateId,
				cityId,
				nearBy,
				lat,
				lon,
				fullName,
				countryCode,
				mobileNumber,
				addressId, lang);
		call.enqueue(new RetryCallback<AddAddressResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<AddAddressResponse> call, Response<AddAddressResponse> response) {
				callBack.onLoadingEnd();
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
		Call<BaseResponse> call = getServices(context).setDefDAddress(user.getUserID(), user.getAccessToken(),
				addressId, lang);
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


	public void deleteDAddresses(final Context context, String addressId,
								 final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<BaseResponse> call = getServices(context).deleteDAddress(user.getUserID(),
				user.getAccessToken(), addressId, lang);
		call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();

				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());

						// The cached default is cleared only when it is the deleted address and is
						// itself flagged "1". Deleting any other address leaves the cache alone.
						DAddress dAddress = DefaultDAddressManager.INSTANCE.getDefaultAddress(context, DAddress.class);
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
	 * start and pageSize are forwarded unchanged. The paging semantics belong to the server.
	 */
	public void getUserWishList(final Context context, String start,
									String pageSize,
									final CallBack2<WishListResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<WishListResponse> call = getServices(context).getUserWishList(user.getUserID(), user.getAccessToken(), start,
				pageSize, lang);

		call.enqueue(new RetryCallback<WishListResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<WishListResponse> call, Response<WishListResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						callBack.onSuccess(response.body(), response.message());
						try {
							// The list is sized to the result count. A null result throws here and
							// is caught below, leaving the local wish list as it was.
							ArrayList<String> itemIds = new ArrayList<>(response.body().result.size());
							for (WishListItem wishListItem : response.body().result) {
								itemIds.add(wishListItem.productId);
							}
							// The ids are added after onSuccess, so the callback runs before the
							// local wish list holds this page's products. This call adds ids and
							// does not replace the list, so earlier pages stay in it.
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
										 String variantId,
										 final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<BaseResponse> call = getServices(context).removeFromUserWishList(user.getUserID(),
				user.getAccessToken(), productId, variantId, lang);

		call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						// The log call is what performs the local removal, and its result is what
						// gets logged. The call after onSuccess repeats it for the same productId,
						// so the callback already sees the id gone from the local wish set.
						AppLogger.i(TAG, "Removed from local : " + LocalPreferences.removeFromWishSet(context, productId));
						callBack.onSuccess(response.body(), response.message());
						// The local wish set is only touched once the server has accepted the
						// removal. A failed or rejected request leaves the local set as it was.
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
										 String variantId,
										 final CallBack2<BaseResponse> callBack) {
		User user = LocalPreferences.getUser(context);
		String lang = LocalPreferences.getString(context, "language");
		Call<BaseResponse> call = getServices(context).moveToUserWishList(user.getUserID(),
				user.getAccessToken(), productId, variantId, lang);
		call.enqueue(new RetryCallback<BaseResponse>(call, 3) {
			@Override
			public void onFinalResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
				callBack.onLoadingEnd();
				if (handleResponse(response, callBack)) {
					if (handleBaseResponse(context, response.body(), callBack)) {
						// As in removeFromUserWishListItem, the log line itself removes productId
						// from the local wish set. A successful move therefore clears the id
						// locally even though the item was moved rather than deleted.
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

}
