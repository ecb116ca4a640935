/*
 * Runs a seller's shop form, used both to create a shop and to edit the one named in its
 * arguments. The view loads shop categories first. In edit mode the saved shop details load next
 * and fill the form, because marking the saved categories needs the loaded list. Images picked
 * from the gallery or camera are cropped, copied to storage and kept as File entries, next to
 * remote URL strings, in one list that the pager shows. A submit tap first starts an upload of any
 * local files and returns; the upload's local broadcast taps the button again, and that tap
 * validates and sends the form.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dradato.R;
import com.dradato.dao.User;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.SellerShopResponse;
import com.dradato.networking.response.ShopCategories;
import com.dradato.s3helper.S3ImageService;
import com.dradato.ui.address.PickAddress;
import com.dradato.ui.custome.DotTextView;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Acts as the retry target of the network view: a retry reloads categories, and in edit mode that
 * also reloads the shop details.
 */
public class CreateShopScreen extends Fragment implements NetworkControlView.CallBack {
    /**
     * Doubles as the local broadcast action that both receivers listen on, as well as the log tag.
     */
    public static final String TAG = CreateShopScreen.class.getSimpleName();

    /**
     * Captured in onAttach and used for everything that needs a context. Every activity-level call
     * casts it to SellerCreateShopApp, so the fragment only works when hosted by that activity.
     */
    private Context context;

    private EditText shop_name, shop_desc, building_no, zone, street, acc_no, ref_no, licence_no, q_id_txt, visa_id_txt;
    private Spinner bank_name;
    private EditText beneficiary_name;

    private RecyclerView select_list, cat_list;

    /**
     * categoryList holds every category the server returned. selectedCategoryList holds the
     * checked ones in the order they were ticked; it drives the horizontal chip list and supplies
     * the ids sent on submit.
     */
    private List<ShopCategories.Category> categoryList, selectedCategoryList;
    private CategoriesAdapter categoriesAdapter;
    private SelectedCategoriesAdapter selectedCategoriesAdapter;

    private NetworkControlView base_new_shop;
    private Button create_shop_btn;

    /**
     * Checked state per category, read each time a category row binds. populateCategories puts
     * false for each category, and both adapters flip entries as boxes change. The bind step
     * unboxes map.get, so every category needs an entry before its row binds.
     */
    private HashMap<ShopCategories.Category, Boolean> map = new HashMap<>();

    /**
     * Main-thread handler used only to delay the chip-list scrolls after a category is ticked or
     * unticked.
     */
    private final Handler handler = new Handler();

    /**
     * Its text is the address shown to the seller and its tag holds the picked LatLng. A null tag
     * means no location is set, which the submit handler and the picker handler both test.
     */
    private TextView picLocation;

    /**
     * Request codes for results that come back through the host activity: a gallery pick, then the
     * camera capture.
     */
    private static final int REQUEST_SELECT_PICTURE = 0x01;
    private static final int CAMERA_REQUEST = 5;

    /**
     * Used for the camera and storage permission requests alike. It has the same value as
     * REQUEST_SELECT_PICTURE, but it travels on the permission channel, not the activity-result
     * one.
     */
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1;

    private ViewPager image_slider;

    /**
     * Holds the shop's images in pager order. A File is a local crop not yet uploaded; a String is
     * a remote URL loaded in edit mode. The pager adapter holds this same list, so any change
     * appears after notifyDataSetChanged.
     */
    private ArrayList<Object> fileArrayList;
    private ImagesPagerAdapter imagesPagerAdapter;

    /**
     * Read from the arguments. It chooses edit over create for the button label, the action bar
     * title, the detail load and the service called on submit.
     */
    private boolean isEditing;
    private String shopId;

    private ImageView place_holder_add;
    private LinearLayout dot_view;

    private RadioGroup address_source;
    private View manual_loc_lay;
    private View pick_loc_lay_1;

    /**
     * Builds the fragment with its mode and shop id in the arguments. onCreate reads them only
     * when both keys are present; a bundle missing either leaves create mode with a null id.
     */
    public static CreateShopScreen getInstance(boolean isEditing, String shopId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEditing", isEditing);
        bundle.putString("shopId", shopId);

        CreateShopScreen createShopFragment = new CreateShopScreen();
        createShopFragment.setArguments(bundle);

        return createShopFragment;
    }

    /**
     * True only during the button click that an upload result triggers. That lets the click skip
     * the upload branch and go straight to validating and sending.
     */
    private boolean imageUploaded = false;
    private BroadcastReceiver s3receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing key reads as false. Broadcasts without it, such as removal requests
                // from image pages sent on the same action, therefore only log here.
                boolean isImageUploaded = extras.getBoolean("is_image_uploaded");
                String imageUrl = extras.getString("path");
                if (!isImageUploaded) {
                    AppLogger.i(TAG, "Halt upload");
                } else {
                    imageUploaded = true;
                    if (imageUploaded) {
                        // performClick runs the click listener synchronously, so the flag is true
                        // for exactly that one click and is reset right after. For example, with
                        // two local files the first tap starts the upload and returns, and this
                        // second click builds the form and sends it.
                        create_shop_btn.performClick();
                        imageUploaded = false;
                        // The list is kept: the pager shows it, and a refused form keeps its
                        // images for another tap. A failed upload only logs, so the form stays
                        // unsent.
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreate runs, because onCreate registers the upload receiver with this
        // context.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists and adapters are built once per fragment instance, so they outlive a recreated
        // view. The pager adapter uses the child fragment manager because the image pages are
        // nested inside this fragment.
        this.categoryList = new ArrayList<>();
        fileArrayList = new ArrayList<>();
        this.selectedCategoryList = new ArrayList<>();
        this.categoriesAdapter = new CategoriesAdapter();
        this.selectedCategoriesAdapter = new SelectedCategoriesAdapter();
        this.imagesPagerAdapter = new ImagesPagerAdapter(getChildFragmentManager(), fileArrayList);

        // Both the mode and the id must be present; otherwise the defaults stay, which means
        // create mode with no shop id.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("isEditing") && bundle.containsKey("shopId")) {
            this.isEditing = bundle.getBoolean("isEditing");
            this.shopId = bundle.getString("shopId");
        }

        // Registered for the fragment's whole life, unlike receiver. An upload that finishes while
        // the screen is stopped still triggers the submit click. Paired with the unregister in
        // onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(s3receiver
                , new IntentFilter(TAG)
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the upload receiver registered in onCreate, so no upload result reaches a
        // destroyed fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(s3receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering first keeps repeated onResume calls from adding the same receiver twice;
        // LocalBroadcastManager ignores removing a receiver that is not registered. Paired with
        // onStop.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver
                , new IntentFilter(TAG)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_shop_screen, container, false);
        // setUpView must run before getShopCategories, because the category callbacks touch
        // base_new_shop and the adapters' views.
        setUpView(view);
        getShopCategories();

