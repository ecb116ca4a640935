/*
 * Runs a payment checkout for a caller that starts this activity for a result, and sends back
 * RESULT_OK or RESULT_CANCELED when it finishes. onCreate reads the products, delivery address,
 * card and gateway type from the Intent extras and takes one of three paths. The first posts a
 * form body with the user and card data straight into the WebView. The second asks
 * ServiceManager.checkoutQnb for a payment page and posts to that, and the third calls
 * ServiceManager.checkout with no web page at all. While pages load, the WebViewClient checks each
 * resource URL and finishes as soon as one matches a known success or failure address.
 */
package com.dradato.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.CheckoutResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * This class is used as checkout for all payment transaction
 * */
public class WebCheckOutApp extends BaseActivity {

    private final String TAG = WebCheckOutApp.class.getSimpleName();
    /**
     * The one WebView every checkout page loads in; onBackPressed also reads its history.
     */
    private WebView _web_portal;
    /**
     * The card pages' site; the setting dradato.storefront.url points it elsewhere (the server replacement).
     */
    private final String STOREFRONT_URL = System.getProperty("dradato.storefront.url", "https://www.storefront.example/");
    /**
     * Success and failure addresses, each built on STOREFRONT_URL when the activity is
     * constructed; onLoadResource compares every loaded resource URL against them to pick the
     * result.
     */
    private final String SUCCESS_FALLBACK_URL = STOREFRONT_URL + "cybersourceResponse";
    private final String SUCCESS_QNB_FALLBACK_URL = STOREFRONT_URL + "qnb_response";
    private final String FAILURE_FALLBACK_URL = STOREFRONT_URL + "cybersourceCancel";
    /**
     * Equal to the bare storefront root, so a resource load of exactly that URL, with nothing
     * after the final slash, ends checkout as canceled.
     */
    private final String PAYMENT_CANCEL_FALLBACK_URL = STOREFRONT_URL;
    /**
     * An absolute address outside STOREFRONT_URL, so changing that setting does not move it.
     */
    private final String PAYMENT_CANCELED_FALLBACK_URL = "https://secureacceptance.cybersource.com/canceled";
    private final String SUCCESS_QPAY_FALL_BACK = STOREFRONT_URL + "qpaySuccess";
    private final String FAILURE_QPAY_FALL_BACK = STOREFRONT_URL + "qpayFailed";
    public static final String billFirstName = "billFirstName";
    public static final String billLastName = "billLastName";
    public static final String billStreet1 = "billStreet1";
    public static final String billStreet2 = "billStreet2";
    public static final String billPostalCode = "billPostalCode";
    public static final String billCity = "billCity";
    public static final String billState = "billState";
    public static final String billEmail = "billEmail";
    /**
     * Keys of the Intent extras onCreate reads: the caller must store the delivery address,
     * product list, gateway type and CVV as Strings and the card as a serializable CardDetails
     * under these exact names.
     */
    public static final String DEL_ADDRESS = "del_address";
    public static final String PRODUCT_ARRAY = "prod_array";
    public static final String CARD_DET = "card_det";
    public static final String GET_WAY_TYPE = "gateway_type";
    public static final String CARD_CVV = "card_cvv";

