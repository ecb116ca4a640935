/*
 * Declares the Retrofit service for every HTTP call the app makes to its backend. Each method
 * names one relative path, sends its arguments as form fields or multipart parts, and returns a
 * Call whose reply body is converted into the declared response type. Retrofit builds the
 * implementation at runtime, and no request goes out until the returned Call is executed or
 * enqueued. Most methods send a userId and accessToken pair plus an appLang field. Several Java
 * methods share one path and differ only in the fields they send or the type they parse the reply
 * into.
 */
package com.dradato.networking;

import com.dradato.networking.response.AddAddressResponse;
import com.dradato.networking.response.AddressResponse;
import com.dradato.networking.response.AllProductResponse;
import com.dradato.networking.response.AllShopsResponse;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CartResponse;
import com.dradato.networking.response.CategoryProductResponse;
import com.dradato.networking.response.CheckoutResponse;
import com.dradato.networking.response.DAddressResponse;
import com.dradato.networking.response.DriverDashboard;
import com.dradato.networking.response.DriverHistoryResponse;
import com.dradato.networking.response.DriverOrderDetailResponse;
import com.dradato.networking.response.DriverOrderResponse;
import com.dradato.networking.response.HomeBannerResponse;
import com.dradato.networking.response.LatLngListResponse;
import com.dradato.networking.response.MyOrderResponse;
import com.dradato.networking.response.NearByDriversResponse;
import com.dradato.networking.response.NotificationResponse;
import com.dradato.networking.response.OrderDetailResponse;
import com.dradato.networking.response.ProductCommentResponse;
import com.dradato.networking.response.ProductDetailResponse;
import com.dradato.networking.response.ProfileResponse;
import com.dradato.networking.response.SearchResponse;
import com.dradato.networking.response.SellerDashboard;
import com.dradato.networking.response.SellerProductDetail;
import com.dradato.networking.response.SellerProductsResponse;
import com.dradato.networking.response.SellerShopResponse;
import com.dradato.networking.response.ShopCategories;
import com.dradato.networking.response.ShopHomeResponse;
import com.dradato.networking.response.ShopHomeResponseNew;
import com.dradato.networking.response.SubCategoryResponse;
import com.dradato.networking.response.UOrderDetailResponse;
import com.dradato.networking.response.UserOrderResponse;
import com.dradato.networking.response.ValidateProductsResponse;
import com.dradato.networking.response.VerifyOtpResponse;
import com.dradato.networking.response.WishListResponse;
import com.dradato.networking.response.company.AddUpdateMgrResponse;
import com.dradato.networking.response.company.CompanyDetResponse;
import com.dradato.networking.response.company.CompanyRevenueResponse;
import com.dradato.networking.response.company.DashboardResponse;
import com.dradato.networking.response.company.ManagerListingResponse;
import com.dradato.networking.response.mcompany.AddUpdateDiverResponse;
import com.dradato.networking.response.mcompany.DriverActivityResponse;
import com.dradato.networking.response.mcompany.DriverListingResponse;
import com.dradato.networking.response.mcompany.ODriversResponse;
import com.dradato.networking.response.seller.ProductReviewResponse;
import com.dradato.networking.response.seller.SellerOrderDetailResponse;
import com.dradato.networking.response.seller.SellerOrdersResponse;
import com.dradato.networking.response.user.AddCardResponse;
import com.dradato.networking.response.user.CancelOrderResponse;
import com.dradato.networking.response.user.CardListingResponse;
import com.dradato.networking.response.user.DeliveryAddressResponse;
import com.dradato.networking.response.user.LastOrderResponse;
import com.dradato.networking.response.user.OfferResponse;
import com.dradato.networking.response.user.OrderStateResponse;
import com.dradato.networking.response.user.PaymentTypeResponse;
import com.dradato.networking.response.user.PaymentsCardsResponse;
import com.dradato.networking.response.user.ShopDetailsResponse;
import com.dradato.networking.response.user.TagsResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface ApiInterface {
    /**
     * Sends the three address parts buildingNum, street and zone as separate form fields and reads
     * the reply as DeliveryAddressResponse. Retrofit percent-encodes each value, so a street such
     * as "A&B" goes out as "A%26B". The ampersand then stays inside one field and does not split
     * the form body.
     */
    @FormUrlEncoded
    @POST("get_delivery_address")
    Call<DeliveryAddressResponse> getDeliveryAddress(@Field("userId") String userId,
                                                     @Field("accessToken") String accessToken,
                                                     @Field("buildingNum") String buildingNum,
                                                     @Field("street") String street,
                                                     @Field("zone") String zone,
                                                     @Field("appLang") String appLang);

    /**
     * Takes lat and lng as Strings, so the caller decides their text form; String.valueOf(25.3)
     * sends "25.3" unchanged. Unlike most calls here, appLang comes before the coordinates, so a
     * positional caller must follow this method's own order. The reply is read only as a
     * BaseResponse.
     */
    @FormUrlEncoded
    @POST("get_delivery_lat_lng_verify")
    Call<BaseResponse> verifyDeliveryLatLng(@Field("userId") String userId,
                                            @Field("accessToken") String accessToken,
                                            @Field("appLang") String appLang,
                                            @Field("lat") String lat,
                                            @Field("lng") String lng);

    /**
     * Sends only the userId, accessToken and appLang fields and parses the reply as
     * LatLngListResponse. It takes no paging or filter arguments, so whatever list comes back is
     * decided by the server from these three values.
     */
    @FormUrlEncoded
    @POST("get_delivery_lat_lng")
    Call<LatLngListResponse> getDeliveryLatLng(@Field("userId") String userId,
                                            @Field("accessToken") String accessToken,
                                            @Field("appLang") String appLang);

    /**
     * Shares the driver_to_sender_rating path with rateDriverToSender below. This variant adds
     * multipleReferenceId and parses the reply as DriverOrderDetailResponse instead of
     * OrderDetailResponse. Calling this one with a null multipleReferenceId sends exactly the same
     * keys as the other method, because Retrofit drops null fields. Only the Java type used to
     * read the body then differs.
     */
    @FormUrlEncoded
    @POST("driver_to_sender_rating")
    Call<DriverOrderDetailResponse> rateDriverToSenderOrder(@Field("userId") String userId,
                                                     @Field("accessToken") String accessToken,
                                                     @Field("orderId") String orderId,
                                                     @Field("multipleReferenceId") String multipleReferenceId,
                                                     @Field("rating") String rating,
                                                     @Field("appLang") String appLang);

    /**
     * Same path as rateDriverToSenderOrder, minus multipleReferenceId. For example, orderId "12"
     * and rating "5" produce the form body fields userId, accessToken, orderId=12, rating=5 and
     * appLang, in that order. The reply is parsed as OrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("driver_to_sender_rating")
    Call<OrderDetailResponse> rateDriverToSender(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("orderId") String orderId,
                                      @Field("rating") String rating,
                                      @Field("appLang") String appLang);

    /**
     * Posts to sender_to_driver_rating, which is the reverse direction of driver_to_sender_rating.
     * The rating is passed through as text exactly as the caller formats it, so "4" and "4.0"
     * reach the server as different strings.
     */
    @FormUrlEncoded
    @POST("sender_to_driver_rating")
    Call<OrderDetailResponse> rateSenderToDriver(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("orderId") String orderId,
                                      @Field("rating") String rating,
                                      @Field("appLang") String appLang);

    /**
     * Pairs with rateDriverToReceiver on the driver_to_receiver_rating path, in the same way
     * rateDriverToSenderOrder pairs with rateDriverToSender. It adds multipleReferenceId between
     * orderId and rating and reads the reply as DriverOrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("driver_to_receiver_rating")
    Call<DriverOrderDetailResponse> rateDriverToReceiverOrder(@Field("userId") String userId,
                                                        @Field("accessToken") String accessToken,
                                                        @Field("orderId") String orderId,
                                                        @Field("multipleReferenceId") String multipleReferenceId,
                                                        @Field("rating") String rating,
                                                        @Field("appLang") String appLang);

    /**
     * Same path as rateDriverToReceiverOrder, minus multipleReferenceId, with the reply read as
     * OrderDetailResponse. Each Call this returns can be executed only once. To send a rating
     * again, clone the Call or invoke this method again.
     */
    @FormUrlEncoded
    @POST("driver_to_receiver_rating")
    Call<OrderDetailResponse> rateDriverToReceiver(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("orderId") String orderId,
                                      @Field("rating") String rating,
                                      @Field("appLang") String appLang);

    /**
     * Posts to receiver_to_driver_rating with the same five-field shape as rateSenderToDriver. The
     * orderId and rating keys are identical, so only the path tells the server which side is
     * rating whom.
     */
    @FormUrlEncoded
    @POST("receiver_to_driver_rating")
    Call<OrderDetailResponse> rateReceiverToDriver(@Field("userId") String userId,
                                                 @Field("accessToken") String accessToken,
                                                 @Field("orderId") String orderId,
                                                 @Field("rating") String rating,
                                                 @Field("appLang") String appLang);

    /**
     * Shares the report_blacklist path with reportBlackList below and adds multipleReferenceId,
     * with the reply read as DriverOrderDetailResponse. Both type and description are free text
     * from the caller. Retrofit form-encodes them, so line breaks or symbols in the description
     * arrive within its own field.
     */
    @FormUrlEncoded
    @POST("report_blacklist")
    Call<DriverOrderDetailResponse> reportBlackListOrderList(@Field("userId") String userId,
                                                  @Field("accessToken") String accessToken,
                                                  @Field("orderId") String orderId,
                                                  @Field("multipleReferenceId") String multipleReferenceId,
                                                  @Field("type") String type,
                                                  @Field("description") String description,
                                                  @Field("appLang") String appLang);

    /**
     * Same path and fields as reportBlackListOrderList except for multipleReferenceId. The reply
     * is parsed as OrderDetailResponse. Passing a null type leaves the type key out of the body
     * entirely, rather than sending it empty.
     */
    @FormUrlEncoded
    @POST("report_blacklist")
    Call<OrderDetailResponse> reportBlackList(@Field("userId") String userId,
                                                  @Field("accessToken") String accessToken,
                                                  @Field("orderId") String orderId,
                                                  @Field("type") String type,
                                                  @Field("description") String description,
                                                  @Field("appLang") String appLang);

    /**
     * Uses a separate path, report_receiver_blacklist, and sends no type field. Only orderId and
     * description identify the report, alongside the usual userId, accessToken and appLang.
     */
    @FormUrlEncoded
    @POST("report_receiver_blacklist")
    Call<OrderDetailResponse> reportReceiverBlacklist(@Field("userId") String userId,
                                                      @Field("accessToken") String accessToken,
                                                      @Field("orderId") String orderId,
                                                      @Field("description") String description,
                                                      @Field("appLang") String appLang);



    /**
     * HomeCategoryResponse has no import here, so it resolves from com.dradato.networking itself.
     * The call sends just the three common fields to get_categories.
     */
    @FormUrlEncoded
    @POST("get_categories")
    Call<HomeCategoryResponse> userShopCategory(@Field("userId") String userId,
                                                @Field("accessToken") String accessToken,
                                                @Field("appLang") String appLang);

    /**
     * Posts categoryId with offset and limit, all as Strings. The values are sent exactly as
     * given, so "0" and "" are different requests: the second sends an empty offset field. The
     * reply is read as SubCategoryResponse.
     */
    @FormUrlEncoded
    @POST("get_sub_categories")
    Call<SubCategoryResponse> getSubCategoriesProducts(@Field("userId") String userId,
                                                @Field("accessToken") String accessToken,
                                                @Field("categoryId") String categoryId,
                                                @Field("offset") String offset,
                                                @Field("limit") String limit,
                                                @Field("appLang") String appLang);

    /**
     * Sends offset and limit before productType, search and ipAddress, with appLang last. A null
     * search drops the key, while "" sends search with an empty value; the server may treat these
     * two cases differently.
     */
    @FormUrlEncoded
    @POST("all_shops")
    Call<AllShopsResponse> userAllShops(@Field("userId") String userId,
                                                 @Field("accessToken") String accessToken,
                                                 @Field("offset") String offset,
                                                 @Field("limit") String limit,
                                       @Field("productType") String productType,
                                        @Field("search") String search,
                                        @Field("ipAddress") String ipAddress,
                                                @Field("appLang") String appLang);


    /**
     * Posts only the three common fields to home_banner and reads the reply as HomeBannerResponse.
     * It takes no paging arguments.
     */
    @FormUrlEncoded
    @POST("home_banner")
    Call<HomeBannerResponse> homeShopBanner(@Field("userId") String userId,
                                                 @Field("accessToken") String accessToken,
                                                 @Field("appLang") String appLang);

    /**
     * Posts to shop_home with paging fields and reads the reply as ShopHomeResponse. shopHomeNew
     * below uses a different path and response type, so switching between the two changes both the
     * endpoint and the model the caller receives.
     */
    @FormUrlEncoded
    @POST("shop_home")
    Call<ShopHomeResponse> shopHome(@Field("userId") String userId,
                                    @Field("accessToken") String accessToken,
                                    @Field("offset") String offset,
                                    @Field("limit") String limit,
                                    @Field("appLang") String appLang);

    /**
     * Same argument list as shopHome with ipAddress appended last, sent to shop_home_new and
     * parsed as ShopHomeResponseNew. The ipAddress string is sent as provided, with no formatting
     * or checking by Retrofit.
     */
    @FormUrlEncoded
    @POST("shop_home_new")
    Call<ShopHomeResponseNew> shopHomeNew(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("offset") String offset,
                                          @Field("limit") String limit,
                                          @Field("appLang") String appLang,
                                          @Field("ipAddress") String ipAddress);

    /**
     * Sends eleven fields: paging, a price range, categoryId, search, sort and productType. The
     * price bounds are Strings, so a caller can leave either one out by passing null, which omits
     * the key. Passing "" instead sends minPrice with an empty value. The reply is parsed as
     * AllProductResponse.
     */
    @FormUrlEncoded
    @POST("all_products")
    Call<AllProductResponse> userViewAllProducts(@Field("userId") String userId,
                                                 @Field("accessToken") String accessToken,
                                                 @Field("offset") String offset,
                                                 @Field("limit") String limit,
                                                 @Field("minPrice") String minPrice,
                                                 @Field("maxPrice") String maxPrice,
                                                 @Field("categoryId") String categoryId,
                                                 @Field("search") String search,
                                                 @Field("sort") String sort,
                                                 @Field("productType") String productType,
                                                 @Field("appLang") String appLang);

    /**
     * Here minPrice and maxPrice come after appLang at the end, whereas userViewAllProducts places
     * them right after limit. Positional callers must follow each method's own order, or the price
     * values land under other keys. The call also scopes the request with shopId and productType.
     */
    @FormUrlEncoded
    @POST("category_products")
    Call<CategoryProductResponse> userCategoryProducts(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("categoryId") String categoryId,
                                                   @Field("offset") String offset,
                                                   @Field("limit") String limit,
                                                   @Field("search") String search,
                                                   @Field("sort") String sort,
                                                       @Field("shopId") String shopId,
                                                       @Field("productType") String productType,
                                                       @Field("appLang") String appLang,
                                                       @Field("minPrice") String minPrice,
                                                       @Field("maxPrice") String maxPrice

    );


    /**
     * Sends no userId or accessToken, only search, paging, categoryId and appLang. It is one of
     * the few calls that can go out without a logged-in identity.
     */
    @FormUrlEncoded
    @POST("get_tags")
    Call<TagsResponse> getSearchTags(@Field("search") String search,
                                     @Field("offset") String offset,
                                     @Field("limit") String limit,
                                     @Field("categoryId") String categoryId,
                                     @Field("appLang") String appLang);

    /**
     * Posts twelve fields to search_filter: a search text, paging, categoryId, shopId, a price
     * range, sort, appLang and ipAddress. The reply is read as SearchResponse. Any filter passed
     * as null is left out of the body.
     */
    @FormUrlEncoded
    @POST("search_filter")
    Call<SearchResponse> searchProduct(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("search") String search,
                                           @Field("offset") String offset,
                                           @Field("limit") String limit,
                                           @Field("categoryId") String categoryId,
                                           @Field("shopId") String shopId,
                                           @Field("minPrice") String minPrice,
                                           @Field("maxPrice") String maxPrice,
                                           @Field("sort") String sort,
                                           @Field("appLang") String appLang,
                                       @Field("ipAddress") String ipAddress);

    /**
     * Requests one shop by shopId together with offset and limit for paging, with ipAddress as the
     * final argument. The reply is parsed as ShopDetailsResponse.
     */
    @FormUrlEncoded
    @POST("shop_details")
    Call<ShopDetailsResponse> shopDetails(@Field("userId") String userId,
                                                 @Field("accessToken") String accessToken,
                                                 @Field("shopId") String shopId,
                                                 @Field("offset") String offset,
                                                 @Field("limit") String limit,
                                          @Field("appLang") String appLang,
                                          @Field("ipAddress") String ipAddress
                                          );

    /**
     * Sends quantity as a String, so the caller converts it; Integer.toString(3) posts quantity=3.
     * The productId and shopId fields are sent together, and the reply is only a BaseResponse.
     */
    @FormUrlEncoded
    @POST("add_to_cart")
    Call<BaseResponse> userAddToCart(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("productId") String productId,
                                      @Field("quantity") String quantity,
                                      @Field("shopId") String shopId,
                                      @Field("appLang") String appLang);

    /**
     * Sends productId and shopId but no quantity field. The body therefore carries no count for
     * the removal, only which product in which shop it applies to.
     */
    @FormUrlEncoded
    @POST("remove_from_cart")
    Call<BaseResponse> userRemoveToCart(@Field("userId") String userId,
                                        @Field("accessToken") String accessToken,
                                        @Field("productId") String productId,
                                        @Field("shopId") String shopId,
                                        @Field("appLang") String appLang);

    /**
     * Posts the three common fields to get_cart_listing and parses the reply into CartResponse. It
     * takes no paging arguments.
     */
    @FormUrlEncoded
    @POST("get_cart_listing")
    Call<CartResponse> userGetCart(@Field("userId") String userId,
                                        @Field("accessToken") String accessToken,
                                        @Field("appLang") String appLang);

    /**
     * Posts the card number, expiry month and year, and cardType as form fields in the request
     * body, followed by forFuture and isDefault. All values are Strings, so a flag is sent as
     * whatever text the caller chooses, such as "1" or "true".
     */
    @FormUrlEncoded
    @POST("save_payment_card")
    Call<AddCardResponse> addPaymentCard(@Field("userId") String userId,
                                        @Field("accessToken") String accessToken,
                                        @Field("cardNumber") String cardNumber,
                                        @Field("expiryMonth") String expiryMonth,
                                        @Field("expiryYear") String expiryYear,
                                        @Field("cardType") String cardType,
                                         @Field("forFuture") String forFuture,
                                        @Field("isDefault") String isDefault,
                                        @Field("appLang") String appLang);

    /**
     * The only GET in this interface. It takes no parameters, so the request is just the relative
     * path, with no query string, body or auth fields. The reply is parsed as
     * PaymentsCardsResponse.
     */
    @GET("get_payment_card")
    Call<PaymentsCardsResponse> paymentCardType();

    /**
     * Posts the three common fields to get_payment_gateway and reads the reply as
     * PaymentTypeResponse.
     */
    @FormUrlEncoded
    @POST("get_payment_gateway")
    Call<PaymentTypeResponse> getPaymentType(@Field("userId") String userId,
                                        @Field("accessToken") String accessToken,
                                        @Field("appLang") String appLang);

    /**
     * Lists saved cards using only userId, accessToken and appLang, and parses the reply into
     * CardListingResponse. It takes no paging arguments.
     */
    @FormUrlEncoded
    @POST("payment_card_list")
    Call<CardListingResponse> paymentCardList(@Field("userId") String userId,
                                             @Field("accessToken") String accessToken,
                                             @Field("appLang") String appLang);

    /**
     * Sends a single addressId along with the common fields and reads the reply as BaseResponse.
     */
    @FormUrlEncoded
    @POST("set_default_address")
    Call<BaseResponse> setDefDAddress(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("addressId") String addressId,
                                      @Field("appLang") String appLang);

    /**
     * Sends seventeen fields, including both name and firstName/lastName. The email key here is
     * written emailid, in lower case, while the registration calls use emailId; form keys are sent
     * exactly as the annotations spell them. The reply is parsed as AddAddressResponse.
     */
    @FormUrlEncoded
    @POST("add_address")
    Call<AddAddressResponse> addDAddress(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("lat") String lat,
                                         @Field("lng") String lng,
                                         @Field("address") String address,
                                      @Field("buildingNum") String buildingNum,
                                      @Field("street") String street,
                                      @Field("zone") String zone,
                                         @Field("isDefault") String isDefault,
                                         @Field("phoneNum") String phoneNum,
                                         @Field("name") String name,
                                         @Field("firstName") String firstName,
                                         @Field("lastName") String lastName,
                                         @Field("emailid") String emailid,
                                        @Field("pincode") String pincode,
                                         @Field("city") String city,
                                         @Field("appLang") String appLang);

    /**
     * Sends addressId to delete_address and reads the reply as BaseResponse. It has the same shape
     * as setDefDAddress but a different path.
     */
    @FormUrlEncoded
    @POST("delete_address")
    Call<BaseResponse> deleteDAddress(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("addressId") String addressId,
                                      @Field("appLang") String appLang);

    /**
     * Same field list as addDAddress with addressId inserted third, right after accessToken. Every
     * later argument therefore shifts by one position compared with the add call. The reply uses
     * the same AddAddressResponse type.
     */
    @FormUrlEncoded
    @POST("edit_address")
    Call<AddAddressResponse> editDAddress(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("addressId") String addressId,
                                          @Field("lat") String lat,
                                          @Field("lng") String lng,
                                          @Field("address") String address,
                                      @Field("buildingNum") String buildingNum,
                                      @Field("street") String street,
                                      @Field("zone") String zone,
                                          @Field("isDefault") String isDefault,
                                          @Field("phoneNum") String phoneNum,
                                          @Field("name") String name,
                                          @Field("firstName") String firstName,
                                          @Field("lastName") String lastName,
                                          @Field("emailid") String emailid,
                                         @Field("pincode") String pincode,
                                          @Field("city") String city,
                                          @Field("appLang") String appLang);

    /**
     * Shares the address_listing path with userAddressListing further down. Both send the same
     * five fields in the same order and parse the reply as DAddressResponse, so the two methods
     * produce identical requests.
     */
    @FormUrlEncoded
    @POST("address_listing")
    Call<DAddressResponse> getAllDeliveryAddress(@Field("userId") String userId,
                                                 @Field("accessToken") String accessToken,
                                                @Field("offset") String offset,
                                                @Field("limit") String limit,
                                                @Field("appLang") String appLang);

    /**
     * Sends cardId with the common fields to delete_payment_card and reads the reply as
     * BaseResponse.
     */
    @FormUrlEncoded
    @POST("delete_payment_card")
    Call<BaseResponse> deletePaymentCard(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("cardId") String cardId,
                                      @Field("appLang") String appLang);

    /**
     * The first of three methods on the checkout path. This one sends products as a caller-built
     * String plus a gatewayType and reads only a BaseResponse. The other two add card and billing
     * fields and parse the reply as CheckoutResponse.
     */
    @FormUrlEncoded
    @POST("checkout")
    Call<BaseResponse> checkout(@Field("userId") String userId,
                                @Field("accessToken") String accessToken,
                                @Field("products") String products,
                                @Field("deliveryAddreesId") String deliveryAddreesId,
                                @Field("gatewayType") String gatewayType,
                                @Field("appLang") String appLang);

    /**
     * Same fields as checkout with cardId inserted before appLang. The reply is parsed as
     * CheckoutResponse, so the caller receives that model instead of a bare BaseResponse for the
     * same endpoint.
     */
    @FormUrlEncoded
    @POST("checkout")
    Call<CheckoutResponse> checkoutQnb(@Field("userId") String userId,
                                @Field("accessToken") String accessToken,
                                @Field("products") String products,
                                @Field("deliveryAddreesId") String deliveryAddreesId,
                                @Field("gatewayType") String gatewayType,
                                       @Field("cardId") String cardId,
                                       @Field("appLang") String appLang);

    @FormUrlEncoded
    @POST("checkout")
    Call<CheckoutResponse> userCheckout(@Field("userId") String userId,
                                @Field("accessToken") String accessToken,
                                @Field("products") JSONArray products,
                                @Field("deliveryAddreesId") String deliveryAddreesId,
                                        @Field("cardId") String cardId,
                                        @Field("billFirstName") String billFirstName,
                                        @Field("billLastName") String billLastName,
                                        @Field("billEmail") String billEmail,
                                        @Field("billStreet1") String billStreet1,
                                        @Field("billStreet2") String billStreet2,
                                        @Field("billCity") String billCity,
                                        @Field("billState") String billState,
                                        @Field("billPostalCode") String billPostalCode,
                                        @Field("cardOfType") String cardOfType,
                                @Field("appLang") String appLang);

    /**
     * Sends orderId with the common fields to order_state and reads the reply as
     * OrderStateResponse.
     */
    @FormUrlEncoded
    @POST("order_state")
    Call<OrderStateResponse> userOrderState(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("orderId") String orderId,
                                        @Field("appLang") String appLang);

    /**
     * Posts paging, sort and search to user_order_listing and parses the reply as MyOrderResponse.
     * Passing null for search omits the key.
     */
    @FormUrlEncoded
    @POST("user_order_listing")
    Call<MyOrderResponse> userOrderListing(@Field("userId") String userId,
                                            @Field("accessToken") String accessToken,
                                            @Field("offset") String offset,
                                            @Field("limit") String limit,
                                            @Field("sort") String sort,
                                           @Field("search") String search,
                                           @Field("appLang") String appLang);

    /**
     * Posts to user_order_details and reads the reply as OrderDetailResponse. userOrderDetails
     * further down posts the same arguments to order_details and reads UOrderDetailResponse, so
     * the two are separate endpoints.
     */
    @FormUrlEncoded
    @POST("user_order_details")
    Call<OrderDetailResponse> orderDetail(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("orderId") String orderId,
                                          @Field("appLang") String appLang);

    /**
     * Sends no userId or accessToken, only the mobile number and device identification fields. It
     * is reachable before login and returns only a BaseResponse.
     */
    @FormUrlEncoded
    @POST("send_otp")
    Call<BaseResponse> sendLoginOtp(@Field("mobileNumber") String mobileNumber,
                                    @Field("deviceId") String deviceId,
                                    @Field("deviceType") String deviceType,
                                    @Field("deviceToken") String deviceToken,
                                    @Field("appLang") String appLang);

    /**
     * The code key is written in upper case as OTP; the server receives that exact key. userType
     * is also sent, and the reply is parsed as VerifyOtpResponse, the same type sellerRegistration
     * returns.
     */
    @FormUrlEncoded
    @POST("verify_otp")
    Call<VerifyOtpResponse> verifyLoginOtp(@Field("OTP") String OTP,
                                            @Field("mobileNumber") String mobileNumber,
                                            @Field("deviceId") String deviceId,
                                            @Field("deviceType") String deviceType,
                                            @Field("deviceToken") String deviceToken,
                                            @Field("userType") String userType,
                                           @Field("appLang") String appLang);

    /**
     * Registers without an accessToken and returns VerifyOtpResponse. The address parts come in
     * the order buildingNum, zone, street, whereas the address calls use buildingNum, street,
     * zone, so positional callers must not copy one argument list into the other.
     */
    @FormUrlEncoded
    @POST("seller_registration")
    Call<VerifyOtpResponse> sellerRegistration(@Field("name") String name,
                                            @Field("mobileNumber") String mobileNumber,
                                            @Field("lat") String lat,
                                           @Field("lng") String lng,
                                           @Field("address") String address,
                                               @Field("buildingNum") String buildingNum,
                                               @Field("zone") String zone,
                                               @Field("street") String street,
                                            @Field("deviceId") String deviceId,
                                            @Field("deviceType") String deviceType,
                                            @Field("deviceToken") String deviceToken,
                                            @Field("emailId") String emailId,
                                               @Field("appLang") String appLang);

    @Multipart
    @POST("driver_registration")
    Call<BaseResponse> registerDriver(@Part MultipartBody.Part image,
                                      @Part("name") RequestBody name,
                                      @Part("userAddress") RequestBody userAddress,
                                      @Part("mobileNumber") RequestBody mobileNumber,
                                      @Part("emailId") RequestBody emailId,
                                      @Part("idNumber") RequestBody idNumber,
                                      @Part("cardExpiry") RequestBody cardExpiry,
                                      @Part("dob") RequestBody dob,
                                      @Part("appLang") RequestBody appLang
    );

    /**
     * Posts the three common fields to driver_dashboard and parses the reply into DriverDashboard.
     */
    @FormUrlEncoded
    @POST("driver_dashboard")
    Call<DriverDashboard> driverDashboard(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("appLang") String appLang);


    /**
     * Posts the three common fields to get_user_profile. The reply uses ProfileResponse, the same
     * type editProfile returns.
     */
    @FormUrlEncoded
    @POST("get_user_profile")
    Call<ProfileResponse> getProfile(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("appLang") String appLang);


    /**
     * Multipart profile update whose named parts put accessToken before userId, the reverse of the
     * form-encoded calls. A null image is dropped from the body, so the other parts are still
     * sent. The reply uses the same ProfileResponse type as getProfile.
     */
    @Multipart
    @POST("edit_profile")
    Call<ProfileResponse> editProfile(@Part MultipartBody.Part image,
                                           @Part("accessToken") RequestBody accessToken,
                                           @Part("userId") RequestBody userId,
                                           @Part("name") RequestBody name,
                                           @Part("userAddress") RequestBody userAddress,
                                           @Part("mobileNumber") RequestBody mobileNumber,
                                           @Part("emailId") RequestBody emailId,
                                      @Part("userType") RequestBody userType,
                                      @Part("idNumber") RequestBody idNumber,
                                      @Part("cardExpiry") RequestBody cardExpiry,
                                      @Part("dob") RequestBody dob,
                                      @Part("appLang") RequestBody appLang
                                           );

    /**
     * Sends a coordinate pair as lat and lng Strings and parses the reply as AddressResponse.
     */
    @FormUrlEncoded
    @POST("get_address")
    Call<AddressResponse> getAddress(@Field("userId") String userId,
                                     @Field("accessToken") String accessToken,
                                     @Field("lat") String lat,
                                     @Field("lng") String lng,
                                     @Field("appLang") String appLang);

    /**
     * Sends images as a single String field, so several images must be packed into one string by
     * the caller before the call. Names and descriptions go as separate plain and Ar fields.
     * Unlike sellerEditProduct, no sellerPrice is sent.
     */
    @FormUrlEncoded
    @POST("add_product")
    Call<BaseResponse> sellerAddProduct(@Field("userId") String userId,
                                             @Field("accessToken") String accessToken,
                                             @Field("shopId") String shopId,
                                             @Field("productName") String productName,
                                        @Field("productNameAr") String productNameAr,
                                             @Field("productDescription") String productDescription,
                                        @Field("productDescriptionAr") String productDescriptionAr,
                                             @Field("productQuantity") String productQuantity,
                                             @Field("productPrice") String productPrice,
                                        @Field("productReferenceNum") String productReferenceNum,
                                             @Field("category") String category,
                                             @Field("status") String status,
                                             @Field("images") String images,
                                             @Field("appLang") String appLang
    );



    /**
     * Shares the review_product path with userProductReview, but with productId before orderId.
     * Positional calls with the same values therefore differ: reviewOrder(u, t, "P1", "O9", ...)
     * sends productId=P1 and orderId=O9, while userProductReview(u, t, "P1", "O9", ...) sends
     * orderId=P1 and productId=O9.
     */
    @FormUrlEncoded
    @POST("review_product")
    Call<BaseResponse> reviewOrder(@Field("userId") String userId,
                                        @Field("accessToken") String accessToken,
                                        @Field("productId") String productId,
                                        @Field("orderId") String orderId,
                                        @Field("rating") String rating,
                                        @Field("reviewMessage") String reviewMessage,
                                        @Field("appLang") String appLang
    );

    /**
     * Same path, keys and reply type as reviewOrder, with orderId taken as the first id argument.
     * Only the keys decide what the server receives, so each caller must pass the ids in this
     * method's order.
     */
    @FormUrlEncoded
    @POST("review_product")
    Call<BaseResponse> userProductReview(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("orderId") String orderId,
                                         @Field("productId") String productId,
                                         @Field("rating") String rating,
                                         @Field("reviewMessage") String reviewMessage,
                                         @Field("appLang") String appLang
    );

    /**
     * Posts the three common fields to seller_dashboard and parses the reply into SellerDashboard.
     */
    @FormUrlEncoded
    @POST("seller_dashboard")
    Call<SellerDashboard> sellerDashboard(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("appLang") String appLang

    );

    /**
     * Takes limit before offset, the reverse of sellerOrders and most other paged calls. For
     * example, sellerProductListing(u, t, shop, "10", "0", ...) sends limit=10 and offset=0.
     */
    @FormUrlEncoded
    @POST("product_listing")
    Call<SellerProductsResponse> sellerProductListing(@Field("userId") String userId,
                                                      @Field("accessToken") String accessToken,
                                                      @Field("shopId") String shopId,
                                                      @Field("limit") String limit,
                                                      @Field("offset") String offset,
                                                      @Field("sort") String sort,
                                                      @Field("search") String search,
                                                      @Field("appLang") String appLang
    );

    /**
     * Takes offset before limit, so an argument list copied from sellerProductListing would swap
     * the two values. The sort and search fields follow, with appLang last.
     */
    @FormUrlEncoded
    @POST("seller_orders")
    Call<SellerOrdersResponse> sellerOrders(@Field("userId") String userId,
                                            @Field("accessToken") String accessToken,
                                            @Field("shopId") String shopId,
                                            @Field("offset") String offset,
                                            @Field("limit") String limit,
                                            @Field("sort") String sort,
                                            @Field("search") String search,
                                            @Field("appLang") String appLang

    );

    /**
     * Posts to order_details and reads the reply as UOrderDetailResponse. The request fields are
     * the same as orderDetail, but the path and the response model differ.
     */
    @FormUrlEncoded
    @POST("order_details")
    Call<UOrderDetailResponse> userOrderDetails(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("orderId") String orderId,
                                                @Field("appLang") String appLang

    );

    /**
     * Sends both shopId and orderId to seller_order_detail and parses the reply into
     * SellerOrderDetailResponse from the seller package.
     */
    @FormUrlEncoded
    @POST("seller_order_detail")
    Call<SellerOrderDetailResponse> sellerOrderDetail(@Field("userId") String userId,
                                                      @Field("accessToken") String accessToken,
                                                      @Field("shopId") String shopId,
                                                      @Field("orderId") String orderId,
                                                      @Field("appLang") String appLang

    );

    /**
     * Sends productId with no shopId, unlike sellerEditProduct and sellerAddProduct. The reply is
     * only a BaseResponse.
     */
    @FormUrlEncoded
    @POST("delete_product")
    Call<BaseResponse> sellerDeleteProduct(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("productId") String productId,
                                                @Field("appLang") String appLang
    );

    /**
     * Places shopId after the paging fields. The reply is parsed as ProductReviewResponse from the
     * seller package.
     */
    @FormUrlEncoded
    @POST("seller_reviews")
    Call<ProductReviewResponse> sellerReviews(@Field("userId") String userId,
                                               @Field("accessToken") String accessToken,
                                               @Field("offset") String offset,
                                               @Field("limit") String limit,
                                              @Field("shopId") String shopId,
                                              @Field("appLang") String appLang
    );

    /**
     * Sends sixteen fields: the same product fields as sellerAddProduct plus productId and
     * sellerPrice. As with the add call, images is one String, and a null field is left out of the
     * body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("edit_product")
    Call<BaseResponse> sellerEditProduct(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("shopId") String shopId,
                                         @Field("productId") String productId,
                                         @Field("productName") String productName,
                                         @Field("productNameAr") String productNameAr,
                                         @Field("productDescription") String productDescription,
                                         @Field("productDescriptionAr") String productDescriptionAr,
                                         @Field("productQuantity") String productQuantity,
                                         @Field("productPrice") String productPrice,
                                         @Field("productReferenceNum") String productReferenceNum,
                                         @Field("category") String category,
                                         @Field("status") String status,
                                         @Field("images") String images,
                                         @Field("sellerPrice") String sellerPrice,
                                         @Field("appLang") String appLang
    );

    /**
     * Posts to product_details and reads SellerProductDetail. getProductDetails uses the separate
     * shop_product_details path and a different reply type.
     */
    @FormUrlEncoded
    @POST("product_details")
    Call<SellerProductDetail> sellerProductDetail(@Field("userId") String userId,
                                              @Field("accessToken") String accessToken,
                                              @Field("productId") String productId,
                                                  @Field("appLang") String appLang
    );



    /**
     * Sends shopId with the common fields to get_shop and parses the reply into
     * SellerShopResponse.
     */
    @FormUrlEncoded
    @POST("get_shop")
    Call<SellerShopResponse> sellerGetShop(@Field("userId") String userId,
                                                  @Field("accessToken") String accessToken,
                                                  @Field("shopId") String shopId,
                                           @Field("appLang") String appLang
    );

    /**
     * Puts the coordinates first and accessToken before userId, an order unlike the other calls
     * here. The coordinate keys are appLatitude and appLongitude, not lat/lng.
     */
    @FormUrlEncoded
    @POST("get_nearby_driver_new")
    Call<NearByDriversResponse> nearbyDrivers(@Field("appLatitude") String appLatitude,
                                              @Field("appLongitude") String appLongitude,
                                              @Field("accessToken") String accessToken,
                                              @Field("userId") String userId,
                                              @Field("appLang") String appLang
    );

    /**
     * Sends a free-text message to make_log. Retrofit form-encodes it, so any characters in the
     * message stay within the message field.
     */
    @FormUrlEncoded
    @POST("make_log")
    Call<BaseResponse> sendLog(@Field("userId") String userId,
                               @Field("accessToken") String accessToken,
                               @Field("message") String message,
                               @Field("appLang") String appLang
    );

    /**
     * Posts shopId to product_categories and reads the reply as ShopCategories.
     */
    @FormUrlEncoded
    @POST("product_categories")
    Call<ShopCategories> getShopCategories(@Field("userId") String userId,
                                               @Field("accessToken") String accessToken,
                                               @Field("shopId") String shopId,
                                           @Field("appLang") String appLang
    );

    /**
     * Sends location, shop text, productCategories, address parts, four bank-related fields,
     * licenceNum and images, all as Strings. productCategories and images are each a single field,
     * so lists must be joined by the caller. No qid or visaId is sent here.
     */
    @FormUrlEncoded
    @POST("create_shop")
    Call<BaseResponse> sellerCreateShop(@Field("userId") String userId,
                                        @Field("accessToken") String accessToken,
                                        @Field("lat") String lat,
                                        @Field("lng") String lng,
                                        @Field("shopName") String shopName,
                                        @Field("shopDescription") String shopDescription,
                                        @Field("productCategories") String productCategories,
                                        @Field("address") String address,
                                           @Field("buildingNum") String buildingNum,
                                           @Field("zone") String zone,
                                           @Field("street") String street,
                                        @Field("nameOnAccount") String nameOnAccount,
                                        @Field("bankName") String bankName,
                                        @Field("accountNumber") String accountNumber,
                                        @Field("referenceNumber") String referenceNumber,
                                        @Field("licenceNum") String licenceNum,
                                        @Field("images") String images,
                                               @Field("appLang") String appLang);

    /**
     * Same shape as sellerCreateShop with shopId added after accessToken, and qid and visaId
     * inserted after street. This shifts the later argument positions relative to the create call.
     */
    @FormUrlEncoded
    @POST("edit_shop")
    Call<BaseResponse> sellerEditShop(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("shopId") String shopId,
                                      @Field("lat") String lat,
                                      @Field("lng") String lng,
                                      @Field("shopName") String shopName,
                                      @Field("shopDescription") String shopDescription,
                                      @Field("productCategories") String productCategories,
                                      @Field("address") String address,
                                      @Field("buildingNum") String buildingNum,
                                      @Field("zone") String zone,
                                      @Field("street") String street,
                                      @Field("qid") String qid,
                                      @Field("visaId") String visaId,
                                      @Field("nameOnAccount") String nameOnAccount,
                                      @Field("bankName") String bankName,
                                      @Field("accountNumber") String accountNumber,
                                      @Field("referenceNumber") String referenceNumber,
                                      @Field("licenceNum") String licenceNum,
                                      @Field("images") String images,
                                               @Field("appLang") String appLang
    );

    /**
     * Sends offerId with paging fields to offer_details and parses the reply as OfferResponse.
     */
    @FormUrlEncoded
    @POST("offer_details")
    Call<OfferResponse> offerDetails(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                         @Field("offerId") String offerId,
                                          @Field("offset") String offset,
                                          @Field("limit") String limit,
                                          @Field("appLang") String appLang
    );

    /**
     * Posts to cancel_order. sellerCancelOrder uses the separate order_cancel path, and this
     * variant sends no shopId.
     */
    @FormUrlEncoded
    @POST("cancel_order")
    Call<CancelOrderResponse> userCancelOrder(@Field("userId") String userId,
                                                @Field("accessToken") String accessToken,
                                              @Field("orderId") String orderId,
                                              @Field("appLang") String appLang
    );

    /**
     * Posts to accept_delivery with the receiver's coordinates, address text and a defaultAddress
     * value. The reply is parsed as OrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("accept_delivery")
    Call<OrderDetailResponse> userAcceptOrder(@Field("userId") String userId,
                                              @Field("accessToken") String accessToken,
                                              @Field("orderId") String orderId,
                                              @Field("receiverLat") String receiverLat,
                                              @Field("receiverLng") String receiverLng,
                                              @Field("receiverAddress") String receiverAddress,
                                              @Field("defaultAddress") String defaultAddress,
                                              @Field("appLang") String appLang
    );

    /**
     * Argument order is userId, limit, offset, accessToken, appLang. Paging comes before the token
     * and limit comes before offset, so positional callers must match this exact sequence.
     */
    @FormUrlEncoded
    @POST("driver_order_listing")
    Call<DriverOrderResponse> driverOrder(@Field("userId") String userId,
                                           @Field("limit") String limit,
                                          @Field("offset") String offset,
                                              @Field("accessToken") String accessToken,
                                              @Field("appLang") String appLang);

    /**
     * Same five-field shape and DriverOrderResponse reply type as driverOrder, posted to
     * driver_upcoming_order.
     */
    @FormUrlEncoded
    @POST("driver_upcoming_order")
    Call<DriverOrderResponse> driverUpcomingOrder(@Field("userId") String userId,
                                          @Field("limit") String limit,
                                          @Field("offset") String offset,
                                          @Field("accessToken") String accessToken,
                                          @Field("appLang") String appLang);

    /**
     * Sends serviceStatus as a String and reads only a BaseResponse.
     */
    @FormUrlEncoded
    @POST("driver_status_change")
    Call<BaseResponse> driverStatusChange(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("serviceStatus") String serviceStatus,
                                          @Field("appLang") String appLang
    );

    /**
     * Sends vehicleType with the common fields and reads a BaseResponse. sellerMakeOrderReady also
     * carries a vehicleType field, for a different path.
     */
    @FormUrlEncoded
    @POST("update_vehicle_type")
    Call<BaseResponse> driverUpdateVehicleType(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("vehicleType") String vehicleType,
                                               @Field("appLang") String appLang
    );

    /**
     * Sends orderId and multipleReferenceId and reads the reply as DriverOrderDetailResponse, like
     * the other driver delivery-step calls.
     */
    @FormUrlEncoded
    @POST("driver_accept_delivery")
    Call<DriverOrderDetailResponse> driverAcceptDelivery(@Field("userId") String userId,
                                              @Field("accessToken") String accessToken,
                                              @Field("orderId") String orderId,
                                              @Field("multipleReferenceId") String multipleReferenceId,
                                              @Field("appLang") String appLang
    );

    /**
     * Posts to reject_delivery with orderId and reads the reply as OrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("reject_delivery")
    Call<OrderDetailResponse> userRejectOrder(@Field("userId") String userId,
                                                               @Field("accessToken") String accessToken,
                                                               @Field("orderId") String orderId,
                                              @Field("appLang") String appLang
    );

    /**
     * Sends one position as the driverLatitude and driverLongitude Strings. A returned Call can be
     * executed only once, so each location update needs a fresh call to this method or a clone of
     * an earlier Call.
     */
    @FormUrlEncoded
    @POST("driver_current_location")
    Call<BaseResponse> driverCurrentLocationUpdate(@Field("userId") String userId,
                                               @Field("accessToken") String accessToken,
                                               @Field("driverLatitude") String driverLatitude,
                                               @Field("driverLongitude") String driverLongitude,
                                                   @Field("appLang") String appLang
    );


    /**
     * Adds a status field to the order lookup and reads the reply as DriverOrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("driver_order_details")
    Call<DriverOrderDetailResponse> driverOrderDetail(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("orderId") String orderId,
                                                  @Field("status") String status,
                                                    @Field("appLang") String appLang);

    /**
     * Argument order puts limit and offset before accessToken. The reply is parsed as
     * NotificationResponse.
     */
    @FormUrlEncoded
    @POST("user_notification")
    Call<NotificationResponse> userNotification(@Field("userId") String userId,
                                              @Field("limit") String limit,
                                              @Field("offset") String offset,
                                        @Field("accessToken") String accessToken,
                                                @Field("appLang") String appLang
    );

    /**
     * Sends no appLang, and orderId comes before accessToken. Only these three fields go to
     * seen_order.
     */
    @FormUrlEncoded
    @POST("seen_order")
    Call<BaseResponse> makeOrderSeen(@Field("userId") String userId,
                                              @Field("orderId") String orderId,
                                              @Field("accessToken") String accessToken
    );

    /**
     * Sends orderId and multipleReferenceId to driver_out_for_delivery and reads the reply as
     * DriverOrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("driver_out_for_delivery")
    Call<DriverOrderDetailResponse> driverOutForDelivery(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("orderId") String orderId,
                                                  @Field("multipleReferenceId") String multipleReferenceId,
                                                         @Field("appLang") String appLang
    );

    /**
     * Same five fields and reply type as driverOutForDelivery, posted to order_delivered.
     */
    @FormUrlEncoded
    @POST("order_delivered")
    Call<DriverOrderDetailResponse> driverDeliverOrder(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("orderId") String orderId,
                                                  @Field("multipleReferenceId") String multipleReferenceId,
                                                       @Field("appLang") String appLang
    );

    /**
     * Sends thirteen fields describing both ends of a delivery: sender address and coordinates,
     * receiver coordinates, address and number, then deliveryType, packagePrice and
     * packageDescription. packagePrice is text, so the caller fixes its format before sending.
     */
    @FormUrlEncoded
    @POST("set_order")
    Call<BaseResponse> setOrder(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                        @Field("senderAddress") String senderAddress,
                                                        @Field("senderLat") String senderLat,
                                                   @Field("senderLng") String senderLng,
                                                   @Field("receiverLat") String receiverLat,
                                               @Field("receiverLng") String receiverLng,
                                                   @Field("receiverAddress") String receiverAddress,
                                                   @Field("receiverNumber") String receiverNumber,
                                               @Field("deliveryType") String deliveryType,
                                               @Field("packagePrice") String packagePrice,
                                               @Field("packageDescription") String packageDescription,
                                                @Field("appLang") String appLang
    );

    /**
     * Sends orderId to cancel_sender_delivery and reads the reply as OrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("cancel_sender_delivery")
    Call<OrderDetailResponse> cancelSenderDelivery(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("orderId") String orderId,
                                                  @Field("appLang") String appLang
    );

    /**
     * Same fields and reply type as cancelSenderDelivery, posted to cancel_receiver_delivery.
     */
    @FormUrlEncoded
    @POST("cancel_receiver_delivery")
    Call<OrderDetailResponse> cancelReceiverDelivery(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("orderId") String orderId,
                                                     @Field("appLang") String appLang
    );

    /**
     * Shares the cancel_driver_delivery path with cancelDriverDeliveryOrder. This variant has no
     * multipleReferenceId and reads the reply as OrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("cancel_driver_delivery")
    Call<OrderDetailResponse> cancelDriverDelivery(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("orderId") String orderId,
                                                   @Field("appLang") String appLang
    );

    /**
     * Same path as cancelDriverDelivery, with multipleReferenceId added and the reply read as
     * DriverOrderDetailResponse.
     */
    @FormUrlEncoded
    @POST("cancel_driver_delivery")
    Call<DriverOrderDetailResponse> cancelDriverDeliveryOrder(@Field("userId") String userId,
                                                   @Field("accessToken") String accessToken,
                                                   @Field("orderId") String orderId,
                                              @Field("multipleReferenceId") String multipleReferenceId,
                                                              @Field("appLang") String appLang
    );

    /**
     * Sends no userId or accessToken, only deviceId, deviceToken and appLang, so it can run
     * without a session.
     */
    @FormUrlEncoded
    @POST("change_device_token")
    Call<BaseResponse> changeDeviceToken(@Field("deviceId") String deviceId,
                                         @Field("deviceToken") String deviceToken,
                                              @Field("appLang") String appLang
    );

    /**
     * Sends orderType and mobileNumber with paging. limit comes before offset and accessToken is
     * near the end. The reply is parsed as UserOrderResponse.
     */
    @FormUrlEncoded
    @POST("user_order_send_listing")
    Call<UserOrderResponse> userSendOrderListing(@Field("userId") String userId,
                                              @Field("orderType") String orderType,
                                              @Field("limit") String limit,
                                              @Field("offset") String offset,
                                              @Field("mobileNumber") String mobileNumber,
                                              @Field("accessToken") String accessToken,
                                              @Field("appLang") String appLang);

    /**
     * Same seven-field order and reply type as userSendOrderListing, posted to
     * user_order_receive_listing.
     */
    @FormUrlEncoded
    @POST("user_order_receive_listing")
    Call<UserOrderResponse> userReceiveOrderListing(@Field("userId") String userId,
                                                 @Field("orderType") String orderType,
                                                 @Field("limit") String limit,
                                                 @Field("offset") String offset,
                                                 @Field("mobileNumber") String mobileNumber,
                                                 @Field("accessToken") String accessToken,
                                                    @Field("appLang") String appLang);

    /**
     * Uses the userId, limit, offset, accessToken, appLang order shared by the driver listing
     * calls and reads the reply as DriverHistoryResponse.
     */
    @FormUrlEncoded
    @POST("driver_history")
    Call<DriverHistoryResponse> driverHistory(@Field("userId") String userId,
                                                    @Field("limit") String limit,
                                                    @Field("offset") String offset,
                                                    @Field("accessToken") String accessToken,
                                                    @Field("appLang") String appLang);

    /**
     * Sends companyId, driverId and a status String to driver_change_status and reads only a
     * BaseResponse.
     */
    @FormUrlEncoded
    @POST("driver_change_status")
    Call<BaseResponse> companyChangeDriverStatus(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("companyId") String companyId,
                                         @Field("driverId") String driverId,
                                         @Field("status") String status,
                                                 @Field("appLang") String appLang
    );

    /**
     * Same shape as companyChangeDriverStatus, with managerId in place of driverId, posted to
     * manager_change_status.
     */
    @FormUrlEncoded
    @POST("manager_change_status")
    Call<BaseResponse> companyChangeManagerStatus(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("companyId") String companyId,
                                         @Field("managerId") String managerId,
                                         @Field("status") String status,
                                                  @Field("appLang") String appLang
    );

    /**
     * Sends companyId and driverId to delete_driver and reads a BaseResponse.
     */
    @FormUrlEncoded
    @POST("delete_driver")
    Call<BaseResponse> companyDeleteDriver(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("companyId") String companyId,
                                           @Field("driverId") String driverId,
                                           @Field("appLang") String appLang
    );

    /**
     * Same shape as companyDeleteDriver, with managerId in place of driverId, posted to
     * delete_manager.
     */
    @FormUrlEncoded
    @POST("delete_manager")
    Call<BaseResponse> companyDeleteManager(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("companyId") String companyId,
                                           @Field("managerId") String managerId,
                                            @Field("appLang") String appLang
    );

    /**
     * Sends companyId with no paging fields and parses the reply as DriverListingResponse from the
     * mcompany package.
     */
    @FormUrlEncoded
    @POST("drivers")
    Call<DriverListingResponse> companyDriverList(@Field("userId") String userId,
                                                    @Field("accessToken") String accessToken,
                                                    @Field("companyId") String companyId,
                                                    @Field("appLang") String appLang
    );

    /**
     * Posts companyId and driverId to get_driver_orders and reads the reply as
     * DriverActivityResponse.
     */
    @FormUrlEncoded
    @POST("get_driver_orders")
    Call<DriverActivityResponse> companyDriverActivity(@Field("userId") String userId,
                                                       @Field("accessToken") String accessToken,
                                                       @Field("companyId") String companyId,
                                                       @Field("driverId") String driverId,
                                                  @Field("appLang") String appLang
    );

    /**
     * Multipart add. The image must be a self-named MultipartBody.Part and is skipped when null.
     * Named parts put userId before accessToken, the reverse of editProfile, and include companyId
     * and about.
     */
    @Multipart
    @POST("add_driver")
    Call<AddUpdateDiverResponse> companyAddDriver(@Part MultipartBody.Part image,
                                            @Part("userId") RequestBody userId,
                                            @Part("accessToken") RequestBody accessToken,
                                            @Part("companyId") RequestBody companyId,
                                            @Part("name") RequestBody name,
                                            @Part("mobileNumber") RequestBody mobileNumber,
                                            @Part("emailId") RequestBody emailId,
                                            @Part("idNumber") RequestBody idNumber,
                                            @Part("cardExpiry") RequestBody cardExpiry,
                                                  @Part("dob") RequestBody dob,
                                                  @Part("about") RequestBody about,
                                            @Part("appLang") RequestBody appLang
    );

    /**
     * Sends companyId, orderId and both sender and receiver coordinates to
     * get_order_driver_listing. The reply is parsed as ODriversResponse.
     */
    @FormUrlEncoded
    @POST("get_order_driver_listing")
    Call<ODriversResponse> companyODriverList(@Field("userId") String userId,
                                                  @Field("accessToken") String accessToken,
                                                  @Field("companyId") String companyId,
                                                  @Field("orderId") String orderId,
                                                  @Field("senderLat") String senderLat,
                                                  @Field("senderLng") String senderLng,
                                              @Field("receiverLat") String receiverLat,
                                              @Field("receiverLng") String receiverLng,
                                              @Field("appLang") String appLang
    );

    /**
     * Sends companyId, driverId and orderId to set_driver_for_order and reads only a BaseResponse.
     */
    @FormUrlEncoded
    @POST("set_driver_for_order")
    Call<BaseResponse> companyDriverMSet(@Field("userId") String userId,
                                               @Field("accessToken") String accessToken,
                                               @Field("companyId") String companyId,
                                               @Field("driverId") String driverId,
                                               @Field("orderId") String orderId,
                                         @Field("appLang") String appLang
    );


    /**
     * Multipart edit with the same parts as companyAddDriver plus driverId, which is placed before
     * companyId. The image is again unnamed and optional, and the reply is parsed as
     * AddUpdateDiverResponse.
     */
    @Multipart
    @POST("edit_driver")
    Call<AddUpdateDiverResponse> companyEditDriver(@Part MultipartBody.Part image,
                                                   @Part("userId") RequestBody userId,
                                                   @Part("accessToken") RequestBody accessToken,
                                                   @Part("driverId") RequestBody driverId,
                                                   @Part("companyId") RequestBody companyId,
                                                   @Part("name") RequestBody name,
                                                   @Part("mobileNumber") RequestBody mobileNumber,
                                                   @Part("emailId") RequestBody emailId,
                                                   @Part("idNumber") RequestBody idNumber,
                                                   @Part("cardExpiry") RequestBody cardExpiry,
                                                   @Part("dob") RequestBody dob,
                                                   @Part("about") RequestBody about,
                                                   @Part("appLang") RequestBody appLang
    );

    /**
     * Sends companyId with no paging to managers and parses the reply as ManagerListingResponse.
     */
    @FormUrlEncoded
    @POST("managers")
    Call<ManagerListingResponse> companyManagerList(@Field("userId") String userId,
                                                        @Field("accessToken") String accessToken,
                                                        @Field("companyId") String companyId,
                                                        @Field("appLang") String appLang
    );

    /**
     * Form-encoded, not multipart, so no image can be sent for a manager. The call sends name,
     * mobileNumber and about and reads AddUpdateMgrResponse.
     */
    @FormUrlEncoded
    @POST("add_manager")
    Call<AddUpdateMgrResponse> companyAddManager(@Field("userId") String userId,
                                            @Field("accessToken") String accessToken,
                                            @Field("companyId") String companyId,
                                            @Field("name") String name,
                                                 @Field("mobileNumber") String mobileNumber,
                                            @Field("about") String about,
                                                 @Field("appLang") String appLang
    );

    /**
     * Same fields as companyAddManager with managerId inserted after companyId. The reply uses the
     * same response type.
     */
    @FormUrlEncoded
    @POST("edit_manager")
    Call<AddUpdateMgrResponse> companyEditManager(@Field("userId") String userId,
                                             @Field("accessToken") String accessToken,
                                             @Field("companyId") String companyId,
                                             @Field("managerId") String managerId,
                                             @Field("name") String name,
                                                  @Field("mobileNumber") String mobileNumber,
                                                  @Field("about") String about,
                                                  @Field("appLang") String appLang
    );

    /**
     * Posts companyId to company_dashboard and parses the reply as DashboardResponse.
     */
    @FormUrlEncoded
    @POST("company_dashboard")
    Call<DashboardResponse> companyDashboard(@Field("userId") String userId,
                                                       @Field("accessToken") String accessToken,
                                                       @Field("companyId") String companyId,
                                                       @Field("appLang") String appLang
    );

    /**
     * Same fields and DashboardResponse type as companyDashboard, posted to manager_dashboard.
     * Only the path differs between the two calls.
     */
    @FormUrlEncoded
    @POST("manager_dashboard")
    Call<DashboardResponse> managerDashboard(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("companyId") String companyId,
                                      @Field("appLang") String appLang
    );

    /**
     * Sends companyId with offset and limit, in that order, to company_revenue and reads
     * CompanyRevenueResponse.
     */
    @FormUrlEncoded
    @POST("company_revenue")
    Call<CompanyRevenueResponse> companyRevenue(@Field("userId") String userId,
                                      @Field("accessToken") String accessToken,
                                      @Field("companyId") String companyId,
                                      @Field("offset") String offset,
                                      @Field("limit") String limit,
                                      @Field("appLang") String appLang
    );

    /**
     * Sends company name, description, status, qid, visaId and four bank-related fields. The reply
     * is the same CompanyDetResponse type that companyDetails returns.
     */
    @FormUrlEncoded
    @POST("edit_company_details")
    Call<CompanyDetResponse> companyDetailUpdate(@Field("userId") String userId,
                                                @Field("accessToken") String accessToken,
                                                @Field("companyId") String companyId,
                                                @Field("companyName") String companyName,
                                                @Field("description") String description,
                                                @Field("status") String status,
                                                @Field("qid") String qid,
                                                @Field("visaId") String visaId,
                                                @Field("nameOnAccount") String nameOnAccount,
                                                @Field("bankName") String bankName,
                                                @Field("accountNumber") String accountNumber,
                                                @Field("referenceNumber") String referenceNumber,
                                                 @Field("appLang") String appLang
    );

    /**
     * Posts companyId to company_details and parses the reply as CompanyDetResponse.
     */
    @FormUrlEncoded
    @POST("company_details")
    Call<CompanyDetResponse> companyDetails(@Field("userId") String userId,
                                                @Field("accessToken") String accessToken,
                                                @Field("companyId") String companyId,
                                                @Field("appLang") String appLang
    );

    /**
     * Sends an imageName and an imageFor value with the common fields to delete_image, and reads a
     * BaseResponse.
     */
    @FormUrlEncoded
    @POST("delete_image")
    Call<BaseResponse> deleteImage(@Field("userId") String userId,
                                            @Field("accessToken") String accessToken,
                                            @Field("imageName") String imageName,
                                                @Field("imageFor") String imageFor,
                                                @Field("appLang") String appLang
    );

    /**
     * Sends a free-text message to write_to_us. It has the same shape as sendLog but a different
     * path.
     */
    @FormUrlEncoded
    @POST("write_to_us")
    Call<BaseResponse> writeToUs(@Field("userId") String userId,
                              @Field("accessToken") String accessToken,
                              @Field("message") String message,
                                 @Field("appLang") String appLang
    );

    /**
     * VersionUpdateResponse has no import here, so it resolves from this package. Only deviceType
     * and version are sent, with no identity fields.
     */
    @FormUrlEncoded
    @POST("verify_current_version")
    Call<VersionUpdateResponse> versionUpdate(@Field("deviceType") String deviceType,
                                            @Field("version") String version
    );

    /**
     * Sends productId and shopId to add_wishlist and reads a BaseResponse.
     */
    @FormUrlEncoded
    @POST("add_wishlist")
    Call<BaseResponse> addToUserWishList(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("productId") String productId,
                                         @Field("shopId") String shopId,
                                         @Field("appLang") String appLang
    );

    /**
     * Posts paging fields to user_wishlist and parses the reply into WishListResponse.
     */
    @FormUrlEncoded
    @POST("user_wishlist")
    Call<WishListResponse> getUserWishList(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                           @Field("offset") String offset,
                                           @Field("limit") String limit,
                                         @Field("appLang") String appLang
    );

    /**
     * Sends only userId and accessToken, with no appLang. The reply is a BaseResponse.
     */
    @FormUrlEncoded
    @POST("user_signout")
    Call<BaseResponse> userSignOut(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken
    );

    /**
     * Takes products as a JSONArray like userCheckout, so the field value is the array's string
     * form, percent-encoded in the form body. The reply is parsed as ValidateProductsResponse.
     */
    @FormUrlEncoded
    @POST("validate_quantity")
    Call<ValidateProductsResponse> userValidateQuantity(@Field("userId") String userId,
                                       @Field("accessToken") String accessToken,
                                       @Field("products") JSONArray products,
                                        @Field("appLang") String appLang
    );

    /**
     * Reads the reply into AllProductResponse, the same type userViewAllProducts uses, but sends
     * shopId, search and sort instead of price and category filters.
     */
    @FormUrlEncoded
    @POST("shop_products")
    Call<AllProductResponse> userShopProducts(@Field("userId") String userId,
                                                       @Field("accessToken") String accessToken,
                                              @Field("shopId") String shopId,
                                                       @Field("offset") String offset,
                                                       @Field("limit") String limit,
                                              @Field("search") String search,
                                              @Field("sort") String sort,
                                                       @Field("appLang") String appLang
    );

    /**
     * Same four identifying fields as addToUserWishList, posted to move_to_wishlist.
     */
    @FormUrlEncoded
    @POST("move_to_wishlist")
    Call<BaseResponse> moveToUserWishList(@Field("userId") String userId,
                                           @Field("accessToken") String accessToken,
                                           @Field("productId") String productId,
                                            @Field("shopId") String shopId,
                                            @Field("appLang") String appLang
    );

    /**
     * Same fields again, posted to remove_wishlist and read as a BaseResponse.
     */
    @FormUrlEncoded
    @POST("remove_wishlist")
    Call<BaseResponse> removeFromUserWishList(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("productId") String productId,
                                              @Field("shopId") String shopId,
                                              @Field("appLang") String appLang
    );

    /**
     * Posts the three common fields to last_order_status and parses the reply as
     * LastOrderResponse.
     */
    @FormUrlEncoded
    @POST("last_order_status")
    Call<LastOrderResponse> userLastOrderStatus(@Field("userId") String userId,
                                              @Field("accessToken") String accessToken,
                                                @Field("appLang") String appLang

    );

    /**
     * Posts to shop_product_details with ipAddress as the last argument and parses the reply as
     * ProductDetailResponse.
     */
    @FormUrlEncoded
    @POST("shop_product_details")
    Call<ProductDetailResponse> getProductDetails(@Field("userId") String userId,
                                                  @Field("accessToken") String accessToken,
                                                  @Field("productId") String productId,
                                                  @Field("appLang") String appLang,
                                                  @Field("ipAddress") String ipAddress
    );

    /**
     * Sends productId as the only field, with no userId, accessToken or appLang. If productId is
     * null, the form body goes out with no fields at all.
     */
    @FormUrlEncoded
    @POST("shop_product_comments")
    Call<ProductCommentResponse> getProductReviewsAndRatings(@Field("productId") String productId);


    /**
     * Sends productId and a status String to change_product_status and reads a BaseResponse.
     */
    @FormUrlEncoded
    @POST("change_product_status")
    Call<BaseResponse> sellerChangeProductStatus(@Field("userId") String userId,
                                        @Field("accessToken") String accessToken,
                                        @Field("productId") String productId,
                                        @Field("status") String status,
                                                 @Field("appLang") String appLang
    );

    /**
     * Builds the same request as getAllDeliveryAddress: the same address_listing path, the same
     * five keys in the same order, and the same DAddressResponse reply type.
     */
    @FormUrlEncoded
    @POST("address_listing")
    Call<DAddressResponse> userAddressListing(@Field("userId") String userId,
                                          @Field("accessToken") String accessToken,
                                          @Field("offset") String offset,
                                          @Field("limit") String limit,
                                          @Field("appLang") String appLang
    );

    /**
     * Posts to order_cancel with shopId and orderId. userCancelOrder uses the separate
     * cancel_order path and sends no shopId.
     */
    @FormUrlEncoded
    @POST("order_cancel")
    Call<BaseResponse> sellerCancelOrder(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("shopId") String shopId,
                                         @Field("orderId") String orderId,
                                         @Field("appLang") String appLang
    );

    /**
     * Sends shopId and orderId plus isViewed and vehicleType, all as Strings, to order_ready. The
     * reply is read only as a BaseResponse.
     */
    @FormUrlEncoded
    @POST("order_ready")
    Call<BaseResponse> sellerMakeOrderReady(@Field("userId") String userId,
                                         @Field("accessToken") String accessToken,
                                         @Field("shopId") String shopId,
                                         @Field("orderId") String orderId,
                                         @Field("isViewed") String isViewed,
                                         @Field("vehicleType") String vehicleType,
                                            @Field("appLang") String appLang
    );
}
