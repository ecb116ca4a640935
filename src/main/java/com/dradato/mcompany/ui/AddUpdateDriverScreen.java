/*
 * Form screen that adds a new driver or edits an existing one. Its arguments carry the mode flag
 * and, when editing, the driver record, which pre-fills the fields and locks the phone number.
 * Card expiry and date of birth are filled only by a date picker that writes into static fields.
 * The profile picture comes from the gallery after storage permission and is cropped to a square.
 * Save checks name and phone, sends an add or edit request, and on a successful status broadcasts
 * the returned driver locally and finishes the host activity.
 */
package com.dradato.mcompany.ui;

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
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.mcompany.AddUpdateDiverResponse;
import com.dradato.networking.response.mcompany.DriverListingResponse;
import com.dradato.ui.GlideApp;
import com.dradato.ui.custome.RoundedImageView;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.StringUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.dradato.utils.ResourceManager.loadString;

public class AddUpdateDriverScreen extends Fragment {

    /**
     * Also used by AddDriverApp as the fragment transaction tag.
     */
    public static final String TAG = AddUpdateDriverScreen.class.getSimpleName();

    /**
     * These keys serve both as fragment argument keys and as the host activity's intent extra
     * keys.
     */
    public static final String IS_UPDATING = "is_updating";
    public static final String DAO = "data";
    /**
     * AddDriverApp's onRequestPermissionsResult checks for the same number.
     */
    private final static int CAMERA_SERVICE_PERMISSION = 1002;
    private final static int PICK_FROM_GALLARY = 2;
    private Context context;
    private DriverListingResponse.Result dao;
    private boolean isUpdating = false;
    /**
     * Static so the static DatePickerFragment can write into them; they refer to the most recently
     * inflated view.
     */
    private static EditText m_card_exp_no, m_dob;
    private Uri fileUri = null;
    private EditText m_email, m_phone, m_about, m_name, m_id_no;


    /**
     * Read only when fileUri is non-null, so its empty starting value is never sent.
     */
    private String file_path = "";
    /**
     * Set by the tapped row just before the picker opens; the picker reads it to choose the
     * minimum date, the format and the target field.
     */
    private static boolean isClickedOnExpDate = false;
    private RoundedImageView imgProfile;

    private Button save;


