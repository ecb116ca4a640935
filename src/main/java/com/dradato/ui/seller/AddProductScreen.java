/*
 * Runs a seller's add-or-edit product form as a fragment inside SellerAddProductApp. Shop
 * categories load first into a spinner; in edit mode the product is then fetched and fills the
 * form, a status toggle and a list of remote image URLs. Picked or captured images are cropped
 * with UCrop and copied to external storage as local files in that same list. Submitting takes two
 * clicks of one button: the first sends local files to S3ImageService and waits, and a successful
 * upload broadcast clicks again so the add or edit request goes out. Deleting the product,
 * changing its status and deleting single images are separate ServiceManager calls.
 */
package com.dradato.ui.seller;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.dradato.R;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.SellerProductDetail;
import com.dradato.networking.response.ShopCategories;
import com.dradato.s3helper.S3ImageService;
import com.dradato.ui.custome.NetworkControlView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Implements NetworkControlView.CallBack so the error view's retry can rerun the categories call.
 * Many methods cast context to SellerAddProductApp, so the fragment must be attached to that
 * activity, or those casts throw ClassCastException.
 */
public class AddProductScreen extends Fragment implements NetworkControlView.CallBack {
    /**
     * Also serves as the local broadcast action: the receiver is registered with an IntentFilter
     * built on TAG.
     */
    public static final String TAG = AddProductScreen.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera shot; the two
     * permission codes are passed to the host's requestPermission instead.
     */
    private static final int CAMERA_REQUEST = 1005;
    private static final int REQUEST_SELECT_PICTURE = 1;
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1;
    public static final int REQUEST_CAMERA_PERMISSION = 2;
    private Spinner cat_spinner;
    private RecyclerView images_list;
    private Context context;
    /**
     * Mixed list shared with the adapter. File entries are local cropped copies not yet sent, and
     * String entries are full remote URLs added by populateData. Submit, removal and binding all
     * branch on the runtime type, and any entry that is not a String is cast to File.
     */
    private ArrayList<Object> fileArrayList;
    /**
     * Mirrors the spinner items, placeholder at index 0 included, so populateData can turn a
     * category id into a spinner position.
     */
    private ArrayList<ShopCategories.Category> categoryArrayList;
    private ImagesAdapter imagesAdapter;
    private Button add_prod_btn;
    private EditText prod_title_ar,prod_desc_ar;
    private EditText prod_title, prod_unique_num, prod_price, prod_desc, prod_quantity,seller_prod_price;
    private NetworkControlView base_add_product;
    /**
     * Listens for the upload result sent by S3ImageService under the action TAG. Only a true
     * "is_image_uploaded" moves the flow on: it marks the images as uploaded, stops listening so
     * later broadcasts are ignored, and clicks the submit button again to finish the add or edit.
     * A false status is logged, and the progress dialog shown at upload start is hidden.
     */
    private BroadcastReceiver s3receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getBoolean returns false for a missing key, so a broadcast without the
                // flag is handled as a failed upload.
                boolean s3status = bundle.getBoolean("is_image_uploaded");
                bundle.getString("path");
                if (!s3status) {
                    AppLogger.i(TAG, "Halt upload");
                    DialogUtils.hideApiProgress();
                } else {
                    imageUploaded = true;
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(s3receiver);
                    // performClick runs the submit listener on this thread. With imageUploaded now
                    // true it skips the upload branch, reads the fields afresh and sends the
                    // request.
                    add_prod_btn.performClick();
                }
            }
        }
    };
    /**
     * Gate for the two-phase submit. While false and the list holds anything, a click uploads
     * files and returns. The broadcast sets it, and the next click sends the product. It is reset
     * to false when an image is added after an upload, and the receiver is then registered again.
     */
    boolean imageUploaded = false;
    /**
     * Read from the arguments in onCreateView. It decides whether submit calls editProduct or
     * addProduct and which layout parts are shown.
     */
    private boolean isEditing = false;
    /**
     * Empty in add mode. In edit mode it is the id from the arguments, used by the details,
     * status, delete and edit calls.
     */
    private String productId = "";
    private View seller_price_lay;
    /**
     * Target file of the camera capture. It is kept because the result handler crops this file
     * rather than reading the returned intent.
     */
    private Uri currentUri;
    View editbtn;
    /**
     * Shows the product's status. editProduct sends its state as "1" or "0", and once populateData
     * attaches the listener, each change calls productEnable straight away.
     */
    private ToggleButton switchCompat;

    /**
     * Factory that stores the mode and the id in the arguments Bundle, which onCreateView reads.
     * The platform keeps arguments when it recreates a fragment, which it does not do for
     * constructor parameters.
     */
    public static AddProductScreen getInstance(boolean isEdit, String productId) {
        AddProductScreen  screen = new AddProductScreen();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditing", isEdit);
        bundle.putString("productId", productId);
        screen.setArguments(bundle);
        return screen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the whole attachment. onCreate below already uses it, which works because
        // onAttach runs before onCreate.
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here too, which covers the case where no successful upload has already
        // removed the receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(s3receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, and again when an image is added after an upload. The receiver unregisters itself after a
        // successful upload, and onDestroy unregisters it as well.
        LocalBroadcastManager.getInstance(context).registerReceiver(s3receiver, new IntentFilter(TAG));
        // Created once per fragment instance, before onCreateView hands fileArrayList to the
        // adapter, so the adapter and this class work on one list object.
        fileArrayList = new ArrayList<>();
        categoryArrayList = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_product_screen, container, false);
        // Arguments come from getInstance. A fragment created without arguments gets null from
        // getArguments, and this line throws.
        isEditing = getArguments().getBoolean("isEditing");
        if (isEditing) {
            productId = getArguments().getString("productId");
        } else {
            ((SellerAddProductApp) context).setTile(ResourceManager.loadString(context, R.string.add_product));
        }
        // Views are bound before getShopCategories starts, so its callbacks can fill the spinner
        // and update the network view.
        setUpView(v);
        getShopCategories();
        return v;
    }

    /**
     * Binds the form, sets up the horizontal image strip and wires the buttons. The submit
     * listener holds the whole two-phase flow.
     */
    private void setUpView(final View view) {
        seller_price_lay = view.findViewById(R.id.seller_price_lay);
        cat_spinner = (Spinner) view.findViewById(R.id.cat_spinner);
        images_list = (RecyclerView) view.findViewById(R.id.images_list);
        LinearLayoutManager llmImages = new LinearLayoutManager(images_list.getContext());
        llmImages.setOrientation(LinearLayoutManager.HORIZONTAL);
        images_list.setLayoutManager(llmImages);
        imagesAdapter = new ImagesAdapter(context, fileArrayList);
        images_list.setAdapter(imagesAdapter);
        prod_title = (EditText) view.findViewById(R.id.prod_title);
        prod_unique_num = (EditText) view.findViewById(R.id.prod_unique_number);
        prod_price = (EditText) view.findViewById(R.id.prod_price);
        prod_desc = (EditText) view.findViewById(R.id.prod_desc);
        prod_quantity = (EditText) view.findViewById(R.id.prod_quantity);
        seller_prod_price = (EditText) view.findViewById(R.id.seller_prod_price);
        prod_title_ar = (EditText) view.findViewById(R.id.prod_title_ar);
        prod_desc_ar = (EditText) view.findViewById(R.id.prod_desc_ar);
        base_add_product = (NetworkControlView) view.findViewById(R.id.base_add_product);
        base_add_product.addCallbackNetworkControlView(this);
        add_prod_btn = (Button) view.findViewById(R.id.add_prod_btn);
        add_prod_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the fields anew, so the click replayed by the receiver sends
                // the text as it stands when the upload finishes.
                String prodName = ((EditText) view.findViewById(R.id.prod_title)).getText().toString();
                String prodTitleAr = ((EditText)view.findViewById(R.id.prod_title_ar)).getText().toString();
                String prodUniqueNum = ((EditText) view.findViewById(R.id.prod_unique_number)).getText().toString();
                String prodQuantity = ((EditText) view.findViewById(R.id.prod_quantity)).getText().toString();
                String prodPrice = ((EditText) view.findViewById(R.id.prod_price)).getText().toString();
                String prodDesc = ((EditText) view.findViewById(R.id.prod_desc)).getText().toString();
                String prodDescAr = ((EditText) view.findViewById(R.id.prod_desc_ar)).getText().toString();
                String sellerProdPrice = ((EditText) view.findViewById(R.id.seller_prod_price)).getText().toString();

                // The placeholder item has id "-1", which both validators reject. If the spinner
                // has no adapter yet, getSelectedItem returns null and this line throws.
                String catId = ((ShopCategories.Category) cat_spinner.getSelectedItem()).id;

                StringBuilder fileNames = new StringBuilder();
                for (int i = 0; i < fileArrayList.size(); i++) {
                    if (fileArrayList.get(i) instanceof File) {
                        File file = (File) fileArrayList.get(i);
                        if (fileNames.length() == 0) {
                            fileNames.append(LocalPreferences.getString(context, LocalPreferences.LOCALKEYS.SHOP_ID.name()) + "/" + file.getName());

                        } else {
                            fileNames.append(",");
                            fileNames.append(LocalPreferences.getString(context, LocalPreferences.LOCALKEYS.SHOP_ID.name()) + "/" + file.getName());

                        }
                    }
                }

                // First phase: while no upload has been done and the list is not empty, it
                // collects the absolute paths of the File entries for S3ImageService.
                if (!imageUploaded && fileArrayList.size() > 0) {
                    ArrayList<String> filesPathToUpload = new ArrayList<>();
                    for (int i = 0; i < fileArrayList.size(); i++) {
                        Object object = fileArrayList.get(i);
                        if (object instanceof File) {
                            File file = (File) object;
                            filesPathToUpload.add(file.getAbsolutePath());
                        }
                    }
                    // The service is started, progress is shown and the click returns only when at
                    // least one File is present. The rest of the submit waits for the broadcast.
                    if (filesPathToUpload.size() > 0) {
                        Intent intent = new Intent(context, S3ImageService.class);
                        intent.putExtra("file_path", filesPathToUpload);
                        intent.putExtra("shop_id", LocalPreferences.getString(context, LocalPreferences.LOCALKEYS.SHOP_ID.name()));
                        intent.putExtra("type", "product");
                        context.startService(intent);
                        // The dialog stays up until the broadcast. A failure hides it, while a
                        // success leaves it to the replayed click's request callbacks or to the
                        // branch taken when validation fails.
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                        return;
                    } else {
                        // A list holding only remote URLs has nothing to upload, so the click
                        // falls through and submits at once. In add mode validate then rejects the
                        // empty file names.
                        AppLogger.i(TAG, "No image to upload..!");
                    }
                }

                // The edit request also carries the seller price; the add request does not.
                if (isEditing) {
                    editProduct(LocalPreferences.getString(context, LocalPreferences.LOCALKEYS.SHOP_ID.name()), productId, prodName, prodUniqueNum, prodQuantity, prodPrice, prodDesc, catId, fileNames.toString(), sellerProdPrice, prodTitleAr,prodDescAr);
                } else {
                    addProduct(LocalPreferences.getString(context, LocalPreferences.LOCALKEYS.SHOP_ID.name()), prodName, prodUniqueNum, prodQuantity, prodPrice, prodDesc, catId, fileNames.toString(),prodTitleAr,prodDescAr);
                }

            }
        });
        view.findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePickingDialog();
            }
        });
        // The edit button unlocks the text fields that populateData disabled.
        editbtn = view.findViewById(R.id.prod_edit);
        editbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit();
            }
        });
        view.findViewById(R.id.prod_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productDelete();
            }
        });
        // Edit mode shows the seller price, the status toggle and the edit/delete row. Add mode
        // hides the toggle and the row.
        if (isEditing) {
            seller_price_lay.setVisibility(View.VISIBLE);
            view.findViewById(R.id.enable_switch_lay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.edit_delete_lay).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.enable_switch_lay).setVisibility(View.GONE);
            view.findViewById(R.id.edit_delete_lay).setVisibility(View.GONE);
        }
        // Looked up in both modes, but only populateData sets its state and listener.
        switchCompat = (ToggleButton) view.findViewById(R.id.enable_switch);
        if(isEditing){
            ((Button)view.findViewById(R.id.add_prod_btn)).setText(ResourceManager.loadString(context,R.string.update_product));
        }else {
            ((Button)view.findViewById(R.id.add_prod_btn)).setText(ResourceManager.loadString(context,R.string.add_product));
        }
        // Replaces the delete listener set above, because a view keeps only one click listener. A
        // tap now asks for confirmation first, and only Yes calls productDelete.
        view.findViewById(R.id.prod_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showResponseAlert("Are you sure you want to delete this product?", ResourceManager.loadString(context, R.string.yes), ResourceManager.loadString(context, R.string.no), null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        productDelete();
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            }
        });
    }

    // Dialog
    private AlertDialog dialog;
    /**
     * Builds a dialog with two choices, camera or gallery, and keeps it in the dialog field so
     * either row can dismiss it after starting its action.
     */
    private void openImagePickingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.image_picker_dialog, null);

        dialogView.findViewById(R.id.pic_cam_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If creating the capture file throws, the dialog stays open and the stack
                    // trace is printed.
                    pickImageFromCamera();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        dialogView.findViewById(R.id.pic_phone_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Called from the categories success in edit mode, so the spinner is already filled when
     * populateData maps the category id. No progress dialog is shown for this call.
     */
    private void getProductDetails(String productId) {
        ServiceManager.INSTANCE.sellerProductDetail(context, productId, new CallBack<SellerProductDetail>() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onSuccess(SellerProductDetail response, String message) {
                // A false status, an error response or a failed call each show the server-error
                // state of the network view.
                if (response.getStatus()) {
                    base_add_product.hideAll();
                    populateData(response);
                } else {
                    base_add_product.showServerError();
                }
            }

            @Override
            public void onErrorResponse(SellerProductDetail response, String message, String originalResponse) {
                base_add_product.showServerError();
            }

            @Override
            public void onError(int errorCode, String message) {
                base_add_product.showServerError();
            }
        });
    }

    /**
     * Fills the form from the product, selects its category, sets the status toggle, adds the
     * remote images and locks the text fields until edit() is called. An exception at any step is
     * caught and printed, and the steps after it are skipped.
     */
    private void populateData(SellerProductDetail response) {
        try {
            ((SellerAddProductApp) context).setTile(ResourceManager.loadString(context, R.string.edit_product));
            prod_title.setText(response.result.productName);
            prod_title_ar.setText(response.result.productNameAr);
            prod_desc.setText(response.result.productDescription);
            prod_desc_ar.setText(response.result.productDescriptionAr);
            prod_price.setText(response.result.productPrice);
            prod_quantity.setText(response.result.productQuantity);
            prod_unique_num.setText(response.result.productReferenceNum);
            seller_prod_price.setText(response.result.sellerPrice);
            String catId = response.result.category;

            // The linear scan leaves pos at the last matching index. With no match, pos keeps its
            // previous value, which is -1 at first.
            for (int i = 0; i < categoryArrayList.size(); i++) {
                if (categoryArrayList.get(i).id.equals(catId)) {
                    pos = i;
                }
            }
            // Posted so that the selection runs after the current message, once the spinner holds
            // the adapter set in populateCategories.
            cat_spinner.post(new Runnable() {
                @Override
                public void run() {
                    cat_spinner.setSelection(pos, true);
                }
            });

            // Status "1" checks the toggle and any other value unchecks it. A null status throws
            // here, which ends the fill.
            if (response.result.status.equals("1")) {
                switchCompat.setChecked(true);
            } else {
                switchCompat.setChecked(false);
            }
            // The listener is attached only after setChecked, so setting the toggle while filling
            // the form does not itself send a status change.
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        productEnable(1);
                    } else {
                        productEnable(0);
                    }
                }
            });

            try {
                // Images arrive as comma-separated names. Each one is prefixed with the base from
                // the system property dradato.image.url, or its built-in default, and added as a
                // String entry. StringTokenizer skips empty tokens, so "12/a.jpg,,12/b.jpg" yields
                // two URLs. A failure here is logged and does not stop the rest of the fill.
                String images = response.result.images;
                StringTokenizer tokenizer = new StringTokenizer(images, ",");
                while (tokenizer.hasMoreTokens()) {
                    String imagePath = System.getProperty("dradato.image.url", "https://media.store.example/products/") + tokenizer.nextToken();
                    AppLogger.i(TAG, "Image Url : " + imagePath);
                    fileArrayList.add(imagePath);
                }
                imagesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                AppLogger.e(TAG, "Images error", e);
            }

            // The spinner and the seller price field stay enabled, while the other text fields
            // wait for the edit button.
            prod_title.setEnabled(false);
            prod_desc.setEnabled(false);
            prod_price.setEnabled(false);
            prod_quantity.setEnabled(false);
            prod_unique_num.setEnabled(false);
            prod_title_ar.setEnabled(false);
            prod_desc_ar.setEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the status as "1" or "0" (built by status + "") and reports the server's message in an
     * alert. The toggle keeps its new state even when the call fails.
     */
    private void productEnable(int status) {
        ServiceManager.INSTANCE.sellerChangeProductStatus(context, productId, status + "", new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            }

            @Override
            public void onErrorResponse(BaseResponse response, String message, String originalResponse) {
                DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }

            @Override
            public void onError(int errorCode, String message) {
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
        });
    }

    /**
     * Deletes the current product. On success, the OK button of the alert makes the host activity
     * go back; failures only show an alert.
     */
    private void productDelete() {
        ServiceManager.INSTANCE.sellerDeleteProduct(context, productId, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                    @Override
                    public void onPositive() {
                        ((SellerAddProductApp) context).onBackPressed();
                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onNeutral() {

                    }
                });
            }

            @Override
            public void onErrorResponse(BaseResponse response, String message, String originalResponse) {
                DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }

            @Override
            public void onError(int errorCode, String message) {
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
        });
    }

    /**
     * State of the edit toggle for the text fields; false while they are locked.
     */
    private boolean flag = false;

    /**
     * Only the edit button calls this, and the first call hides that button, so from then on the
     * fields stay enabled. The else branch mirrors the locked state that populateData sets.
     */
    private void edit() {
        flag = !flag;
        if (flag) {
            editbtn.setVisibility(View.INVISIBLE);
            prod_title.setEnabled(true);
            prod_desc.setEnabled(true);
            prod_price.setEnabled(true);
            prod_quantity.setEnabled(true);
            prod_unique_num.setEnabled(true);
            prod_title_ar.setEnabled(true);
            prod_desc_ar.setEnabled(true);
        } else {
            editbtn.setVisibility(View.VISIBLE);
            prod_title.setEnabled(false);
            prod_desc.setEnabled(false);
            prod_price.setEnabled(false);
            prod_quantity.setEnabled(false);
            prod_unique_num.setEnabled(false);
            prod_title_ar.setEnabled(false);
            prod_desc_ar.setEnabled(false);
        }
    }

    /**
     * Loads categories under a progress dialog. On a true status the spinner is filled and, in
     * edit mode, the product details are fetched next. Any failure shows the server-error state,
     * from which retry() starts this call again.
     */
    private void getShopCategories() {
        ServiceManager.INSTANCE.getShopCategories(context, false, new CallBack<ShopCategories>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                base_add_product.hideAll();
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(ShopCategories response, String message) {
                if (response.getStatus()) {
                    populateCategories(response.result.categories);
                    if (isEditing) {
                        getProductDetails(productId);
                    }
                } else {
                    base_add_product.showServerError();
                }
            }

            @Override
            public void onErrorResponse(ShopCategories response, String message, String originalResponse) {
                base_add_product.showServerError();
            }

            @Override
            public void onError(int errorCode, String message) {
                base_add_product.showServerError();
            }
        });
    }

    /**
     * Spinner position of the product's category. populateData's scan writes it and the posted
     * Runnable reads it.
     */
    int pos = -1;

    /**
     * Inserts a placeholder with id "-1" at the front of the given list, so the spinner starts on
     * it. The list is then copied into an array for the ArrayAdapter and into categoryArrayList,
     * whose old content is cleared first. The response's own list is changed in place.
     */
    private void populateCategories(List<ShopCategories.Category> categories) {
        ShopCategories shopCategories = new ShopCategories();
        ShopCategories.Category category = shopCategories.new Category("-1", getString(R.string.select));
        categories.add(0, category);
        ShopCategories.Category[] categoryArray = new ShopCategories.Category[categories.size()];


        for (int i = 0; i < categories.size(); i++) {
            categoryArray[i] = categories.get(i);
        }
        categoryArrayList.clear();
        categoryArrayList.addAll(categories);

        ArrayAdapter adapter = new ArrayAdapter<ShopCategories.Category>(context, android.R.layout.simple_spinner_item, categoryArray);
        cat_spinner.setAdapter(adapter);

    }

    /**
     * Validates, then sends the new product with a fixed "1" in the position where editProduct
     * sends the toggle state. A true status sets RESULT_OK on the host and finishes it, a false
     * status shows the server message, and an error response shows a try-again alert.
     */
    private void addProduct(String shopId, String prodName, String prodUniqueNum, String prodQuantity, String prodPrice, String prodDesc, String catId, String fileNamesString,String prodTitleAr,String prodDescAr) {

        if (validate(prodName, prodUniqueNum, prodQuantity, prodPrice, prodDesc, catId, fileNamesString)) {

            ServiceManager.INSTANCE.sellerAddProduct(context, shopId, prodName, prodTitleAr, prodDesc, prodDescAr, prodQuantity, prodPrice, prodUniqueNum, catId, "1", fileNamesString, new CallBack<BaseResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(BaseResponse response, String message) {
                    if (response.getStatus()) {
                        if (response.getStatus()) {
                            ((SellerAddProductApp) context).setResult(Activity.RESULT_OK);
                        } else {
                            ((SellerAddProductApp) context).setResult(Activity.RESULT_CANCELED);
                        }
                        ((SellerAddProductApp) context).finish();

                    } else {
                        DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                    }
                }

                @Override
                public void onErrorResponse(BaseResponse response, String message, String originalResponse) {
                    DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.try_again_txt), ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {

                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                }
            });
        } else {
            // Hides the progress dialog that the upload phase may have left showing, since a
            // successful broadcast does not hide it.
            DialogUtils.hideApiProgress();
        }

    }

    /**
     * Same flow as addProduct, but it also sends the product id, the seller price and the toggle
     * state as "1" or "0". It uses validateEdit, which does not check file names, so the request
     * can go out with empty names when the list holds only remote URLs.
     */
    private void editProduct(String shopId, String productId, String prodName, String prodUniqueNum, String prodQuantity, String prodPrice, String prodDesc, String catId, String fileNamesString, String sellerProdPrice, String prodTitleAr, String prodDescAr) {

        if (validateEdit(prodName, prodUniqueNum, prodQuantity, prodPrice, prodDesc, catId, fileNamesString)) {
            ServiceManager.INSTANCE.sellerEditProduct(context, shopId, productId, prodName, prodTitleAr, prodDesc, prodDescAr, prodQuantity, prodPrice, prodUniqueNum, catId, switchCompat.isChecked() ? "1" : "0", fileNamesString, sellerProdPrice, new CallBack<BaseResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(BaseResponse response, String message) {
                    if (response.getStatus()) {
                        if (response.getStatus()) {
                            // A non-empty server message is shown as a toast before the host
                            // finishes.
                            if (StringUtils.isValid(response.getMessage())) {
                                Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            ((SellerAddProductApp) context).setResult(Activity.RESULT_OK);
                        } else {
                            ((SellerAddProductApp) context).setResult(Activity.RESULT_CANCELED);
                        }
                        ((SellerAddProductApp) context).finish();

                    } else {
                        DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                    }
                }

                @Override
                public void onErrorResponse(BaseResponse response, String message, String originalResponse) {
                    DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.try_again_txt), ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                        @Override
                        public void onPositive() {

                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {

                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                }
            });
        } else {
            // As in addProduct, this clears a progress dialog left over from the upload phase.
            DialogUtils.hideApiProgress();
        }

    }

    /**
     * Checks the values in a fixed order and stops at the first failure, showing a toast: name,
     * quantity, price, description, category, then file names.
     */
    private boolean validate(String prodName, String prodUniqueNum, String prodQuantity, String prodPrice, String prodDesc, String catId, String fileNamesString) {
        if (!StringUtils.isValid(prodName)) {
            Toast.makeText(context, R.string.valid_product_id, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isValid(prodQuantity)) {
            Toast.makeText(context, R.string.valid_product_quantity, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isValid(prodPrice)) {
            Toast.makeText(context, R.string.valid_product_price, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isValid(prodDesc)) {
            Toast.makeText(context, R.string.valid_product_desc, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (catId.equals("-1")) {
            Toast.makeText(context, R.string.please_select_cat, Toast.LENGTH_SHORT).show();
            return false;
        }
        // File names are empty unless the list holds a local File, so adding a product needs at
        // least one picked image.
        if (!StringUtils.isValid(fileNamesString)) {
            Toast.makeText(context, R.string.please_add_images, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same checks in the same order as validate, but with literal messages and without the
     * file-name check.
     */
    private boolean validateEdit(String prodName, String prodUniqueNum, String prodQuantity, String prodPrice, String prodDesc, String catId, String fileNamesString) {
        if (!StringUtils.isValid(prodName)) {
            Toast.makeText(context, "Please enter valid product title", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isValid(prodQuantity)) {
            Toast.makeText(context, "Please enter valid product quantity", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isValid(prodPrice)) {
            Toast.makeText(context, "Please enter valid product price", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isValid(prodDesc)) {
            Toast.makeText(context, "Please enter valid product description", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (catId.equals("-1")) {
            Toast.makeText(context, "Please select category", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Asks the server to delete one remote image by its "<shop id>/<name>" path. The tile is
     * removed only when the status is true and OK is pressed on the alert; an error response shows
     * nothing and the tile stays.
     */
    private void deleteImage(final String imageName) {
        ServiceManager.INSTANCE.sellerDeleteImage(context, imageName, false, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse response, String message) {
                if (response.getStatus()) {
                    DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                        @Override
                        public void onPositive() {
                            removeImage(imageName);
                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onNeutral() {

                        }
                    });
                } else {
                    DialogUtils.showResponseAlert(response.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                }
            }

            @Override
            public void onErrorResponse(BaseResponse response, String message, String originalResponse) {

            }

            @Override
            public void onError(int errorCode, String message) {
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
        });
    }

    /**
     * Removes the first entry whose URL or absolute path contains the given text and tells the
     * adapter which index went. For a remote entry the text is the "<shop id>/<name>" tail, so
     * "12/a.jpg" matches ".../products/12/a.jpg"; for a local entry it is the full path. Without a
     * match the list is left unchanged.
     */
    private void removeImage(String prodImageUrl) {
        int index = -1;
        for (int i = 0; i < fileArrayList.size(); i++) {
            Object object = fileArrayList.get(i);
            if (object instanceof String) {
                String object1 = (String) object;
                if (object1.contains(prodImageUrl)) {
                    index = i;
                    break;
                }
            } else {
                File object1 = (File) object;
                if (object1.getAbsolutePath().contains(prodImageUrl)) {
                    index = i;
                    break;
                }
            }
        }
        if (index > -1) {
            fileArrayList.remove(index);
            imagesAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Needs read storage permission and then write storage permission. If either is missing, it
     * asks the host activity for it and returns without opening a picker.
     */
    private void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((SellerAddProductApp) context).requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((SellerAddProductApp) context).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            return;
        }
        Intent intent = new Intent();
        // KitKat and later use the document picker, limited to openable local items; older
        // versions use ACTION_GET_CONTENT. The picker is launched from the host activity with
        // REQUEST_SELECT_PICTURE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        }else{
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        //Set type as image
        intent.setType("image/*");
        //Start Intent with task code as 1
        ((SellerAddProductApp) context).startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    /**
     * Needs camera permission and then write storage permission, each requested through the host
     * as in pickFromGallery. The camera writes into a new file from createImageFile, passed as a
     * file Uri, and an IOException from creating it goes to the dialog's handler.
     */
    private void pickImageFromCamera() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ((SellerAddProductApp) context).requestPermission(Manifest.permission.CAMERA, getString(R.string.permission_camera_rationale), REQUEST_CAMERA_PERMISSION);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((SellerAddProductApp) context).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File selectedFile = createImageFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(selectedFile));
        currentUri = Uri.fromFile(selectedFile);
        ((SellerAddProductApp) context).startActivityForResult(intent, CAMERA_REQUEST);
    }


    /**
     * Makes an empty .jpg with a unique name in the app's external Pictures directory.
     * createTempFile adds digits after the prefix, so two shots within one second still get
     * different names. getExternalFilesDir can return null, and createTempFile then falls back to
     * the default temporary directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Gallery picks and camera shots go to the cropper, and only the crop result becomes a list
     * entry. A gallery result without a data Uri shows a toast. RESULT_ERROR is checked apart from
     * the request code, to catch crop failures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                if (data.getData() != null) {
                    startCropActivity(data.getData());
                } else {
                    Toast.makeText(context, "Not able to get image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            } else if (requestCode == CAMERA_REQUEST) {
                // The returned intent is not read here; the photo is in the file that currentUri
                // names.
                startCropActivity(currentUri);
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * Shows the cropper's error message, or a generic toast when UCrop reports no error object.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(context, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the cropped image out of the cache directory into a folder named after the app in
     * external storage, then adds the copy as a File entry. The name is "<millis>_<crop name>", so
     * 1500 and "IMG_42.jpg" give "1500_IMG_42.jpg". Any failure shows the same toast and adds
     * nothing.
     */
    private void handleCropResult(Intent data) {
        if (data == null) {
            return;
        }
        Uri resultUri = UCrop.getOutput(data);
        if (null != resultUri) {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), ResourceManager.loadString(context, R.string.app_name));
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            String file = String.format("%d_%s",
                    Calendar.getInstance().getTimeInMillis(), resultUri.getLastPathSegment());
            File destination = new File(mediaStorageDir, file);
            // Copy file to another location
            try {
                // The nested finally blocks close the output and then the input, whether or not
                // the copy succeeds.
                FileInputStream inStream = new FileInputStream(new File(resultUri.getPath()));
                try {
                    FileOutputStream outStream = new FileOutputStream(destination);
                    try {
                        FileChannel inChannel = inStream.getChannel();
                        FileChannel outChannel = outStream.getChannel();
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    } finally {
                        outStream.close();
                    }
                } finally {
                    inStream.close();
                }
                // The entry is added only after the copy completes, then shown and scrolled to at
                // the end of the strip.
                fileArrayList.add(destination);
                imagesAdapter.notifyDataSetChanged();
                images_list.scrollToPosition(fileArrayList.size() - 1);
                // An image added after an upload reopens the gate. The next submit uploads every
                // File entry again, not only the new one, and waits for a new broadcast.
                if (imageUploaded) {
                    imageUploaded = false;
                    LocalBroadcastManager.getInstance(context).registerReceiver(s3receiver, new IntentFilter(TAG));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "Not able to get image", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Not able to get image", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Not able to get image", Toast.LENGTH_SHORT).show();
            }

        } else {
            AppLogger.e(TAG, "not getting image");
        }
    }

    /**
     * Crops to a 3:4 ratio into a file in the cache directory named with a random int, which may
     * be negative, as in "IMG_-42.jpg". UCrop is started from the host activity, and its result
     * comes back with UCrop.REQUEST_CROP.
     */
    private void startCropActivity(Uri uri) {
        String destinationFileName = "IMG_" + new Random().nextInt() + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), destinationFileName)));
        uCrop = uCrop.withAspectRatio(3, 4);
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        uCrop.withOptions(options);
        uCrop.start((SellerAddProductApp) context);
    }

    @Override
    public void retry() {
        // Called by the network view's retry. It repeats the categories call, and in edit mode the
        // product fetch that follows it.
        getShopCategories();
    }

    /**
     * Shows the shared list as tiles, each with a remove button. It holds the fragment's list
     * object itself, so every add or remove in the fragment must be followed by the matching
     * notify call.
     */
    class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<Object> imFileArrayList;

        public ImagesAdapter(Context context, ArrayList<Object> fileArrayList) {
            this.context = context;
            this.imFileArrayList = fileArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.prod_img_tile, parent, false);
            return new HolderIm(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HolderIm holderIm = (HolderIm) holder;
            // Local File entries come from the cropper, and Glide loads them from their absolute
            // path whether or not isWebUrl matches.
            if (imFileArrayList.get(position) instanceof File) {
                File file = (File) imFileArrayList.get(position);
                holderIm.p_image.setScaleType(ImageView.ScaleType.FIT_XY);
                if (StringUtils.isWebUrl(file.getAbsolutePath())) {
                    Glide.with(context).asBitmap().load(file.getAbsolutePath()).into(holderIm.p_image);
                    holderIm.remove_image.setVisibility(View.VISIBLE);
                } else {
                    Glide.with(context).asBitmap().load(new File(file.getAbsolutePath())).into(holderIm.p_image);
                    holderIm.remove_image.setVisibility(View.VISIBLE);
                }
            } else {
                // Remote String entries are loaded only when they are web URLs; other strings get
                // no image but still show the remove button.
                String imgUrl = (String) imFileArrayList.get(position);
                if (StringUtils.isWebUrl(imgUrl)) {
                    Glide.with(context).asBitmap().load(imgUrl).into(holderIm.p_image);
                    holderIm.remove_image.setVisibility(View.VISIBLE);
                } else {
                    holderIm.remove_image.setVisibility(View.VISIBLE);
                }
            }

            holderIm.remove_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remote entries (String) are deleted on the server first and leave the list
                    // only after confirmation. Local entries (File) are just dropped from the
                    // list. The tile's position now, which a removal before it has moved.
                    Object object = imFileArrayList.get(holderIm.getAdapterPosition());
                    if (object instanceof String) {
                        String object1 = (String) object;
                        // The server image name is the part of the URL from the last "<shop id>/"
                        // onward (the host part may hold the same digits). For shop id 12,
                        // ".../products/12/a.jpg" gives "12/a.jpg". If the URL does not contain
                        // it, lastIndexOf returns -1 and substring throws.
                        String imageName = object1.substring(object1.lastIndexOf(LocalPreferences.getString(context, LocalPreferences.LOCALKEYS.SHOP_ID.name()) + "/"));
                        AppLogger.i(TAG, "Delete image Name : " + imageName);
                        deleteImage(imageName);
                    } else {
                        // Local files were never sent, so they leave the list without a server
                        // call.
                        File object1 = (File) object;
                        removeImage(object1.getAbsolutePath());
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count changes as soon as the fragment edits it.
            return imFileArrayList.size();
        }

        /**
         * Holds the tile's image and its remove button, both looked up once when the holder is
         * created.
         */
        class HolderIm extends RecyclerView.ViewHolder {
            private ImageView p_image;
            private ImageView remove_image;

            public HolderIm(View itemView) {
                super(itemView);
                p_image = (ImageView) itemView.findViewById(R.id.p_image);
                remove_image = (ImageView) itemView.findViewById(R.id.remove_image);
            }
        }

    }
}
