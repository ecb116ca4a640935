/*
 * A fragment that adds a new manager or edits an existing one, with the mode chosen by arguments
 * packed in getInstance. onCreateView reads the mode, binds the views and, when editing, fills
 * them from the passed record. Save validates the name and phone, then calls the edit or add
 * endpoint. On a successful reply the returned record is sent as a local broadcast with the action
 * ManagerListingScreen.TAG under the extra key "DAO", and the host activity is finished. The host
 * must be an AddManagerApp, since the finish step casts the context to it.
 */
package com.dradato.company.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.company.AddUpdateMgrResponse;
import com.dradato.networking.response.company.ManagerListingResponse;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class AddUpdateManagerScreen extends Fragment {

    public static final String TAG = AddUpdateManagerScreen.class.getSimpleName();
    /**
     * Argument keys, read back in onCreateView.
     */
    public static final String IS_UPDATING = "is_updating";
    public static final String DAO = "data";
    /**
     * Set in onAttach and used by every toast, dialog string, request and broadcast here,
     * including the network callbacks.
     */
    private Context context;
    private boolean isUpdating = false;
    private Button save;
    private EditText m_name, m_phone, m_about;
    /**
     * Record being edited; it is read from the arguments only in edit mode, so it stays null when
     * adding, and only the update branch dereferences it.
     */
    private ManagerListingResponse.Result dao;

    /**
     * Packs the mode and record into the arguments bundle so they survive fragment recreation;
     * mData may be null when adding, since it is only read back in edit mode.
     */
    public static AddUpdateManagerScreen getInstance(boolean is_editing, ManagerListingResponse.Result mData) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_UPDATING, is_editing);
        bundle.putSerializable(DAO, mData);

        AddUpdateManagerScreen screen = new AddUpdateManagerScreen();
        screen.setArguments(bundle);
        return screen;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.company_m_add_mgr, container, false);
        Bundle extras = getArguments();

        // With no arguments, setUpView never runs, so the inflated layout is returned with no
        // bound fields and no save listener.
        if (extras != null) {
            isUpdating = extras.getBoolean(IS_UPDATING);
            if (isUpdating) {
                // The cast assumes the serialized value is a ManagerListingResponse.Result, as
                // getInstance stores it.
                dao = (ManagerListingResponse.Result) extras.getSerializable(DAO);
            }
            setUpView(root);
            if (isUpdating)
                populateData(dao);
            // The save label is the same in both modes.
            save.setText(getString(R.string.save));
        }
        return root;
    }

    private void setUpView(View root) {
        save = (Button) root.findViewById(R.id.save);
        m_name = (EditText) root.findViewById(R.id.m_name);
        m_phone = (EditText) root.findViewById(R.id.m_phone);
        m_about = (EditText) root.findViewById(R.id.m_about);

        // The phone number is locked when editing, yet its text is still read and sent with the
        // edit request.
        if (isUpdating) {
            m_phone.setEnabled(false);
            m_name.setEnabled(true);
            m_about.setEnabled(true);
        } else {
            m_phone.setEnabled(true);
            m_name.setEnabled(true);
            m_about.setEnabled(true);
        }


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameD = m_name.getText().toString();
                String phoneD = m_phone.getText().toString();
                String aboutD = m_about.getText().toString();

                // Nothing is sent unless validation passes; the about text is never checked and
                // may be empty.
                if (validateData(nameD, phoneD, aboutD)) {

                    addUpdateManager(nameD, phoneD, aboutD);

                }
            }
        });
    }

    /**
     * Null data, for example edit mode with no record stored, leaves the fields blank.
     */
    private void populateData(ManagerListingResponse.Result data) {
        if (data == null)
            return;
        try {
            m_name.setText(data.name);
            m_about.setText(data.about);
            m_phone.setText(data.mobileNumber);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * Checks the name, then the phone, and stops at the first failure, showing a one-button alert;
     * the phone format rules are in StringUtils.isValidMobileNo.
     */
    private boolean validateData(String nameD, String phoneD, String aboutD) {
        if (!StringUtils.isValid(nameD)) {
            DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.invalid_name),
                    ResourceManager.loadString(context, R.string.okay_txt),
                    null, null, null);
            return false;
        } else if (!StringUtils.isValidMobileNo(phoneD)) {
            DialogUtils.showResponseAlert(ResourceManager.loadString(context, R.string.invalid_phone),
                    ResourceManager.loadString(context, R.string.okay_txt),
                    null, null, null);
            return false;
        }
        return true;
    }

    /**
     * Chooses the endpoint by mode: edit sends the stored managerId with the new values, and add
     * sends only the values. Both show the reply's message whatever its status, and only a true
     * status leads to onUpdate or onAdd.
     */
    private void addUpdateManager(String nameD, String phoneD, String aboutD) {
        if (isUpdating) {
            ServiceManager.INSTANCE.companyEditManager(this.context,
                    dao.managerId, nameD, phoneD, aboutD,

                    new CallBack2<AddUpdateMgrResponse>() {
                        @Override
                        public void onLoadingStarted() {
                            DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                        }

                        @Override
                        public void onLoadingEnd() {
                            DialogUtils.hideApiProgress();
                        }

                        @Override
                        public void onSuccess(AddUpdateMgrResponse objectResponse, String message) {
                            Toast.makeText(context, objectResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            if (objectResponse.getStatus()) {
                                onUpdate(objectResponse.result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        }

                        // Unknown exceptions and lost connectivity are ignored, so no message is
                        // shown.
                        @Override
                        public void fallingInUnknownException() {

                        }

                        @Override
                        public void networkConnectivityNotFound() {

                        }
                    });
        } else {


            ServiceManager.INSTANCE.companyAddManager(this.context,
                    nameD, phoneD, aboutD,
                    new CallBack2<AddUpdateMgrResponse>() {
                        @Override
                        public void onLoadingStarted() {
                            DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
                        }

                        @Override
                        public void onLoadingEnd() {
                            DialogUtils.hideApiProgress();
                        }

                        @Override
                        public void onSuccess(AddUpdateMgrResponse objectResponse, String message) {
                            Toast.makeText(context, objectResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            if (objectResponse.getStatus()) {
                                onAdd(objectResponse.result);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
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
     * Sends the updated record in a local broadcast whose action is ManagerListingScreen.TAG, then
     * closes the host; the cast throws ClassCastException if the host is not an AddManagerApp.
     */
    void onUpdate(ManagerListingResponse.Result data) {
        // Update listing
        Intent intent = new Intent(ManagerListingScreen.TAG);
        intent.putExtra("DAO", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ((AddManagerApp) context).finish();
    }

    /**
     * Follows the same steps as onUpdate for a newly added record, putting the record under the
     * same "DAO" key.
     */
    void onAdd(ManagerListingResponse.Result data) {
        // Update listing
        Intent intent = new Intent(ManagerListingScreen.TAG);
        intent.putExtra("DAO", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ((AddManagerApp) context).finish();
    }
}