        return view;
    }

    /**
     * Rebuilds the indicator row with one dot per image entry. It is called after every add or
     * removal so the dot count matches the list size; any exception is swallowed.
     */
    private void updateDots() {
        try {
            dot_view.removeAllViews();
            for (int i = 0; i < fileArrayList.size(); i++) {
                DotTextView dot_txt = new DotTextView(context);
                dot_view.addView(dot_txt);
            }
        } catch (Exception e) {

        }
    }

    private void setUpView(View view) {

        // The ID fields are read-only here. They only receive values from saved shop data in edit
        // mode, and only when those values are valid.
        q_id_txt = (EditText) view.findViewById(R.id.q_id_txt);
        q_id_txt.setEnabled(false);

        visa_id_txt = (EditText) view.findViewById(R.id.visa_id_txt);
        visa_id_txt.setEnabled(false);

        manual_loc_lay = view.findViewById(R.id.manual_loc_lay);
        address_source = (RadioGroup) view.findViewById(R.id.address_source);

        dot_view = (LinearLayout) view.findViewById(R.id.dot_view);
        place_holder_add = (ImageView) view.findViewById(R.id.place_holder_add);
        image_slider = (ViewPager) view.findViewById(R.id.image_slider);

        // The adapter was created in onCreate over fileArrayList, so a recreated view shows the
        // same images.
        image_slider.setAdapter(imagesPagerAdapter);

        image_slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Colours the dot at the selected index and resets the others. For example, with
                // three images and page 1 selected, dot 1 gets the selected colour and dots 0 and
                // 2 the normal one. A missing or non-text child throws and is swallowed.
                try {
                    for (int j = 0; j < fileArrayList.size(); j++) {
                        if (i == j) {
                            ((TextView) dot_view.getChildAt(j)).setTextColor(context.getResources().getColor(R.color.slider_dot_selected));
                        } else {
                            ((TextView) dot_view.getChildAt(j)).setTextColor(context.getResources().getColor(R.color.slider_dot_normal));
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        base_new_shop = (NetworkControlView) view.findViewById(R.id.base_new_shop);
        // The network view shows server errors and calls retry on this fragment.
        base_new_shop.addCallbackNetworkControlView(this);

        select_list = (RecyclerView) view.findViewById(R.id.select_list);

        cat_list = (RecyclerView) view.findViewById(R.id.cat_list);

        // The chips for selected categories scroll horizontally; the full category list below
        // scrolls vertically.
        LinearLayoutManager selectedManager = new LinearLayoutManager(select_list.getContext());
        selectedManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        select_list.setLayoutManager(selectedManager);
        select_list.setAdapter(selectedCategoriesAdapter);

        LinearLayoutManager categoryManager = new LinearLayoutManager(cat_list.getContext());
        categoryManager.setOrientation(LinearLayoutManager.VERTICAL);
        cat_list.setLayoutManager(categoryManager);
        cat_list.setAdapter(categoriesAdapter);


        picLocation = (TextView) view.findViewById(R.id.pic_location);

        shop_name = (EditText) view.findViewById(R.id.shop_name);
        shop_desc = (EditText) view.findViewById(R.id.shop_desc);
        building_no = (EditText) view.findViewById(R.id.building_no);
        zone = (EditText) view.findViewById(R.id.zone);
        street = (EditText) view.findViewById(R.id.street);
        bank_name = (Spinner) view.findViewById(R.id.bank_name);
        beneficiary_name = (EditText) view.findViewById(R.id.beneficiary_name);
        acc_no = (EditText) view.findViewById(R.id.acc_no);
        ref_no = (EditText) view.findViewById(R.id.ref_no);
        licence_no = (EditText) view.findViewById(R.id.licence_no);

        // The bank fields are shown but cannot be edited. The bank id sent on submit is whatever
        // row the spinner currently holds.
        bank_name.setEnabled(false);
        beneficiary_name.setEnabled(false);
        acc_no.setEnabled(false);
        ref_no.setEnabled(false);
        bank_name.setEnabled(false);

        create_shop_btn = (Button) view.findViewById(R.id.create_shop_btn);
        create_shop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.i(TAG, "Click performed");

                // All text is trimmed, so input made only of spaces reaches validate as empty.
                String shopName = shop_name.getText().toString().trim();
                String shopDesc = shop_desc.getText().toString().trim();

                String buildingNo = building_no.getText().toString().trim();
                String zone = CreateShopScreen.this.zone.getText().toString().trim();

                String street = CreateShopScreen.this.street.getText().toString().trim();
                // The bank id is the entry of banks_list_id at the spinner's position, so the id
                // list is read at the same index as the row the spinner shows.
                String bankId = Arrays.asList(getResources().getStringArray(R.array.banks_list_id)).get(bank_name.getSelectedItemPosition());

                String qId = q_id_txt.getText().toString().trim();
                String visaId = visa_id_txt.getText().toString().trim();

                String benName = beneficiary_name.getText().toString().trim();
                String accNo = acc_no.getText().toString().trim();
                String refNo = ref_no.getText().toString().trim();
                String licenceNo = licence_no.getText().toString().trim();

                int selectionCount = selectedCategoryList.size();

                // Stays null when nothing is selected; validate rejects both a null and an empty
                // array.
                String[] category = null;
                if (selectionCount > 0) {
                    category = new String[selectionCount];
                    for (int i = 0; i < selectionCount; i++) {
                        category[i] = selectedCategoryList.get(i).id;
                    }
                }

                // Joins the file names of local entries only. For example, [file a.jpg, a remote
                // URL, file c.jpg] gives "a.jpg,c.jpg"; remote URLs never go into pics.
                StringBuilder pics = new StringBuilder();
                for (int i = 0; i < fileArrayList.size(); i++) {
                    if (fileArrayList.get(i) instanceof File) {
                        File file = (File) fileArrayList.get(i);
                        if (pics.length() == 0) {
                            pics.append(file.getName());
                        } else {
                            pics.append(",");
                            pics.append(file.getName());
                        }
                    }
                }

                LatLng latLng = (LatLng) CreateShopScreen.this.picLocation.getTag();
                String vendorAddress = CreateShopScreen.this.picLocation.getText().toString();

                // On the first tap with local images, the absolute paths are handed to
                // S3ImageService with the stored shop id and type "shop", and the handler returns.
                // Submission resumes when s3receiver sees the upload result. If the list holds
                // only remote URLs, the tap falls through and sends at once.
                if (!imageUploaded && fileArrayList.size() > 0) {
                    ArrayList<String> files = new ArrayList<>();
                    for (int i = 0; i < fileArrayList.size(); i++) {
                        Object obj = fileArrayList.get(i);
                        if (obj instanceof File) {
                            files.add(((File) obj).getAbsolutePath());
                        }
                    }
                    if (files.size() > 0) {
                        Intent s3Service = new Intent(context, S3ImageService.class);
                        s3Service.putExtra("file_path", files);
                        s3Service.putExtra("shop_id", LocalPreferences.getString(context, "SHOP_ID"));
                        s3Service.putExtra("type", "shop");
                        context.startService(s3Service);
                        return;
                    } else {
                        AppLogger.i(TAG, "No image to upload..!");
                    }
                }

                // With a picked location, its coordinates go as decimal strings. Without one,
                // latitude and longitude are built by concatenating a null reference, which Java
                // writes as the text "null" for both.
                if (latLng != null) {

                    // Create mode calls createShop; edit mode calls editShop with the shop id from
                    // the arguments. Both validate before any request.
                    if (!isEditing) {
                        createShop(shopName, shopDesc, buildingNo, zone, street, category, qId, visaId
                                , benName, bankId, accNo, refNo
                                , vendorAddress, "" + latLng.latitude, "" + latLng.longitude, licenceNo, pics.toString());
                    } else {
                        editShop(shopId, shopName, shopDesc, buildingNo, zone, street, category, qId, visaId
                                , benName, bankId, accNo, refNo
                                , vendorAddress, "" + latLng.latitude, "" + latLng.longitude, licenceNo, pics.toString());
                    }
                } else {
                    if (!isEditing) {
                        createShop(shopName, shopDesc, buildingNo, zone, street, category, qId, visaId
                                , benName, bankId, accNo, refNo
                                , vendorAddress, "" + (latLng = null), "" + (latLng = null), licenceNo, pics.toString());
                    } else {
                        editShop(shopId, shopName, shopDesc, buildingNo, zone, street, category, qId, visaId
                                , benName, bankId, accNo, refNo
                                , vendorAddress, "" + (latLng = null), "" + (latLng = null), licenceNo, pics.toString());
                    }
                }
            }
        });

        view.findViewById(R.id.add_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePickingDialog();
            }
        });

        pick_loc_lay_1 = view.findViewById(R.id.pick_loc_lay_1);
        // Opens the address picker through the host activity. When a location is already set, its
        // coordinates and text go along so the picker can start from them. The answer comes back
        // under PickAddress.REQ_CODE in onActivityResult.
        pick_loc_lay_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addressIntent = new Intent(CreateShopScreen.this.context, PickAddress.class);
                LatLng latLng = (LatLng) picLocation.getTag();
                if (latLng == null) {
                    ((SellerCreateShopApp) CreateShopScreen.this.context).startActivityForResult(addressIntent, PickAddress.REQ_CODE);
                } else {
                    addressIntent.putExtra("latitude", latLng.latitude);
                    addressIntent.putExtra("longitude", latLng.longitude);
                    addressIntent.putExtra("address", picLocation.getText().toString().trim());
                    ((SellerCreateShopApp) CreateShopScreen.this.context).startActivityForResult(addressIntent, PickAddress.REQ_CODE);
                }
            }
        });

        // Before the seller's first shop exists, the location is prefilled from the stored user
        // profile. This happens only when address, latitude, longitude, building, zone and street
        // are all valid.
        boolean isSellerCreatedShop = LocalPreferences.getBoolean(context, "IS_SHOP_CREATED");
        if (!isSellerCreatedShop) {
            User user = LocalPreferences.getUser(context);
            String addr = user.getUserAddress();
            String lat = user.getLat();
            String lng = user.getLng();
            String buildingNo = user.getBuildingNo();
            String zone = user.getZone();
            String street = user.getStreet();
            if (StringUtils.isValid(addr)
                    && StringUtils.isValid(lat) && StringUtils.isValid(lng)
                    && StringUtils.isValid(buildingNo) && StringUtils.isValid(zone)
                    && StringUtils.isValid(street)) {
                try {
                    // Double.valueOf throws on text that is not a number; the catch logs it and
                    // leaves the location unset.
                    LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                    picLocation.setTag(latLng);
                    picLocation.setText(addr);

                    ((EditText) view.findViewById(R.id.building_no)).setText(buildingNo);
                    ((EditText) view.findViewById(R.id.zone)).setText(zone);
                    ((EditText) view.findViewById(R.id.street)).setText(street);
                    AppLogger.i(TAG, "Location found : " + addr + "(" + lat + ", " + lng + ")");
                } catch (Exception e) {
                    AppLogger.e(TAG, "Error", e);
                }
            }
        }


        // Auto mode hides and clears the manual fields and shows the picker. Manual mode hides the
        // picker, clears the location tag and resets the text to the prompt. Only one source's
        // data survives a switch, and validate checks the source the radio currently shows.
        address_source.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.type_auto) {
                    manual_loc_lay.setVisibility(View.GONE);
                    building_no.setText("");
                    street.setText("");
                    zone.setText("");
                    pick_loc_lay_1.setVisibility(View.VISIBLE);
                } else {
                    manual_loc_lay.setVisibility(View.VISIBLE);
                    pick_loc_lay_1.setVisibility(View.GONE);
                    picLocation.setTag(null);
                    picLocation.setText(ResourceManager.loadString(context, R.string.pick_location_by_gps));
                }
            }
        });

        // Edit mode relabels the button and the action bar title; the host activity must expose a
        // support action bar.
        if (isEditing) {
            create_shop_btn.setText(ResourceManager.loadString(context, R.string.update_shop));
            ((SellerCreateShopApp) context).getSupportActionBar().setTitle(ResourceManager.loadString(context, R.string.edit_shop));
        }

        // Runs after the profile prefill, so a fresh view starts with the manual fields hidden and
        // empty. Only the picked location's text and tag from the profile remain.
        manual_loc_lay.setVisibility(View.GONE);
        building_no.setText("");
        street.setText("");
        zone.setText("");

    }

    /**
     * Kept in a field so the option handlers and pickFromGallery can dismiss it.
     */
    private AlertDialog dialog;

    private void openImagePickingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.image_picker_dialog, null);

        // Back presses and outside taps do not close it, so it is closed through the option
        // handlers.
        builder.setCancelable(false);

        view.findViewById(R.id.pic_phone_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                // The gallery flow may stop at a permission request; the dialog is dismissed
                // either way.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();


        // Set after show; it still works because the listener is attached to the same inflated
        // view. The dialog is dismissed only when pickImageFromCamera returns normally. An
        // IOException while creating the file is printed and leaves the dialog open.
        view.findViewById(R.id.pic_cam_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pickImageFromCamera();
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * File URI of the last camera target. The camera result is cropped from here, because the
     * result intent is not read for a capture.
     */
    private Uri currentUri;

    private void pickImageFromCamera() throws IOException {
        // Asks for one missing permission per tap, camera before storage. Each request returns
        // without opening the camera, so the seller taps again once it is granted. Both requests
        // share one request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ((SellerCreateShopApp) context).requestPermission(
                    Manifest.permission.CAMERA,
                    getString(R.string.permission_camera_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((SellerCreateShopApp) context).requestPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = createImageFile();
            // The camera writes the photo to this file; the same URI is kept for the crop step.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            currentUri = Uri.fromFile(file);
            ((SellerCreateShopApp) context).startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        }
    }

    private File createImageFile() throws IOException {
        // The prefix is JPEG_, then the time as yyyyMMdd_HHmmss, then an underscore.
        // createTempFile adds a unique part and ".jpg" in the app's external pictures directory,
        // so two shots in the same second get different files.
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

    private void getShopData(String shopId) {
        // Only success acts. The loading and error callbacks do nothing, so a failed load leaves
        // the form as setUpView left it.
        ServiceManager.INSTANCE.sellerShopDetails(context, shopId, new CallBack<SellerShopResponse>() {
            @Override
            public void onLoadingStarted() {

            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onSuccess(SellerShopResponse sellerShopResponse, String s) {
                populateShopData(sellerShopResponse);
            }

            @Override
            public void onErrorResponse(SellerShopResponse sellerShopResponse, String s, String s1) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void populateShopData(SellerShopResponse sellerShopResponse) {
        // Reads every field up front; a response without a result throws here, and the outer catch
        // logs it without touching the form.
        try {
            String shopName = sellerShopResponse.result.shopName;
            String shopDescription = sellerShopResponse.result.shopDescription;
            String address = sellerShopResponse.result.address;
            String lat = sellerShopResponse.result.lat;
            String lng = sellerShopResponse.result.lng;
            String buildingNum = sellerShopResponse.result.buildingNum;
            String zone = sellerShopResponse.result.zone;
            String street = sellerShopResponse.result.street;

            String qid = sellerShopResponse.result.qid;
            String visaId = sellerShopResponse.result.visaId;

            String beneficiaryName = sellerShopResponse.result.beneficiaryName;
            String bankName = sellerShopResponse.result.bankName;
            String accountNumber = sellerShopResponse.result.accountNumber;
            String referenceNumber = sellerShopResponse.result.referenceNumber;
            String licenceNum = sellerShopResponse.result.licenceNum;

            // Parsing fails on a null or non-numeric coordinate, and the form then switches to
            // manual mode. check may fire the radio listener: in auto mode it clears building,
            // zone and street, and in manual mode it clears the location tag and text. Building,
            // zone and street are set later in this method, so their saved values survive.
            try {
                picLocation.setText(address);
                picLocation.setTag(new LatLng(Double.valueOf(lat), Double.valueOf(lng)));
                manual_loc_lay.setVisibility(View.GONE);
                pick_loc_lay_1.setVisibility(View.VISIBLE);
                address_source.check(R.id.type_auto);
            } catch (Exception et) {
                et.printStackTrace();
                address_source.check(R.id.type_manual);
                manual_loc_lay.setVisibility(View.VISIBLE);
                pick_loc_lay_1.setVisibility(View.GONE);
            }

            // Replaces the list with remote URLs: each saved name gets the image base from the
            // system property "dradato.image.url", or the default when that property is unset.
            // Clearing the list drops any local picks made before the load.
            List<String> images = sellerShopResponse.result.getImages();
            fileArrayList.clear();
            for (String image : images) {
                image = System.getProperty("dradato.image.url", "https://shop-images.example/shop/") + image;

                AppLogger.i(TAG, "Image Url : " + image);
                fileArrayList.add(image);
            }

            // The slider replaces the placeholder only when images exist; with none, the
            // placeholder stays.
            if (fileArrayList.size() > 0) {
                updateDots();
                place_holder_add.setVisibility(View.GONE);
                image_slider.setVisibility(View.VISIBLE);
            }
            imagesPagerAdapter.notifyDataSetChanged();

            // Marks the saved categories. For each loaded category, the first matching id adds it
            // to the selected list and sets its map entry to true; the break stops a second add.
            // For example, loaded ids 1, 2, 3 and saved ids ["3", "1"] select categories 1 and
            // then 3, in loaded order.
            List<String> shopCategoryIds = sellerShopResponse.result.getCategory();
            try {
                for (int i = 0; i < categoryList.size(); i++) {
                    String catId = categoryList.get(i).id;
                    for (int j = 0; j < shopCategoryIds.size(); j++) {
                        if (catId.equals(shopCategoryIds.get(j))) {
                            selectedCategoryList.add(categoryList.get(i));
                            map.put(categoryList.get(i), true);
                            break;
                        }
                    }
                }
                categoriesAdapter.notifyDataSetChanged();
                selectedCategoriesAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

            shop_name.setText(shopName);
            shop_desc.setText(shopDescription);
            building_no.setText(buildingNum);
            CreateShopScreen.this.zone.setText(zone);
            CreateShopScreen.this.street.setText(street);
            beneficiary_name.setText(beneficiaryName);
            // The saved bank is looked up in the id list, the same array the click handler reads;
            // indexOf gives -1 when it is absent. Posting moves the selection onto the spinner's
            // message queue, behind work already queued, and false turns off the animation.
            String[] banks = getResources().getStringArray(R.array.banks_list_id);

            final int pos = Arrays.asList(banks).indexOf(bankName);
            bank_name.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    bank_name.setSelection(pos, false);
                }
            });
            acc_no.setText(accountNumber);
            ref_no.setText(referenceNumber);
            licence_no.setText(licenceNum);
            // Only valid values overwrite the disabled ID fields; otherwise they stay empty.
            if (StringUtils.isValid(qid)) {
                q_id_txt.setText(qid);
            }

            if (StringUtils.isValid(visaId)) {
                visa_id_txt.setText(visaId);
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    private void getShopCategories() {
        // Shows progress while loading. When loading ends, the network view's overlays and the
        // progress are hidden. A success with a true status fills the categories, then loads shop
        // data in edit mode. A false status and both error callbacks show the server error, whose
        // retry runs this again.
        ServiceManager.INSTANCE.getShopCategories(context, true, new CallBack<ShopCategories>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                base_new_shop.hideAll();
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(ShopCategories response, String message) {
                if (response.getStatus()) {
                    populateCategories(response.result.categories);
                    if (isEditing) {
                        getShopData(shopId);
                    }
                } else {
                    base_new_shop.showServerError();
                }
            }

            @Override
            public void onErrorResponse(ShopCategories response, String message, String errorCode) {
                base_new_shop.showServerError();
            }

            @Override
            public void onError(int code, String message) {
                base_new_shop.showServerError();
            }
        });
    }

    /**
     * Each call replaces the list and puts false for each category, so a reload resets every row's
     * stored check state.
     */
    private void populateCategories(List<ShopCategories.Category> result) {
        try {
            AppLogger.i(TAG, "Categories Count : " + result.size());

            categoryList.clear();
            categoryList.addAll(result);
            categoriesAdapter.notifyDataSetChanged();

            for (ShopCategories.Category category : this.categoryList) {
                this.map.put(category, false);
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Error while populating categories", e);
        }
    }

    @Override
    public void retry() {
        getShopCategories();
    }

    /**
     * Shows one checked chip per selected category. Unchecking a chip deselects that category in
     * both lists.
     */
    class SelectedCategoriesAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View tileView = LayoutInflater.from(context).inflate(R.layout.sel_categories_tile, parent, false);
            return new SelectedCategoryHolder(tileView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SelectedCategoryHolder h = (SelectedCategoryHolder) holder;
            final ShopCategories.Category category = selectedCategoryList.get(position);

            h.cat_name.setText(selectedCategoryList.get(position).name);
            // The listener is cleared before setChecked so that a recycled holder's old listener
            // does not fire for the new row.
            h.cat_name.setOnCheckedChangeListener(null);
            h.cat_name.setChecked(true);
            h.cat_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only unchecking acts. The map is set to false so the full list rebinds the
                    // row unchecked, and the category leaves the selected list. The full list's
                    // listener does not fire, because its bind clears the listener before
                    // setChecked.
                    if (!b) {
                        try {
                            map.put(category, false);
                            categoriesAdapter.notifyDataSetChanged();
                            selectedCategoryList.remove(category);
                            selectedCategoriesAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            AppLogger.e(TAG, "Error while populating selected categories", e);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return selectedCategoryList.size();
        }

        class SelectedCategoryHolder extends RecyclerView.ViewHolder {
            private CheckBox cat_name;

            public SelectedCategoryHolder(View itemView) {
                super(itemView);
                cat_name = (CheckBox) itemView.findViewById(R.id.cat_name);
            }
        }
    }

    class CategoriesAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use categories_tile, and each row's checkbox shows one category.
            View tileView = LayoutInflater.from(context).inflate(R.layout.categories_tile, parent, false);
            return new CategoryHolder(tileView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final CategoryHolder categoryHolder = (CategoryHolder) holder;
            categoryHolder.cat_name.setText(categoryList.get(position).name);
            categoryHolder.cat_name.setOnCheckedChangeListener(null);

            // Weighted row parameters. Gravity is END when the stored language is "ar", otherwise
            // START, so labels follow the reading side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            lp.weight = 1;

            if (LocalPreferences.getString(context, "language").equals("ar")) {
                lp.gravity = Gravity.END;
            } else {
                lp.gravity = Gravity.START;
            }
            categoryHolder.cat_name.setLayoutParams(lp);

            // map.get is unboxed here, so this needs the entry that populateCategories puts for
            // each category.
            if (map.get(categoryList.get(position))) {
                categoryHolder.cat_name.setChecked(true);
                categoryHolder.cat_name.setTextColor(context.getResources().getColor(R.color.green_status));
            } else {
                categoryHolder.cat_name.setTextColor(context.getResources().getColor(R.color.gray));
                categoryHolder.cat_name.setChecked(false);
            }

            // The listener captures the bind position. Ticking adds the category to the selected
            // list and unticking removes it; the map follows either way. After 500 ms the chip
            // list scrolls toward the index equal to its size, which aims at its end.
            categoryHolder.cat_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    map.put(categoryList.get(position), b);
                    if (b) {
                        categoryHolder.cat_name.setTextColor(context.getResources().getColor(R.color.green_status));
                        selectedCategoryList.add(categoryList.get(position));
                        selectedCategoriesAdapter.notifyDataSetChanged();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                select_list.smoothScrollToPosition(selectedCategoryList.size());
                            }
                        }, 500);
                    } else {
                        categoryHolder.cat_name.setTextColor(context.getResources().getColor(R.color.gray));
                        selectedCategoryList.remove(categoryList.get(position));
                        selectedCategoriesAdapter.notifyDataSetChanged();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                select_list.smoothScrollToPosition(selectedCategoryList.size());
                            }
                        }, 500);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        class CategoryHolder extends RecyclerView.ViewHolder {
            private CheckBox cat_name;

            public CategoryHolder(View itemView) {
                super(itemView);
                cat_name = (CheckBox) itemView.findViewById(R.id.cat_name);
            }
        }
    }

    /**
     * Makes one ImageFragment per entry: a File passes its absolute path and a String passes the
     * URL itself. Any other type fails the String cast.
     */
    class ImagesPagerAdapter extends FragmentStatePagerAdapter {

        private List<Object> list;

        public ImagesPagerAdapter(FragmentManager fm, List<Object> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            Object object = list.get(i);
            if (object instanceof File) {
                fragment = ImageFragment.getInstance(((File) object).getAbsolutePath());
            } else {
                fragment = ImageFragment.getInstance((String) object);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Removes the entry from the shared list, rebuilds the dots, then notifies the pager.
         * canDelete only rejects an empty list; the index itself is not checked.
         */
        public void deletePage(int position) {
            if (canDelete()) {
                list.remove(position);

                CreateShopScreen.this.updateDots();

                notifyDataSetChanged();
            }
        }

        boolean canDelete() {
            return list.size() > 0;
        }
    }

    private void createShop(String shopName, String shopDesc, String buildingNo, String zone, String street
            , String[] category, String qId, String visaId, String benName
            , String bank, String accNo, String refNo, final String address
            , final String latitude, final String longitude, String licenceNo, String pics) {
        // validate runs first and shows its own toast on failure. On success the service gets the
        // categories joined by commas; this call carries no qId or visaId.
        if (validate(shopName, shopDesc, buildingNo, zone, street, qId, visaId, benName, bank, accNo, refNo
                , address, category, licenceNo, pics, latitude, longitude)) {

            ServiceManager.INSTANCE.sellerCreateShop(context, latitude, longitude, shopName,
                    shopDesc, convertCategoryArrayToString(category), address, buildingNo, zone, street,
                    bank, accNo, refNo, licenceNo, pics, benName, new CallBack<BaseResponse>() {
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
                            // A true status shows the server's message, and its OK broadcasts a
                            // refresh to the seller dashboard and then closes this screen through
                            // the activity's back action. A false status shows the server's
                            // message with no follow-up.
                            if (response.getStatus()) {
                                String title = response.getMessage();

                                DialogUtils.showResponseAlert(title, ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                                    @Override
                                    public void onPositive() {
                                        Intent refresh = new Intent(SellerDashboardScreen.TAG);
                                        refresh.putExtra("action", "refresh");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(refresh);

                                        ((SellerCreateShopApp) context).onBackPressed();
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

                        // A server error response shows a try-again alert whose buttons do
                        // nothing, so the form stays filled for another tap.
                        @Override
                        public void onErrorResponse(BaseResponse response, String message, String errorCode) {

                            DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.try_again_txt),
                                    ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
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
                        public void onError(int code, String message) {
                            DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                        }
                    });
        } else {
            // validate has already shown its toast; this hides any progress that may still be up.
            DialogUtils.hideApiProgress();
        }

    }

    /**
     * Works like createShop but also sends the shop id, qId and visaId. A success likewise
     * refreshes the dashboard and leaves the screen.
     */
    private void editShop(String shopId, String shopName, String shopDesc, String buildingNo, String zone, String street
            , String[] category, String qId, String visaId, String benName, String bank, String accNo
            , String refNo, final String address, final String latitude, final String longitude, String licenceNo, String pics) {
        if (validate(shopName, shopDesc, buildingNo, zone, street, qId, visaId, benName, bank, accNo, refNo
                , address, category, licenceNo, pics, latitude, longitude)) {

            ServiceManager.INSTANCE.sellerEditShop(context, shopId, latitude, longitude, shopName,
                    shopDesc, convertCategoryArrayToString(category), address, buildingNo, zone, street,
                    qId, visaId, bank, accNo, refNo, licenceNo, pics,
                    benName, new CallBack<BaseResponse>() {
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
                                String title = response.getMessage();

                                DialogUtils.showResponseAlert(title, ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
                                    @Override
                                    public void onPositive() {
                                        Intent refresh = new Intent(SellerDashboardScreen.TAG);
                                        refresh.putExtra("action", "refresh");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(refresh);

                                        ((SellerCreateShopApp) context).onBackPressed();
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
                        public void onErrorResponse(BaseResponse response, String message, String errorCode) {

                            DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.try_again_txt),
                                    ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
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
                        public void onError(int code, String message) {
                            DialogUtils.showResponseAlert(message, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                        }
                    });
        } else {
            DialogUtils.hideApiProgress();
        }

    }

    /**
     * Joins the ids with commas and no spaces. For example, {"3", "7"} gives "3,7" and an empty
     * array gives "".
     */
    private String convertCategoryArrayToString(String[] category) {
        StringBuilder commaSepValueBuilder = new StringBuilder();
        try {
            //Looping through the list
            for (int i = 0; i < category.length; i++) {
                if (i == 0) {
                    commaSepValueBuilder.append(category[i]);
                } else {
                    commaSepValueBuilder.append(",");
                    commaSepValueBuilder.append(category[i]);
                }
            }
        } catch (Exception e) {
            // A null array throws inside the loop; the error is logged and "" is returned. Both
            // callers reject null in validate before reaching this.
            AppLogger.e(TAG, "Error while convertCategoryArrayToString(String[] category) : " + category, e);
        }
        return commaSepValueBuilder.toString();
    }

    /**
     * Checks run in order and the first failure shows a toast and returns false. For example, a
     * name of "Corner Shop" with an empty description stops at the description toast. The address
     * checks depend on the radio: auto needs the picked address text, manual needs building, zone
     * and street. Bank, account, reference, IDs, images and coordinates are not checked.
     */
    private boolean validate(String shopName, String shopDesc, String bldNo, String zone, String street, String qId, String visaId, String benName, String bank, String accNo, String refNo, String address, String[] category, String licenceNo, String imagePath, String latitude, String longitude) {
        if (!StringUtils.isValid(shopName)) {
            Toast.makeText(context, "Please enter valid shop name", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!StringUtils.isValid(shopDesc)) {
            Toast.makeText(context, "Please enter valid shop desc", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (address_source.getCheckedRadioButtonId() == R.id.type_auto) {
            if (!StringUtils.isValid(address)) {
                Toast.makeText(context, "Please pick a location", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (!StringUtils.isValid(bldNo)) {
                Toast.makeText(context, "Please enter valid building number", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!StringUtils.isValid(zone)) {
                Toast.makeText(context, "Please enter valid zone", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (!StringUtils.isValid(street)) {
                Toast.makeText(context, "Please enter valid street", Toast.LENGTH_SHORT).show();
                return false;
            }
        }



        if (category == null) {
            Toast.makeText(context, "Please enter select category", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (category.length == 0) {
            Toast.makeText(context, "Please enter select category", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!StringUtils.isValid(licenceNo)) {
            Toast.makeText(context, "Please enter valid licence number", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Asks the server to delete an image by its name. On success, the local entry is removed only
     * when the seller taps OK on the alert. A false status and onError show a message;
     * onErrorResponse does nothing.
     */
    private void deleteImage(final String imageName) {

        ServiceManager.INSTANCE.sellerDeleteImage(context, imageName, true, new CallBack<BaseResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(BaseResponse addImageToAlbumResponse, String message) {
                if (addImageToAlbumResponse.getStatus()) {
                    String title = addImageToAlbumResponse.getMessage();

                    DialogUtils.showResponseAlert(title, ResourceManager.loadString(context, R.string.okay_txt), null, null, new DialogUtils.AlertCallback() {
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
                    DialogUtils.showResponseAlert(addImageToAlbumResponse.getMessage(), ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
                }
            }

            @Override
            public void onErrorResponse(BaseResponse addImageToAlbumResponse, String s, String s1) {

            }

            @Override
            public void onError(int i, String s) {
                DialogUtils.showResponseAlert(s, ResourceManager.loadString(context, R.string.okay_txt), null, null, null);
            }
        });
    }

    /**
     * Finds the first entry whose URL or absolute path contains the name. The match is by
     * substring, so a full absolute path matches its own entry; when nothing matches, nothing
     * changes.
     */
    private void removeImage(String imageName) {
        int removeAt = -1;
        int i = 0;
        for (i = 0; i < fileArrayList.size(); i++) {
            Object obj = fileArrayList.get(i);
            if (obj instanceof String) {
                String image = (String) obj;
                if (image.contains(imageName)) {
                    removeAt = i;
                    break;
                }
            } else {
                // A non-String entry is taken as a File, the only other type the list holds.
                File file = (File) obj;
                if (file.getAbsolutePath().contains(imageName)) {
                    removeAt = i;
                    break;
                }
            }
        }
        if (removeAt > -1) {
            imagesPagerAdapter.deletePage(removeAt);
        }
    }

    /**
     * Pickers, camera and crop are started through the host activity, so their results arrive here
     * only if the activity passes them on. The code PickAddress.REQ_CODE belongs to the address picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only OK results are handled. A gallery pick and a camera shot both go to cropping, a
        // crop result is stored, and an address result sets the location.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PICTURE) {
                final Uri selectedUri = result.getData();
                if (selectedUri != null) {
                    // An OK result without a data URI shows a toast; no crop starts.
                    startCropActivity(result.getData());
                } else {
                    Toast.makeText(context, "Not able to get image", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(result);
            } else if (requestCode == PickAddress.REQ_CODE) {
                Bundle bundle = result.getExtras();
                if (bundle != null) {
                    // Missing keys read as 0.0 for the coordinates and null for the address.
                    double latitude = bundle.getDouble("latitude");
                    double longitude = bundle.getDouble("longitude");
                    String address = bundle.getString("address");

                    picLocation.setText(address);
                    picLocation.setTag(new LatLng(latitude, longitude));

                    AppLogger.i(TAG, "Address picked from address picker");
                    AppLogger.i(TAG, "Location (" + latitude + ", " + longitude + ") --> " + address);

                } else {
                    AppLogger.e(TAG, "Getting bundle null");
                }
            } else if (requestCode == CAMERA_REQUEST) {
                // The capture wrote its photo to the file picked beforehand, so cropping starts
                // from that saved URI.
                startCropActivity(currentUri);
            }
        }
        // Checked separately because UCrop reports a failure with its own result code, not
        // RESULT_OK.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(context, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCropResult(Intent result) {
        // A cancelled crop can arrive without an intent; it is ignored.
        if (result == null) {
            return;
        }
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // create image save directory
            File absoluteFolder = new File(Environment.getExternalStorageDirectory(), ResourceManager.loadString(context, R.string.app_name));
            if (!absoluteFolder.exists())
                absoluteFolder.mkdirs();

            // get image name
            final String fileName = String.format("%d_%s", Calendar.getInstance().getTimeInMillis(), resultUri.getLastPathSegment());

            // load absolute file
            File cropedFile = new File(absoluteFolder, fileName);

            try {
                FileChannel source = null;
                FileChannel destination = null;
                FileInputStream f = null;
                FileOutputStream fo = null;

                // The nested try/finally closes the output before the input, each even when an
                // inner step throws. The channels come from these streams and close with them.
                f = new FileInputStream(new File(resultUri.getPath()));
                try {
                    fo = new FileOutputStream(cropedFile);
                    try {
                        source = f.getChannel();
                        destination = fo.getChannel();

                        source.transferTo(0, source.size(), destination);
                    } finally {
                        fo.close();
                    }
                } finally {
                    f.close();
                }

                // The entry is added only after the copy succeeds, so a failed copy leaves the
                // list and the pager unchanged.
                fileArrayList.add(cropedFile);

                // show the image slider instead of the placeholder
                place_holder_add.setVisibility(View.GONE);
                image_slider.setVisibility(View.VISIBLE);
                imagesPagerAdapter.notifyDataSetChanged();
                // The index equals the size, one past the last entry; ViewPager clamps it to the
                // last page, so the new image is shown.
                image_slider.setCurrentItem(fileArrayList.size());
                updateDots();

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

    private void startCropActivity(Uri uri) {
        // Random.nextInt can be negative, which gives names such as IMG_-42.jpg. The file lives in
        // the app's cache directory until handleCropResult copies it out.
        String destinationFileName = "IMG_" + new Random().nextInt() + ".jpg";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), destinationFileName)));
        // Crops are fixed at 16:9 and use the app's primary colours for the toolbar and status
        // bar.
        uCrop.withAspectRatio(16, 9);

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        uCrop.withOptions(options);
        // Started through the host activity, so the UCrop.REQUEST_CROP result reaches this
        // fragment only if the activity passes it on.
        uCrop.start((SellerCreateShopApp) context);
    }

    /**
     * Reacts to an ImageFragment's removal request (the upload's broadcast carries
     * "is_image_uploaded"). A web URL entry equal to the "path" extra is sent for deletion, named
     * by the text after its last slash; a local file entry with that path is only removed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String image = bundle.getString("path");

            // Messages carrying the upload key are upload results meant for s3receiver, so they
            // are skipped here.
            if (!bundle.containsKey("is_image_uploaded")) {
                for (int i = 0; i < fileArrayList.size(); i++) {
                    Object path = fileArrayList.get(i);
                    // A web URL is matched against remote entries; the text after its last slash
                    // names the server image, so ".../shop/abc.jpg" gives "abc.jpg". A local path
                    // removes its File entry directly, with no server call.
                    if (StringUtils.isWebUrl(image)) {
                        if (image.equals(path)) {
                            String remoteImage = (String) path;
                            StringTokenizer tokenizer = new StringTokenizer(remoteImage, "/");
                            String imageName = null;
                            while (tokenizer.hasMoreElements()) {
                                imageName = tokenizer.nextToken();
                            }
                            AppLogger.i(TAG, "Delete image Name : " + imageName);
                            deleteImage(imageName);
                            break;
                        }
                    } else {
                        if (path instanceof File) {
                            File imageFile = (File) path;
                            if (imageFile.getAbsolutePath().equals(image)) {
                                removeImage(imageFile.getAbsolutePath());
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onResume, so removal requests are heard only between resume
        // and stop.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void pickFromGallery() {
        // Intent for picking an image document
        Intent intent = null;
        // Asks for one missing permission per tap, read storage before write storage. Each request
        // returns without opening a picker, so the seller taps again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((SellerCreateShopApp) context).requestPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ((SellerCreateShopApp) context).requestPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            // KitKat and later use ACTION_OPEN_DOCUMENT, limited to openable, local-only content;
            // older versions use ACTION_GET_CONTENT. Both accept any image type, and the pick
            // comes back under REQUEST_SELECT_PICTURE for cropping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            // The MIME data type filter
            intent.setType("image/*");
            //Launching the Intent
            ((SellerCreateShopApp) context).startActivityForResult(intent, REQUEST_SELECT_PICTURE);
            // The gallery option's handler also dismisses after this returns; the isShowing check
            // keeps that second call harmless.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
    }

}
