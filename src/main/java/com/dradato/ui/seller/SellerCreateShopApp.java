/*
 * Activity that hosts CreateShopScreen to create or edit a shop. It reads the "isEditing" and
 * "shopId" extras to build the fragment once, reuses a fragment the system restored, and forwards
 * activity results to it. Results for request code 1 are handled here and all other codes go to
 * the superclass. A permission request can first show a rationale dialog, and a dialog still
 * showing is dismissed when the activity stops.
 */
package com.dradato.ui.seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.ResourceManager;

public class SellerCreateShopApp extends BaseActivity {
    private AlertDialog mAlertDialog;

    private CreateShopScreen createShopScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_create_shop_app);
        // Registers this activity with AppController as the current one; onResume repeats it so
        // the record is right after returning.
        AppController.setCurrentActivity(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        // Without extras no fragment is added, and createShopScreen stays null.
        // On recreation the restored screen is kept.
        createShopScreen = (CreateShopScreen) getSupportFragmentManager().findFragmentByTag(CreateShopScreen.TAG);
        if (bundle != null && createShopScreen == null) {
            createShopScreen = CreateShopScreen.getInstance(bundle.getBoolean("isEditing") ,
                            bundle.getString("shopId"));
            getSupportFragmentManager().beginTransaction().add(R.id.seller_create_shop_screen, createShopScreen, CreateShopScreen.TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppController.setCurrentActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the fragment without calling super; this needs createShopScreen
        // to be set, which holds only when extras were present or a fragment was restored.
        createShopScreen.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here, and an empty result array counts as denied.
        switch (requestCode) {
            case 1:
                // The result is read but not acted upon
                int grantResult = grantResults.length > 0 ? grantResults[0]
                        : PackageManager.PERMISSION_DENIED;
                break;
            default:
                // Other request codes go to the superclass, which can pass them on to fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * When a rationale should be shown, permission is requested only after OK in a dialog titled
     * with the storage rationale string and showing the caller's message; Cancel has no listener
     * and only closes it. Otherwise the request is made at once, and the result arrives in
     * onRequestPermissionsResult above.
     */
    protected void requestPermission(final String permission, String rationale,
                                     final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission)) {
            showAlertDialog(ResourceManager.loadString(this, R.string.permission_read_storage_rationale),
                    rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SellerCreateShopApp.this,
                                    new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing on stop keeps a rationale dialog from staying attached after the activity is
        // no longer visible.
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    protected void showAlertDialog(String title, String message,  DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   String positiveText, DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        // The reference is replaced on each call, so onStop can dismiss only the most recently
        // shown dialog.
        mAlertDialog = builder.show();
    }
}
