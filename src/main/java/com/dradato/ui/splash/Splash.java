/*
 * Routes the app's launch intent to its first real screen. An ACTION_VIEW link whose query carries
 * a shop or product id opens that detail screen. Shared plain text is parsed into source and
 * destination addresses for the home screen. Any other launch goes to the stored home when a login
 * flag is set, otherwise to SplashApp. In every case it then requests a Firebase instance ID token
 * and logs only whether one came back.
 */
package com.dradato.ui.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dradato.R;
import com.dradato.constants.UserType;
import com.dradato.manager.AppManager;
import com.dradato.ui.user.ProductDetailApp;
import com.dradato.ui.user.ShopDetailApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.StringUtils;

import java.util.StringTokenizer;

public class Splash extends AppCompatActivity {

    private final String TAG = Splash.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws, so
        // these two calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        doSplashWork();
    }

    private void doSplashWork() {

        // handle intent for opening shop or product details
        Intent intent = getIntent();
        // The action and MIME type decide which of the three branches below runs.
        String action = intent.getAction();
        String type = intent.getType();
        // The link branch runs only when at least one of the two ids is non-empty, so one of the
        // two detail screens below is always started.
        if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                && (!TextUtils.isEmpty(intent.getData().getQueryParameter("shop"))
                || !TextUtils.isEmpty(intent.getData().getQueryParameter("product")))) {
            // The link is the data; extras are not needed (apps other than browsers send none).
            if (getIntent().getData() != null) {
                Uri appLinkData = getIntent().getData();
                String productId = appLinkData.getQueryParameter("product");
                String shopId = appLinkData.getQueryParameter("shop");
                String shopName = appLinkData.getQueryParameter("name");
                // When both ids are present, the shop id wins and the product id is ignored.
                if (!TextUtils.isEmpty(shopId)) {
                    Intent in = new Intent(Splash.this, ShopDetailApp.class);
                    // The new task with the old one cleared makes the detail screen the root, so
                    // back leaves the app instead of returning here.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    in.putExtra("deep_linking", true);
                    in.putExtra("shop_id", shopId);
                    in.putExtra("shop_name", shopName);
                    startActivity(in);
                } else {
                    if (!TextUtils.isEmpty(productId)) {
                        Intent in = new Intent(Splash.this, ProductDetailApp.class);
                        in.putExtra("deep_linking", true);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in.putExtra("product_id", productId);
                        startActivity(in);
                    }
                }
            }
        } else if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            // The extra may be null; the tokenizer below then throws and the catch block handles
            // it.
            String bundle = intent.getStringExtra(Intent.EXTRA_TEXT);
            AppLogger.i(TAG, "bundle received : " + bundle);
            try {
                // The first line is skipped and the second is the address line; text with fewer
                // than two lines throws NoSuchElementException and goes to the catch.
                StringTokenizer stringTokenizer = new StringTokenizer(bundle, "\n");
                stringTokenizer.nextToken();
                String addressString = stringTokenizer.nextToken();
                AppLogger.i(TAG, "Address String : " + addressString);
                if (StringUtils.isValid(addressString)) {
                    //Source
                    String source = addressString.substring(0, addressString.indexOf(" to "));
                    //Destination
                    String dest = addressString.substring(source.length(), addressString.length());
                    // Traced with the input "From Home to Work via Road": indexOf(" to ") is 9, so
                    // source is "From Home" and dest is " to Work via Road". substring(4) gives "
                    // Home", trim and substring(2) give " Work via Road", and cutting at "via"
                    // leaves " Work ". Spaces are kept.
                    String src = source.substring(4);
                    String destString = dest.trim().substring(2);
                    // A line without " to " or "via" makes indexOf return -1, so substring throws
                    // and the catch block treats the text as a destination only.
                    String destination = destString.substring(0, destString.indexOf("via"));
                    AppLogger.i(TAG, "Destination : " + destString);
                    // Only a USER receives the parsed addresses, in the parcel home (HomeApp). A
                    // DRIVER, SELLER or company account gets its own home without them, and other
                    // types are only logged.
                    // Without login, the addresses go there too once a language is chosen;
                    // otherwise SplashApp runs.
                    if (LocalPreferences.getBoolean(Splash.this, "app_user_login")) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("source", src);
                        bundle1.putString("destination", destination);
                        launchHome(bundle1);
                    } else {
                        if (LocalPreferences.getBoolean(Splash.this, "language_selected")) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("source", src);
                            bundle1.putString("destination", destination);
                            AppManager.INSTANCE.launchUserHomeApp(Splash.this, bundle1);
                        } else {
                            AppManager.INSTANCE.launchSplashApp(Splash.this);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure above lands here, including a null extra and a malformed address
                // line.
                AppLogger.e(TAG, "Exception while getting data", ex);
                //this is when we received only the destination address.
                StringTokenizer stringTokenizer = new StringTokenizer(bundle == null ? "" : bundle, "\n");
                StringBuilder address = new StringBuilder();
                // Empty text has no tokens, so the destination stays the empty string.
                if (stringTokenizer.countTokens() >= 1) {
                    String destination = stringTokenizer.nextToken();
                    address.append(destination);
                }
                if (LocalPreferences.getBoolean(Splash.this, "app_user_login")) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("source", "");
                    bundle1.putString("destination", address.toString());
                    launchHome(bundle1);
                } else {
                    // Unlike the parsed case, this path ignores the language flag and always sends
                    // a logged-out user to SplashApp.
                    AppManager.INSTANCE.launchSplashApp(Splash.this);
                }
            }
        } else {
            // A plain launch or any other intent passes no addresses to the home screen.
            if (LocalPreferences.getBoolean(Splash.this, "app_user_login")) {
                launchHome(null);
            } else {
                AppManager.INSTANCE.launchSplashApp(Splash.this);
            }
        }
        // The request is asynchronous and runs after whichever screen was started above; its
        // result is only logged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure it logs the exception and stops, and navigation is
                        // unaffected.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log only whether a token is present, never its value
                        String msg = "token received: " + !TextUtils.isEmpty(token);
                        Log.d(TAG, msg);

                    }
                });
    }

    /**
     * Opens the home of the stored user type. Only a USER's parcel home takes userData (the
     * addresses to prefill, or null). An unknown type is only logged.
     */
    private void launchHome(Bundle userData) {
        // The stored string is compared with each UserType constant's toString, so it must match
        // one of those names exactly to open a home.
        String userType = LocalPreferences.getString(Splash.this, "USER_TYPE");
        if (userType.equals(UserType.USER.toString())) {
            AppManager.INSTANCE.launchUserHomeApp(Splash.this, userData);
        } else if (userType.equals(UserType.DRIVER.toString())) {
            AppManager.INSTANCE.launchDriverHomeApp(Splash.this);
        } else if (userType.equals(UserType.SELLER.toString())) {
            AppManager.INSTANCE.launchSellerHomeApp(Splash.this);
        } else if (userType.equals(UserType.COMPANY_ADMIN.toString())) {
            AppManager.INSTANCE.launchCompanyHomeApp(Splash.this);
        } else if (userType.equals(UserType.COMPANY_MANAGER.toString())) {
            AppManager.INSTANCE.launchMCompanyHomeApp(Splash.this);
        } else {
            AppLogger.e(TAG, "In-valid user type found : " + userType);
        }
    }
}
