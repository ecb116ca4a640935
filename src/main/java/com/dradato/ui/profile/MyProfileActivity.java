/*
 * Shows the signed-in user's profile as loaded from the server, and lets the user edit it and
 * upload a new square-cropped picture. onCreate wires the views, shows the driver-only fields for
 * user type "3", starts in read-only mode and calls callGetProfile, whose success fills the
 * fields. Tapping the edit row sets isEditEnabled, which setEditEnabled mirrors onto the fields;
 * the picture and date rows only react while it is true. A chosen or captured image passes through
 * onActivityResult into one of two croppers, and the cropped file's Uri ends in fileUri, which
 * Done sends with the text fields to editProfile. The EditTexts and isClickedOnExpDate are static
 * so the nested DatePickerFragment can write a picked date back.
 */
package com.dradato.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.dao.User;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

public class MyProfileActivity extends BaseActivity {

    /**
     * Request code used by pickImageFromCamera; its result reaches the UCrop branch of
     * onActivityResult through startCropActivity.
     */
    private static final int CAMERA_REQUEST = 5;
    /**
     * Request code for the storage permission asked before the picker dialog;
     * onRequestPermissionsResult reopens the dialog when it is granted.
     */
    private static final int CAMERA_SERVICE_PERMISSION = 1002;
    /**
     * Value 1, the same number openCamera passes as a literal, so that capture ends in the
     * CropImage branch; pickImageFromCamera also reuses it for permission requests, which fall to
     * the default case of onRequestPermissionsResult.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLARY = 2;
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1;
    private static final String TAG = MyProfileActivity.class.getSimpleName();
    /**
     * Static so the static DatePickerFragment can set it; each onCreate points it at the newest
     * instance's view.
     */
    private static EditText dobEdit;
    private ImageView Imgback, imgEditProfile;
    private RoundedImageView imgProfile;
    private Context context;
    /**
     * Static for the same reason as dobEdit; callGetProfile and the Done handler read and write
     * these shared references.
     */
    private static EditText edtName, edtEmail, edtPhone, edtAddress, edtIdNumber;
    private static EditText cardExpiryEdt;
    /**
     * Holds the picker dialog from openImagePickingDialog so its click handlers can dismiss it
     * after choosing.
     */
    private AlertDialog dialog;
    /**
     * Uri of the picture to upload; null means Done sends no file. The crop branches of
     * onActivityResult and handleCropResult set it to the cropped output.
     */
    private Uri fileUri = null;
    private String file_path = "";
    private Button btnDone;
    /**
     * Gates taps on the picture and date rows and decides, through setEditEnabled, which text
     * fields accept input.
     */
    private boolean isEditEnabled = false;
    private LinearLayout llEditProfile;
    private boolean isDriver = false;
    private RelativeLayout dob_lay, exp_lay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setCurrentActivity(this);
        this.context = this;
        setContentView(R.layout.activity_my_profile);

