package com.dradato.ui.driver.home.registration;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Driver sign-up form opened from the login screen. It sends the fields of driver_registration
 * (photo, name, address, mobile number, email, id number, id card expiry, date of birth); on
 * success the server's message is shown and OK goes back to the login screen.
 */
public class DriverRegistrationApp extends BaseActivity {

    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLARY = 2;
    private static final int STORAGE_PERMISSION = 1002;
    private static final int CAMERA_PERMISSION = 1003;

    private ImageView photo;
    private EditText name, mobile, email, address, idNumber, cardExpiry, dob;
    /**
     * The cropped photo that is uploaded; null until one is picked, and the photo is optional.
     */
    private Uri fileUri;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_signup_form);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ResourceManager.loadString(this, R.string.register_as_driver));

        photo = findViewById(R.id.driver_photo);
        name = hint(R.id.driver_name, R.string.username_hint);
        mobile = hint(R.id.driver_mobile, R.string.phone_hint);
        email = hint(R.id.driver_email, R.string.email_hint);
        address = hint(R.id.driver_address, R.string.address_hint);
        idNumber = hint(R.id.driver_id_number, R.string.card_id_hint);
        cardExpiry = hint(R.id.driver_card_expiry, R.string.expiry_hint);
        dob = hint(R.id.driver_dob, R.string.dob_hint);

        photo.setOnClickListener(v -> pickPhoto());
        // Same formats as the profile screen: expiry from today on as yy-MM-dd, birth date as yyyy-MM-dd.
        cardExpiry.setOnClickListener(v -> pickDate(cardExpiry, "yy-MM-dd", true));
        dob.setOnClickListener(v -> pickDate(dob, "yyyy-MM-dd", false));
        findViewById(R.id.driver_register).setOnClickListener(this::register);
    }

    private EditText hint(int id, int hint) {
        EditText field = findViewById(id);
        field.setHint(hint);
        return field;
    }

    private void register(final View button) {
        KeyBoardUtils.hideKeyBoard(this, button);
        String nameStr = text(name), mobileStr = text(mobile), emailStr = text(email);
        if (!StringUtils.isValid(nameStr)) {
            alert(ResourceManager.loadString(this, R.string.invalid_name));
            return;
        }
        if (!StringUtils.isValidMobileNo(mobileStr)) {
            alert(ResourceManager.loadString(this, R.string.incorrect_mobile_no));
            return;
        }
        if (!StringUtils.isValidEmail(emailStr)) {
            alert(ResourceManager.loadString(this, R.string.invalid_email));
            return;
        }
        if (!StringUtils.isValid(text(address)) || !StringUtils.isValid(text(idNumber))
                || !StringUtils.isValid(text(cardExpiry)) || !StringUtils.isValid(text(dob))) {
            alert(ResourceManager.loadString(this, R.string.driver_signup_fill_all));
            return;
        }
        File file = fileUri == null ? null : new File(fileUri.getPath());
        ServiceManager.INSTANCE.driverRegistration(this, file, nameStr, emailStr, mobileStr, text(address),
                text(idNumber), text(cardExpiry), text(dob), new CallBack<BaseResponse>() {
                    @Override
                    public void onLoadingStarted() {
                        DialogUtils.showApiProgress(ResourceManager.loadString(DriverRegistrationApp.this, R.string.loading_message));
                    }

                    @Override
                    public void onLoadingEnd() {
                        DialogUtils.hideApiProgress();
                    }

                    @Override
                    public void onSuccess(BaseResponse response, String message) {
                        DialogUtils.showResponseAlert(message, ResourceManager.loadString(DriverRegistrationApp.this, R.string.okay_txt),
                                null, null, new DialogUtils.AlertCallback() {
                                    @Override
                                    public void onPositive() {
                                        finish();
                                    }

                                    @Override
                                    public void onNeutral() {
                                    }

                                    @Override
                                    public void onNegative() {
                                    }
                                });
                    }

                    @Override
                    public void onError(int code, String message) {
                        alert(message);
                    }

                    @Override
                    public void onErrorResponse(BaseResponse response, String message, String errorBody) {
                        alert(message);
                    }
                });
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void alert(String message) {
        DialogUtils.showResponseAlert(message, ResourceManager.loadString(this, R.string.okay_txt), null, null, null);
    }

    private void pickDate(final EditText field, final String format, boolean fromToday) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.datepicker, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            field.setText(new SimpleDateFormat(format, Locale.US).format(picked.getTime()));
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        if (fromToday) {
            dialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
        }
        dialog.show();
    }

    /**
     * As on the profile screen: storage permission first, then gallery or camera, then a square crop.
     */
    private void pickPhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.image_picker_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.pic_phone_lay).setOnClickListener(v -> {
            dialog.dismiss();
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_FROM_GALLARY);
        });
        view.findViewById(R.id.pic_cam_lay).setOnClickListener(v -> {
            dialog.dismiss();
            openCamera();
        });
        dialog.show();
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        cameraUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, PICK_FROM_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == STORAGE_PERMISSION) pickPhoto();
            else if (requestCode == CAMERA_PERMISSION) openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == PICK_FROM_GALLARY && data != null && data.getData() != null) {
            CropImage.activity(data.getData()).setAspectRatio(1, 1).start(this);
        } else if (requestCode == PICK_FROM_CAMERA && cameraUri != null) {
            CropImage.activity(cameraUri).setAspectRatio(1, 1).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            fileUri = CropImage.getActivityResult(data).getUri();
            photo.setImageURI(fileUri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setCurrentActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
