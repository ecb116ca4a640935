/*
 * Activity that hosts AddProductScreen to add or edit a product. It reads the "isEditing" and
 * "productId" extras to set the title and to create the fragment once; a fragment restored after
 * recreation is reused. Activity results go straight to that fragment. Permission requests can
 * first show a rationale dialog, and a dialog still showing is dismissed when the activity stops.
 */
package com.dradato.ui.seller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.ResourceManager;

public class SellerAddProductApp extends BaseActivity {
    private AddProductScreen addProductScreen;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_add_product_app);
        // Registers this activity with AppController as the current one; onResume does it again,
        // so the record is correct after returning from another screen.
        AppController.setCurrentActivity(this);
        // Requires intent extras; the same "isEditing" flag picks the title here and the
        // fragment's mode below.
        if(getIntent().getExtras().getBoolean("isEditing")) {
            getSupportActionBar().setTitle(getString(R.string.edit_product));
        } else {
            getSupportActionBar().setTitle(getString(R.string.add_product));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The lookup by tag reuses a fragment the system restored, so a second copy is not added
        // on top after a configuration change.
        addProductScreen = (AddProductScreen) getSupportFragmentManager().findFragmentByTag(AddProductScreen.TAG);
        if (addProductScreen == null) {
            addProductScreen = AddProductScreen.getInstance(getIntent().getExtras().getBoolean("isEditing"), getIntent().getExtras().getString("productId"));
            getSupportFragmentManager().beginTransaction().add(R.id.seller_add_prod_screen, addProductScreen, AddProductScreen.TAG).commit();
        }
    }

    /**
     * Lets the hosted screen replace the action bar title.
     */
    public void setTile(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back, and the item is still passed to the superclass.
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
        // Every result is forwarded to the fragment, whatever the request code, and super is not
        // called.
        addProductScreen.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the system says a rationale should be shown, the request is delayed until the user
     * presses OK in a dialog whose title is the storage rationale string and whose message is the
     * caller's text; Cancel has no listener and only closes it. Otherwise permission is requested
     * at once.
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
                            ActivityCompat.requestPermissions(SellerAddProductApp.this,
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
        // Dismissing here keeps a dialog from staying attached after the activity is no longer
        // visible.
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
        // The shown dialog is kept so onStop can dismiss it; each call replaces the reference.
        mAlertDialog = builder.show();
    }
}