        // Only user type "3" shows the driver_fields group; any other value hides it.
        if (LocalPreferences.getUser(this).getUserType().equals("3")) {
            AppLogger.i(TAG, "User type is driver");
            isDriver = true;

            findViewById(R.id.driver_fields).setVisibility(View.VISIBLE);
        } else {
            AppLogger.i(TAG, "User type is customer");
            findViewById(R.id.driver_fields).setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.my_profile));

        dob_lay = findViewById(R.id.dob_lay);
        exp_lay = findViewById(R.id.exp_lay);
        // Each date row first sets isClickedOnExpDate, because the fragment reads it in
        // onCreateDialog and onDateSet to choose the minimum date and the output field and format.
        dob_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditEnabled) {
                    isClickedOnExpDate = false;
                    showDatePickerDialog(v);
                }
            }
        });
        exp_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEditEnabled) {
                    isClickedOnExpDate = true;
                    showDatePickerDialog(v);
                }
            }
        });

        imgProfile = findViewById(R.id.imgProfile);
        llEditProfile = findViewById(R.id.llEditProfile);
        imgEditProfile = findViewById(R.id.imgEditProfile);
        edtName = findViewById(R.id.edtName);
        edtEmail = findViewById(R.id.edtEmail);
        edtPhone = findViewById(R.id.edtPhone);
        edtAddress = findViewById(R.id.edtAddress);
        edtIdNumber = findViewById(R.id.edtIdNumber);
        cardExpiryEdt = findViewById(R.id.cardExpiryEdt);
        dobEdit = findViewById(R.id.dob);
        btnDone = findViewById(R.id.btnDone);
        // The picture is only replaceable in edit mode, and always through the storage permission
        // check first.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEditEnabled)
                    return;

                getPermissionAndShowImageSelectot();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is not collected, since the phone field is never editable.
                KeyBoardUtils.hideKeyBoard(context, v);
                String name = edtName.getText().toString();
                String email = edtEmail.getText().toString();
                String address = edtAddress.getText().toString();
                String idNumber = edtIdNumber.getText().toString();
                String expiry = cardExpiryEdt.getText().toString();
                File file = null;
                // With no chosen picture the file stays null and only the text fields are sent.
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }
                ServiceManager.INSTANCE.editProfile(context, file, name, email, address, idNumber, expiry, dobEdit.getText().toString(), new CallBack<User>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    // On a saved profile the picture reloads from the returned URL at 200x200 and
                    // the screen goes back to read-only mode, the same steps as a successful load.
                    @Override
                    public void onSuccess(User data, String message) {
                        if (StringUtils.isValid(data.getProfile_picture())) {
                            Picasso.with(context)
                                    .load(data.getProfile_picture())
                                    .placeholder(R.mipmap.person_button)
                                    .resize(200, 200)
                                    .into(imgProfile);
                        }

                        llEditProfile.setVisibility(View.VISIBLE);
                        isEditEnabled = false;
                        imgEditProfile.setVisibility(View.GONE);
                        btnDone.setVisibility(View.GONE);
                        setEditEnabled();

                        DialogUtils.showResponseAlert(message, ResourceManager.loadString(MyProfileActivity.this, R.string.okay_txt), null, null, null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Retry replays the Done click, which reads the fields again, so any edits
                        // made while the alert was open are the ones sent.
                        DialogUtils.showResponseAlert(message, ResourceManager.loadString(MyProfileActivity.this, R.string.retry_txt),
                                null, null, new DialogUtils.AlertCallback() {
                                    @Override
                                    public void onPositive() {
                                        btnDone.performClick();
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
                    public void onErrorResponse(User errorData, String errorCode, String message) {

                    }
                });
            }
        });
        // Enters edit mode: fields turn on, the pencil and Done appear, and this row hides until a
        // save or reload turns it back on.
        llEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isEditEnabled = true;
                setEditEnabled();
                imgEditProfile.setVisibility(View.VISIBLE);
                btnDone.setVisibility(View.VISIBLE);
                llEditProfile.setVisibility(View.GONE);

            }
        });


        // isEditEnabled is still false here, so setEditEnabled locks every field before the
        // profile loads.
        KeyBoardUtils.hideKeyBoard(context, llEditProfile);

        setEditEnabled();

        callGetProfile();


    }

    /**
     * Hints are only set when enabling; disabling leaves whatever hints are already shown. Name,
     * email, address and ID follow the flag, while expiry, date of birth and phone stay disabled
     * in both modes, so the first two change only through the date rows and the phone never
     * changes.
     */
    public void setEditEnabled() {
        if (isEditEnabled) {
            edtName.setHint(ResourceManager.loadString(context, R.string.username_hint));
            edtEmail.setHint(ResourceManager.loadString(context, R.string.email_hint));
            edtPhone.setHint(ResourceManager.loadString(context, R.string.phone_hint));
            edtAddress.setHint(ResourceManager.loadString(context, R.string.address_hint));

            edtIdNumber.setHint(ResourceManager.loadString(context, R.string.card_id_hint));
            cardExpiryEdt.setHint(ResourceManager.loadString(context, R.string.expiry_hint));
            dobEdit.setHint(ResourceManager.loadString(context, R.string.dob_hint));
        }

        edtAddress.setEnabled(isEditEnabled);
        edtName.setEnabled(isEditEnabled);
        edtEmail.setEnabled(isEditEnabled);
        edtIdNumber.setEnabled(isEditEnabled);

        cardExpiryEdt.setEnabled(false);
        dobEdit.setEnabled(false);
        edtPhone.setEnabled(false);
    }


    /**
     * Which date the picker edits comes from isClickedOnExpDate, not from v; the tag names the
     * fragment in the support fragment manager.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    /**
     * True while the expiry row is being edited, false for date of birth; static because the
     * fragment class is static and has no reference to the activity.
     */
    private static boolean isClickedOnExpDate = false;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home-up goes back, and the item still goes on to the superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads the profile and fills every field from the returned User; on a failed call the retry
     * button calls this method again, so each failure shows a new alert until the user stops
     * retrying.
     */
    public void callGetProfile() {
        ServiceManager.INSTANCE.getProfile(this, new CallBack<User>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(MyProfileActivity.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(User data, String message) {
                MyProfileActivity.edtAddress.setText(data.getUserAddress());
                MyProfileActivity.edtEmail.setText(data.getEmail());
                MyProfileActivity.edtPhone.setText(data.getMobile_Number());
                MyProfileActivity.edtName.setText(data.getUserName());
                MyProfileActivity.cardExpiryEdt.setText(data.getExp_num());
                MyProfileActivity.edtIdNumber.setText(data.getId_num());
                MyProfileActivity.dobEdit.setText(data.getDob());

                // With no valid picture URL the image already in the view stays.
                if (StringUtils.isValid(data.getProfile_picture())) {
                    Picasso.with(context)
                            .load(data.getProfile_picture())
                            .placeholder(R.mipmap.person_button)
                            .resize(200, 200)
                            .into(imgProfile);
                }
                // Every load ends in read-only mode, even when it was started while editing.
                llEditProfile.setVisibility(View.VISIBLE);
                isEditEnabled = false;
                imgEditProfile.setVisibility(View.GONE);
                btnDone.setVisibility(View.GONE);
                setEditEnabled();
            }

            @Override
            public void onError(int errorCode, String message) {
                DialogUtils.showResponseAlert(message, ResourceManager.loadString(MyProfileActivity.this, R.string.retry_txt),
                        null, null, new DialogUtils.AlertCallback() {
                            @Override
                            public void onPositive() {
                                callGetProfile();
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
            public void onErrorResponse(User errorData, String errorCode, String message) {

            }
        });
    }

    /**
     * Builds a pick-image dialog 85% of the screen wide, for example 918 px on a 1080 px screen.
     * The later setCancelable(false) wins over the first call, so only the cancel option closes
     * it; gallery and camera start their activities and then dismiss it.
     */
    private void showImgeSelectorPopup() {
        final Dialog dialog = new Dialog(context, R.style.UserDialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pick_image);
        dialog.setCancelable(false);

        int width = getResources().getDisplayMetrics().widthPixels;

        dialog.getWindow().setLayout((int) (width * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView camera = dialog.findViewById(R.id.camera);
        TextView gallery = dialog.findViewById(R.id.gallery);
        TextView cancel = dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PICK_FROM_GALLARY);
                dialog.dismiss();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * With storage permission already granted the picker opens at once; otherwise a message is
     * shown when the system says a rationale is due, and the request goes out with
     * CAMERA_SERVICE_PERMISSION.
     */
    private void getPermissionAndShowImageSelectot() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            openImagePickingDialog();

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "These permissions required for accessing you camera", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_SERVICE_PERMISSION);
        }
    }

    /**
     * Only the first grant result is checked, since each request here asks for one permission.
     * Requests made with PICK_FROM_CAMERA go to the superclass, so after granting camera or
     * storage the user taps the camera option again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_SERVICE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePickingDialog();
                } else {
                    Toast.makeText(this, "You have denied the permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * fileUri is set before the capture starts so the result branch can crop the same file, and
     * the capture only starts when an app can handle it; the literal request code 1 sends the
     * result to the PICK_FROM_CAMERA branch.
     */
    private void openCamera() {
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        fileUri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoFile != null && intent.resolveActivity(context.getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Makes a path in the public DCIM folder named by the current time in milliseconds, for
     * example 123456789.jpg; mkdirs leaves an existing folder as it is, and the file itself is
     * written by the capture app.
     */
    private File createImageFile() throws IOException {
        File myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        myDir.mkdirs();
        String fname = System.currentTimeMillis() + ".jpg";
        return new File(myDir, fname);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches are tested in order, and only the first match runs. PICK_FROM_GALLARY,
        // PICK_FROM_CAMERA and CAMERA_REQUEST run only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_GALLARY) {
            try {
                // A null intent or cursor surfaces as a NullPointerException and ends in the error
                // toast. fileUri keeps its earlier value until the cropped file replaces it once
                // cropping succeeds, so a cancelled crop uploads no picture.
                Uri selectedImage = data.getData();
                // Looks up the filesystem path of the picked content Uri through the DATA column,
                // while the cropper gets the content Uri itself.
                String[] filePath = {MediaStore.Images.Media.DATA};
                CursorLoader loader = new CursorLoader(context, selectedImage, filePath, null, null, null);
                Cursor c = loader.loadInBackground();
                int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.moveToFirst();
                String mPath = c.getString(column_index);
                c.close();
                file_path = mPath;

                // Starts a square crop with guidelines; its result comes back in the
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE branch.
                CropImage.activity(selectedImage)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(this);
            } catch (NullPointerException e) {
                Toast toast = Toast.makeText(context, "Some Error Occured", Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                // Crops the file the capture app wrote at fileUri; a null fileUri ends in the
                // error toast.
                CropImage.activity(fileUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(this);
                file_path = fileUri.getPath();
            } catch (NullPointerException e) {
                Toast toast = Toast.makeText(context, "Some Error Occured", Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before resultCode is checked; on success the cropped file
            // replaces fileUri and fills the preview, and on any other result code fileUri and the
            // preview are left as they were.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                fileUri = result.getUri();
                file_path = fileUri.getPath();
                File imgFile = new File(fileUri.getPath());
                imgProfile.setImageURI(Uri.fromFile(imgFile));
                String requestId = UUID.randomUUID().toString();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The CAMERA_REQUEST flow crops with UCrop, not CropImage, and its output comes back
            // as UCrop.REQUEST_CROP.
            startCropActivity(fileUri);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // This branch runs for any result code; handleCropResult stops on a null intent and
            // logs when no output Uri is present.
            handleCropResult(data);
        }
    }

    /**
     * Makes the UCrop output the picture to upload and preview, then copies it into a folder named
     * after the app string at the root of external storage. The copy is named by the current time
     * in milliseconds and the output's last path segment, so an output named IMG_42.jpg at time
     * 1000 is saved as 1000_IMG_42.jpg. Upload still uses fileUri, the cache-folder output, not
     * this copy.
     */
    private void handleCropResult(Intent result) {
        if (result == null) {
            return;
        }
        final Uri resultUri = UCrop.getOutput(result);
        if (null != resultUri) {

            File folder = new File(Environment.getExternalStorageDirectory(), ResourceManager.loadString(context, R.string.app_name));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String fileName = String.format("%d_%s", Calendar.getInstance().getTimeInMillis(), resultUri.getLastPathSegment());
            File fileToSaved = new File(folder, fileName);
            // fileUri and the preview take the crop output whether or not the copy below succeeds.
            fileUri = resultUri;
            file_path = fileUri.getPath();
            File imgFile = new File(fileUri.getPath());
            imgProfile.setImageURI(Uri.fromFile(imgFile));
            try {
                FileInputStream inStream;
                FileOutputStream outStream;
                inStream = new FileInputStream(new File(resultUri.getPath()));
                outStream = new FileOutputStream(fileToSaved);
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                // Copies the whole file in one transfer, from position 0 for the input channel's
                // full size.
                inChannel.transferTo(0, inChannel.size(), outChannel);
                inStream.close();
                outStream.close();

            } catch (FileNotFoundException e) {
                // Copy errors are printed and otherwise ignored, so the chosen picture stays
                // usable.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppLogger.e(TAG, "not getting image");
        }
    }

    /**
     * Writes the crop into the app's cache folder as IMG_ plus a random int, which may be
     * negative, as in IMG_-42.jpg. The 1:1 ratio keeps the picture square, and the toolbar and
     * status bar take the theme colors.
     */
    private void startCropActivity(Uri intentData) {
        String destinationFileName = "IMG_" + new Random().nextInt() + ".jpg";
        UCrop uCrop = UCrop.of(intentData, Uri.fromFile(new File(context.getCacheDir(), destinationFileName)));
        uCrop.withAspectRatio(1, 1);

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        uCrop.withOptions(options);
        uCrop.start(this);

    }

    /**
     * Both choices dismiss the dialog kept in the dialog field; since the builder is not
     * cancelable, choosing an option is the only way to close it. The camera listener is set after
     * show on the same inflated view, which still works because views take listeners at any time.
     */
    private void openImagePickingDialog() {
        final AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.image_picker_dialog, null);

        alertdialog.setCancelable(false);

        convertView.findViewById(R.id.pic_phone_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        alertdialog.setView(convertView);
        dialog = alertdialog.create();
        dialog.show();

        convertView.findViewById(R.id.pic_cam_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pickImageFromCamera();
                    // The dialog closes even when pickImageFromCamera only asked for a permission
                    // and returned, and stays open only when creating the image file throws.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The chosen image returns in the PICK_FROM_GALLARY branch of onActivityResult.
     */
    private void pickFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PICK_FROM_GALLARY);
    }

    /**
     * Checks camera permission, then storage, one at a time: each missing one is requested, from
     * Android M on, and the method returns without capturing, so the user picks the camera option
     * again afterwards. The capture then writes to a new DCIM file whose Uri goes into fileUri
     * before the activity starts, and its result comes back as CAMERA_REQUEST for the UCrop flow.
     */
    private void pickImageFromCamera() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PICK_FROM_CAMERA);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_FROM_CAMERA);
            return;
        }

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File f = createImageFile();
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(f));

        fileUri = Uri.fromFile(f);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * Static so the framework can rebuild it without the activity; it writes dates into the static
     * date fields of MyProfileActivity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date from this Calendar.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker, this, year, month, day);
            if (isClickedOnExpDate) {
                // For expiry the earliest date is now minus one second, so today stays selectable
                // and past days do not.
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
            }
            return datePickerDialog;
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's 0-based month goes straight into Calendar.MONTH, which is also 0-based,
            // so month index 0 prints as 01.
            if (isClickedOnExpDate) {

                AppLogger.i("DAte", "Set date for exp");

                Calendar mCalender = Calendar.getInstance();
                mCalender.set(Calendar.YEAR, year);
                mCalender.set(Calendar.MONTH, month);
                mCalender.set(Calendar.DAY_OF_MONTH, day);

                // Expiry uses a two-digit year, while date of birth below uses a four-digit year;
                // both print a two-digit month and day.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yy-MM-dd");
                cardExpiryEdt.setText(dateFormatter.format(mCalender.getTime()));

            } else {
                AppLogger.i("DAte", "Set date for dob");

                Calendar mCalender = Calendar.getInstance();
                mCalender.set(Calendar.YEAR, year);
                mCalender.set(Calendar.MONTH, month);
                mCalender.set(Calendar.DAY_OF_MONTH, day);

                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                dobEdit.setText(dateFormatter.format(mCalender.getTime()));
            }

        }
    }

}