    /**
     * The record is stored even when adding; onCreateView reads it only in update mode.
     */
    public static AddUpdateDriverScreen getInstance(boolean isUpdating, DriverListingResponse.Result dao) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(IS_UPDATING, isUpdating);
        bundle.putSerializable(DAO, dao);
        final AddUpdateDriverScreen addManagerScreen = new AddUpdateDriverScreen();
        addManagerScreen.setArguments(bundle);
        return addManagerScreen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.company_m_add_driver, container, false);
        final Bundle bundle = getArguments();
        // Without arguments no views are bound and no listeners are attached.
        if (bundle != null) {
            isUpdating = bundle.getBoolean(IS_UPDATING);
            if (isUpdating) {
                dao = (DriverListingResponse.Result) bundle.getSerializable(DAO);
            }

            setUpView(view);
            // populateData must run after setUpView, because it writes into the fields that
            // setUpView binds.
            if (isUpdating) {
                populateData(dao);
                AppLogger.i(TAG, "Adding new manager");
            }
            save.setText(getString(R.string.save));

        }
        return view;
    }

    private void setUpView(View view) {
        imgProfile = (RoundedImageView) view.findViewById(R.id.imgProfile);
        save = (Button) view.findViewById(R.id.save);
        m_name = (EditText) view.findViewById(R.id.m_name);
        m_phone = (EditText) view.findViewById(R.id.m_phone);
        m_about = (EditText) (view.findViewById(R.id.m_about));
        m_email = (EditText) view.findViewById(R.id.m_email);
        m_id_no = (EditText) view.findViewById(R.id.m_id_no);
        m_card_exp_no = (EditText) view.findViewById(R.id.m_card_exp_no);
        m_dob = (EditText) view.findViewById(R.id.m_dob);

        // In both modes expiry and birth date stay disabled so they change only through the
        // picker; phone is editable only when adding.
        if (isUpdating) {
            m_phone.setEnabled(false);
            m_name.setEnabled(true);
            m_about.setEnabled(true);
            m_email.setEnabled(true);
            m_id_no.setEnabled(true);
            m_card_exp_no.setEnabled(false);
            m_dob.setEnabled(false);

        } else {
            m_phone.setEnabled(true);
            m_name.setEnabled(true);
            m_about.setEnabled(true);
            m_email.setEnabled(true);
            m_id_no.setEnabled(true);
            m_card_exp_no.setEnabled(false);
            m_dob.setEnabled(false);
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = m_name.getText().toString();
                final String phone = m_phone.getText().toString();
                final String about = m_about.getText().toString();
                final String email = m_email.getText().toString();
                final String idNo = m_id_no.getText().toString();
                final String cardExp = m_card_exp_no.getText().toString();
                final String dob = m_dob.getText().toString();

                // An image is only sent once one has been picked: the cropped file, or the picked
                // one when the crop was cancelled. Otherwise image stays null.
                File image = null;
                if (fileUri != null) {
                    image = new File(file_path);
                }

                if (validateData(name, phone, about, email, idNo, cardExp, dob, image)) {
                    addUpdateManager(name, phone, about, email, idNo, cardExp, dob, image);
                }

            }
        });

        // The flag is set before the dialog is created, since onCreateDialog already depends on
        // it.
        view.findViewById(R.id.dob_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickedOnExpDate = false;
                showDatePickerDialog(v);
            }
        });
        view.findViewById(R.id.exp_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickedOnExpDate = true;
                showDatePickerDialog(v);
            }
        });
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPermissionAndShowImageSelectot();
            }
        });
    }

    /**
     * When storage permission is held the popup opens immediately. Otherwise the request goes
     * through the host activity, whose result handler opens the popup on grant.
     */
    private void getPermissionAndShowImageSelectot() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showImgeSelectorPopup();
        } else {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The toast appears only when the system says a rationale should be shown; the
                // request is made either way.
                Toast.makeText(context, "These permissions required for accessing you camera", Toast.LENGTH_SHORT)
                        .show();

            }

            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_SERVICE_PERMISSION);


        }
    }

    /**
     * The later setCancelable(false) overrides the earlier true, so only the dialog's buttons
     * close it.
     */
    void showImgeSelectorPopup() {
        final Dialog dialog = new Dialog(context, R.style.UserDialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pick_image);
        dialog.setCancelable(false);
        // 85% of the screen width; for example, a 1080 px wide display gives 918 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView camera, gallery, cancel;
        camera = dialog.findViewById(R.id.camera);
        gallery = dialog.findViewById(R.id.gallery);
        cancel = dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Started from the fragment, so the result comes back with PICK_FROM_GALLARY as
                // the request code.
                startActivityForResult(photoPickerIntent, PICK_FROM_GALLARY);
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resolves the picked content Uri to a file path through the MediaStore DATA column, then
        // opens the cropper on it.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_GALLARY) {
            try {

                Uri tempUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                CursorLoader loader = new CursorLoader(context, tempUri, proj, null,
                        null, null);
                Cursor cursor = loader.loadInBackground();
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                cursor.close();
                // fileUri keeps this gallery Uri, and file_path its file, unless a crop later
                // finishes with RESULT_OK.
                fileUri = tempUri;
                file_path = selectedImagePath;

                // Square crop with guidelines, started with the host activity; the cast requires
                // AddDriverApp as host, and its onActivityResult forwards the crop result here.
                CropImage.activity(tempUri).setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1).start((AddDriverApp) context);

            } catch (NullPointerException e) {

                // A null intent or null cursor surfaces as a NullPointerException and ends here,
                // leaving fileUri and file_path unchanged.
                Toast.makeText(context, "Some Error Occured", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                fileUri = result.getUri();
                file_path = fileUri.getPath();
                File f = new File(fileUri.getPath());

                // The preview changes only after a successful crop; a plain gallery pick does not
                // update it.
                imgProfile.setImageURI(Uri.fromFile(f));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets only fields whose values pass StringUtils.isValid, so blank server values leave the
     * inputs empty. Any exception is logged, and fields set before it keep their values.
     */
    private void populateData(DriverListingResponse.Result dao) {
        if (dao == null) {
            return;
        }
        try {
            if (StringUtils.isValid(dao.name)) {
                m_name.setText(dao.name);
            }

            if (StringUtils.isValid(dao.about)) {
                m_about.setText(dao.about);
            }


            if (StringUtils.isValid(dao.mobileNumber)) {
                m_phone.setText(dao.mobileNumber);
            }

            if (StringUtils.isValid(dao.emailId)) {
                m_email.setText(dao.emailId);
            }

            if (StringUtils.isValid(dao.idNumber)) {
                m_id_no.setText(dao.idNumber);
            }
            if (StringUtils.isValid(dao.cardExpiry)) {
                m_card_exp_no.setText(dao.cardExpiry);
            }
            if (StringUtils.isValid(dao.dob)) {
                m_dob.setText(dao.dob);
            }
            if (StringUtils.isValid(dao.userImagePath)) {
                // Loads the remote image as a circle, with the default icon shown while loading
                // and on failure.
                GlideApp.with(context).asBitmap().load(dao.userImagePath)
                        .placeholder(R.mipmap.black_mgr_icon)
                        .error(R.mipmap.black_mgr_icon).circleCrop()
                        .into(imgProfile);
            }

        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * Only name and phone are checked, in that order; the first failure shows an alert and blocks
     * the request.
     */
    private boolean validateData(String name, String phone, String about, String email, String idNo, String cardExp, String dob, File image) {
        if (!StringUtils.isValid(name)) {
            DialogUtils.showResponseAlert(loadString(context, R.string.invalid_name), loadString(context, R.string.okay_txt), null, null, null);
            return false;
        } else if (!StringUtils.isValidMobileNo(phone)) {
            DialogUtils.showResponseAlert(loadString(context, R.string.invalid_phone), loadString(context, R.string.okay_txt), null, null, null);
            return false;
        }
        return true;
    }

    private void addUpdateManager(String name, String phone, String about, String email, String idNo, String cardExp, String dob, File image) {
        if (isUpdating) {
            // The edit call also sends dao.driverId, which exists only in update mode.
            ServiceManager.INSTANCE.companyEditDriver(context, dao.driverId, name, phone, about, email, idNo, cardExp, dob, image, new CallBack2<AddUpdateDiverResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(AddUpdateDiverResponse response, String string) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    // The server message is shown in every case, but the listing is notified and
                    // the screen closed only when status is true.
                    if (response.getStatus())
                        onUpdate(response.result);
                }

                @Override
                public void onError(int reason, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void fallingInUnknownException() {

                }

                @Override
                public void networkConnectivityNotFound() {

                }
            });
        } else {
            // Parameter order differs from the edit call: about comes after dob here, but after
            // phone in companyEditDriver.
            ServiceManager.INSTANCE.companyAddDriver(context, name, phone, email, idNo, cardExp, dob, about, image, new CallBack2<AddUpdateDiverResponse>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(loadString(context, R.string.loading_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(AddUpdateDiverResponse response, String string) {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    if (response.getStatus())
                        onAdd(response.result);
                }

                @Override
                public void onError(int reason, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void fallingInUnknownException() {

                }

                @Override
                public void networkConnectivityNotFound() {

                }
            });
        }
    }


    /**
     * Broadcasts on the DriverListingScreen.TAG action with the driver under the key "DAO", which
     * differs from the argument key DAO ("data"), then closes the host, which must be
     * AddDriverApp.
     */
    void onUpdate(DriverListingResponse.Result driver) {
        final Intent intent = new Intent(DriverListingScreen.TAG);
        intent.putExtra("DAO", driver);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ((AddDriverApp) context).finish();
    }

    /**
     * Same broadcast action and extra key as onUpdate, so the receiver gets both results the same
     * way.
     */
    void onAdd(DriverListingResponse.Result driver) {
        final Intent intent = new Intent(DriverListingScreen.TAG);
        intent.putExtra("DAO", driver);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ((AddDriverApp) context).finish();
    }


    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        // Shown through the child fragment manager; which field it fills depends only on the
        // static isClickedOnExpDate.
        newFragment.show(getChildFragmentManager(), "datePicker");
    }


    /**
     * Static nested class with no reference to the form, which is why it reaches the fields
     * through static members.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.datepicker, this, year, month, day);
            // Expiry dates cannot go before now; subtracting one second keeps today selectable.
            // Birth dates have no minimum.
            if (isClickedOnExpDate)
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
            return datePickerDialog;
        }

        /**
         * DatePicker months are zero-based like Calendar.MONTH, so they are set directly; month
         * index 2 formats as 03.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (isClickedOnExpDate) {
                AppLogger.i("DAte", "Set date for exp");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                // Expiry is stored as a two-digit year and month separated by a slash, with no
                // day.
                SimpleDateFormat spf = new SimpleDateFormat("yy/MM");
                String newDate = spf.format(c.getTime());
                m_card_exp_no.setText(newDate);
            } else {
                AppLogger.i("DAte", "Set date for dob");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                // Date of birth is stored as a four-digit year, month and day joined by dashes.
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
                String newDate = spf.format(c.getTime());
                m_dob.setText(newDate);
            }

        }
    }
}