    /**
     * The WebView and its client are set up before the extras are read, so any page the checkout
     * loads already has the URL checks, wide viewport and JavaScript in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_check_out_app);
        // Makes this activity AppController's current one; onResume does the same each time it
        // returns.
        AppController.setCurrentActivity(this);
        getSupportActionBar().hide();
        _web_portal = (WebView) findViewById(R.id._web_portal);
        // Overview mode together with a wide viewport zooms the payment pages out to fit the
        // screen width.
        _web_portal.getSettings().setLoadWithOverviewMode(true);
        _web_portal.getSettings().setUseWideViewPort(true);
        _web_portal.setWebViewClient(new WebViewClient() {

            // Loads every navigated URL in this same WebView and returns true, so redirects from
            // the payment pages stay in the app and their resources still reach onLoadResource.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLogger.i(TAG, "shouldOverrideUrlLoading Url : " + url);
                view.loadUrl(url);
                return true;
            }

            // Each page start shows the shared loading dialog; onPageFinished hides it again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DialogUtils.showApiProgress(ResourceManager.loadString(WebCheckOutApp.this, R.string.loading_message));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtils.hideApiProgress();
            }

            // Decides the outcome from the URL alone: exact matches for every address except
            // SUCCESS_QNB_FALLBACK_URL, which matches by prefix so a query may follow. For
            // example, STOREFRONT_URL + "qnb_response?id=7" sets RESULT_OK, while STOREFRONT_URL +
            // "qpaySuccess?x=1" matches nothing and checkout goes on. Success sets RESULT_OK,
            // failure and cancel set RESULT_CANCELED, and finish() returns that to the caller.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                AppLogger.i(TAG, "onLoadResource Url : " + url);
                if (SUCCESS_FALLBACK_URL.equals(url)) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.startsWith(SUCCESS_QNB_FALLBACK_URL)) {
                    setResult(RESULT_OK);
                    finish();
                } else if (SUCCESS_QPAY_FALL_BACK.equals(url)) {
                    setResult(RESULT_OK);
                    finish();
                } else if (FAILURE_FALLBACK_URL.equals(url)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (PAYMENT_CANCEL_FALLBACK_URL.equals(url)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (PAYMENT_CANCELED_FALLBACK_URL.equals(url)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (FAILURE_QPAY_FALL_BACK.equals(url)) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            // Only logs the error; no result is set and the activity stays open on whatever the
            // WebView shows.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppLogger.e(TAG, "Error : " + error);
            }
        });
        // JavaScript is turned on before any postUrl call below, so the first checkout page
        // already runs its scripts.
        _web_portal.getSettings().setJavaScriptEnabled(true);

        // Get Data from Bundle
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String deliveryAddress = bundle.getString(DEL_ADDRESS);
            String prodArray = bundle.getString(PRODUCT_ARRAY);
            CardDetails cardDetails = (CardDetails) bundle.getSerializable(CARD_DET);
            String getWayType = bundle.getString(GET_WAY_TYPE);
            String cardCVV = bundle.getString(CARD_CVV);
            // The stored user supplies the id and access token sent in the first branch's form
            // body.
            User user = LocalPreferences.getUser(this);
            try {
                // The gateway type string picks the flow; any value other than the first two
                // literals falls through to ServiceManager.checkout.
                if (getWayType.equals("cybersource")) {

                    // Builds a form-encoded body: each value is URL-encoded as UTF-8 and joined as
                    // key=value pairs with "&", so a space becomes "+" and an "&" inside a value
                    // becomes "%26". A CVV that fails StringUtils.isValid goes as an empty value,
                    // and the stored "language" preference goes as appLang.
                    String dataParams = ("userId=").concat(URLEncoder.encode(user.getUserID(), "UTF-8"))
                            .concat("&accessToken=").concat(URLEncoder.encode(user.getAccessToken(), "UTF-8"))
                            .concat("&products=").concat(URLEncoder.encode(prodArray, "UTF-8"))
                            .concat("&deliveryAddreesId=").concat(URLEncoder.encode(deliveryAddress, "UTF-8"))
                            .concat("&cardId=").concat(URLEncoder.encode(cardDetails.cardId, "UTF-8"))
                            .concat("&cardType=").concat(URLEncoder.encode(cardDetails.cardType, "UTF-8"))
                            .concat("&cardOfType=").concat(URLEncoder.encode(cardDetails.typeCard, "UTF-8"))
                            .concat("&cardNumber=").concat(URLEncoder.encode(cardDetails.cardNumber, "UTF-8"))
                            .concat("&expiryMonth=").concat(URLEncoder.encode(cardDetails.expiryMonth, "UTF-8"))
                            .concat("&expiryYear=").concat(URLEncoder.encode(cardDetails.expiryYear, "UTF-8"))
                            .concat("&forFuture=").concat(URLEncoder.encode(cardDetails.forFuture, "UTF-8"))
                            .concat("&cardCvv=").concat(URLEncoder.encode(StringUtils.isValid(cardCVV) ? cardCVV : "", "UTF-8"))
                            .concat("&appLang=").concat(URLEncoder.encode(LocalPreferences.getString(this, "language"), "UTF-8"))
                            .concat("&gatewayType=").concat(URLEncoder.encode(getWayType, "UTF-8"));
                    // URLEncoder output holds only ASCII characters, so getBytes() yields the same
                    // bytes under an ASCII-compatible default charset. postUrl sends them as the
                    // POST body to the checkout endpoint under STOREFRONT_URL, and the pages that
                    // follow are judged by onLoadResource.
                    _web_portal.postUrl(STOREFRONT_URL + "api/10/checkout", dataParams.getBytes());

                } else if (getWayType.equals("qnb")) {
                    // Asks the server for a payment page instead of posting card data from here;
                    // the card id is sent as an empty string when no CardDetails extra was given.
                    ServiceManager.INSTANCE.checkoutQnb(this,
                            prodArray,
                            deliveryAddress,
                            getWayType,
                            cardDetails != null ? cardDetails.cardId : "",
                            new CallBack2<CheckoutResponse>() {
                                @Override
                                public void onSuccess(CheckoutResponse response, String url) {
                                    DialogUtils.hideApiProgress();
                                    AppLogger.i(TAG, "API response : " + response);
                                    // A 503 still finishes with RESULT_OK but puts the server
                                    // message and statusCode 503 into the result Intent, so the
                                    // caller must read that extra to tell it from a real success.
                                    // A status that is neither 503 nor 200 leaves the activity
                                    // open on an empty WebView with the dialog hidden.
                                    if (response.getStatusCode() == 503) {
                                        Intent data = new Intent();
                                        data.putExtra("message", response.getMessage());
                                        data.putExtra("statusCode", response.getStatusCode());
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                    if (response.getStatusCode() == 200) {
                                        // A 200 with a usable URL keeps checkout going in the
                                        // WebView; a 200 without one is taken as complete and
                                        // returns RESULT_OK.
                                        if (response.result != null && response.result.url != null && StringUtils.isValid(response.result.url)) {
                                            // The payment page expects its query string as POST data
                                            String[] newUrl = response.result.url.split("\\?");
                                            // For a URL "pay/start?a=1&b=2" this posts "a=1&b=2"
                                            // to "pay/start"; with no "?" the body is empty. The
                                            // split is on every "?", so with two of them only the
                                            // text between the first and second is sent.
                                            _web_portal.postUrl(newUrl[0], newUrl.length > 1 ? newUrl[1].getBytes() : new byte[0]);
                                        } else {
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onError(int statusCode, String message) {
                                    // The server message is shown as a toast and the result is
                                    // RESULT_CANCELED; the network and unknown-error callbacks
                                    // below cancel the same way without a toast.
                                    Toast.makeText(WebCheckOutApp.this, message, Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }

                                @Override
                                public void networkConnectivityNotFound() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }

                                @Override
                                public void fallingInUnknownException() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }

                                @Override
                                public void onLoadingStarted() {
                                    DialogUtils.showApiProgress(ResourceManager.loadString(WebCheckOutApp.this, R.string.loading_message));
                                }

                                @Override
                                public void onLoadingEnd() {
                                    DialogUtils.hideApiProgress();
                                }
                            });
                } else {
                    // This path loads no web page: the server call alone completes checkout, and
                    // only its status code decides the result.
                    ServiceManager.INSTANCE.checkout(this,
                            prodArray,
                            deliveryAddress,
                            getWayType,
                            new CallBack2<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse response, String url) {
                                    DialogUtils.hideApiProgress();
                                    AppLogger.i(TAG, "API response : " + response);
                                    // Same 503 handling as the second branch: RESULT_OK plus the
                                    // message and statusCode extras. Statuses other than 503 and
                                    // 200 leave the activity open with nothing loaded.
                                    if (response.getStatusCode() == 503) {
                                        Intent data = new Intent();
                                        data.putExtra("message", response.getMessage());
                                        data.putExtra("statusCode", response.getStatusCode());
                                        setResult(RESULT_OK, data);
                                        finish();
                                    }
                                    if (response.getStatusCode() == 200) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(int statusCode, String message) {
                                    Toast.makeText(WebCheckOutApp.this, message, Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }

                                @Override
                                public void networkConnectivityNotFound() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }

                                @Override
                                public void fallingInUnknownException() {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }

                                @Override
                                public void onLoadingStarted() {
                                    DialogUtils.showApiProgress(ResourceManager.loadString(WebCheckOutApp.this, R.string.loading_message));
                                }

                                @Override
                                public void onLoadingEnd() {
                                    DialogUtils.hideApiProgress();
                                }
                            });
                }
            } catch (UnsupportedEncodingException ue) {
                // UTF-8 is a charset every Java platform must support, so this catch only
                // satisfies the checked exception from URLEncoder.encode; if it were reached,
                // nothing would load.
                ue.printStackTrace();
            }
        } else {
            // Without extras nothing is requested; this toast is the only feedback and the
            // activity stays open on an empty WebView.
            Toast.makeText(this, "In-valid parameters", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Steps back through the WebView's history first and finishes only when none is left; no
     * result is set here, so the caller receives the default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (_web_portal.canGoBack()) {
            _web_portal.goBack();
        } else {
            finish();
        }
    }

    /**
     * JavaScript bridge that logs the page HTML.
     */
    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Writes the whole HTML string to the info log under the activity's TAG as one entry.
         */
        public void showHTML(String html) {
            AppLogger.i(TAG, html);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }
}
