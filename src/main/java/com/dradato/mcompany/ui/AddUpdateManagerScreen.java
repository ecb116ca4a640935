/*
 * Provides a form for adding a new company manager or editing an existing one, and reports the
 * saved manager back to the listing screen. getInstance packs the mode flag and the manager into
 * the fragment arguments. onCreateView unpacks them, binds the views, and prefills the fields when
 * updating. A click on save validates the input and then calls either companyEditManager or
 * companyAddManager. On a successful response the result is broadcast locally and the host
 * activity is finished. The Context captured in onAttach is shared by every later step.
 */
package com.dradato.mcompany.ui;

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
import com.dradato.company.ui.AddManagerApp;
import com.dradato.company.ui.ManagerListingScreen;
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
     * Bundle keys written by getInstance and read back in onCreateView. The Result stored under
     * DAO travels through putSerializable, so it has to be Serializable.
     */
    public static final String DAO = "data";
    public static final String IS_UPDATING = "is_updating";

    /**
     * Read from the arguments in onCreateView; it decides which fields are enabled, the button
     * label and which service call runs. It defaults to add mode.
     */
    private boolean isUpdating = false;
    private Button save;
    private EditText m_name,m_phone,m_about;
    /**
     * Set only in update mode. The edit request reads dao.managerId, so update mode needs a
     * non-null Result.
     */
    private ManagerListingResponse.Result dao;

    /**
     * For example, getInstance(false, null) gives an empty form whose button reads Add, while
     * getInstance(true, result) gives a prefilled form labelled Save.
     */
    public static AddUpdateManagerScreen getInstance(boolean isUpdating, ManagerListingResponse.Result dao) {
        final Bundle arg = new Bundle();
        arg.putBoolean(IS_UPDATING, isUpdating);
        arg.putSerializable(DAO, dao);
        final AddUpdateManagerScreen frag = new AddUpdateManagerScreen();
        frag.setArguments(arg);
        return frag;
    }

    /**
     * Kept from onAttach and used for loading strings, toasts, broadcasts and finishing the host,
     * so everything below assumes the fragment is attached.
     */
    private Context context;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.company_m_add_mgr, container, false);
        // get arguments
        final Bundle arg = getArguments();
        // Without arguments setUpView is skipped, so the layout shows but the save button has no
        // click listener and nothing can be submitted.
        if (arg != null) {

            // get data
            isUpdating = arg.getBoolean(IS_UPDATING);
            if (isUpdating)
                dao = (ManagerListingResponse.Result) arg.getSerializable(DAO);

            setUpView(v);

            if(isUpdating)
            {
                // This must come after setUpView, because it writes into the EditText fields that
                // setUpView looks up.
                populateData(dao);
                AppLogger.i(TAG, "Adding new manager");
                save.setText("Save");
            }
            else
                save.setText("Add");

        }
        return v;
    }


    private void setUpView(View v)
    {
        save = v.findViewById(R.id.save);
        m_name = v.findViewById(R.id.m_name);
        m_phone = v.findViewById(R.id.m_phone);
        m_about = v.findViewById(R.id.m_about);

        // In update mode the phone field is locked, so the phone sent with the edit request is the
        // prefilled mobile number.
        if(isUpdating)
        {
            m_phone.setEnabled(false);
            m_name.setEnabled(true);
            m_about.setEnabled(true);
        }
        else
        {
            m_phone.setEnabled(true);
            m_name.setEnabled(true);
            m_about.setEnabled(true);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = m_name.getText().toString();
                String phone = m_phone.getText().toString();
                String about = m_about.getText().toString();

                // Only name and phone are checked, so an empty about text is still submitted.
                if(validateData(name,phone,about))
                    addUpdateManager(name,phone,about);
            }
        });
    }

    private void populateData(ManagerListingResponse.Result dao)
    {
        // A null manager leaves the fields blank. Any exception from setText is logged rather than
        // thrown, so the form still opens.
        if (dao == null)
            return;
        try {
            m_name.setText(dao.name);
            m_about.setText(dao.about);
            m_phone.setText(dao.mobileNumber);
        }catch(Exception e)
        {
            AppLogger.e(TAG, "Error", e);
        }
    }

    /**
     * The checks run in order, name first and then phone. The first failure shows a single alert
     * and returns false, so at most one message appears per click.
     */
    private boolean validateData(String name,String phone,String about)
    {
        if (!StringUtils.isValid(name)) {
            DialogUtils.showResponseAlert(ResourceManager.loadString(context,
                    R.string.invalid_name), ResourceManager
                    .loadString(context, R.string.okay_txt), null, null, null);
            return false;
        }
        if (!StringUtils.isValidMobileNo(phone)) {
            DialogUtils.showResponseAlert(ResourceManager
                    .loadString(context, R.string.invalid_phone), ResourceManager
                    .loadString(context, R.string.okay_txt), null, null, null);
            return false;
        }
        return true;
    }


    private void addUpdateManager(String name,String phone,String about)
    {
        if(isUpdating)
        {
            // Identifies the manager by dao.managerId. The progress dialog opened in
            // onLoadingStarted is closed by onLoadingEnd.
            ServiceManager.INSTANCE.companyEditManager(
                    context, dao.managerId, name, phone, about, new CallBack2<AddUpdateMgrResponse>() {
                        @Override
                        public void onLoadingStarted() {
                            DialogUtils.showApiProgress(ResourceManager.loadString(context,
                                    R.string.loading_message));
                        }

                        @Override
                        public void onSuccess(AddUpdateMgrResponse response, String message) {

                            // The server message is toasted even when the status is false. Only a
                            // true status goes on to broadcast the result and close the screen.
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            if (response.getStatus())
                                onUpdate(response.result);
                        }

                        @Override
                        public void onError(int code, String message) {
                            // On error the message is shown and the form stays open, so the user
                            // can retry with the same input.
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoadingEnd() {
                            DialogUtils.hideApiProgress();
                        }

                        @Override
                        public void fallingInUnknownException() {

                        }

                        @Override
                        public void networkConnectivityNotFound() {

                        }
                    });
        }
        else {
            ServiceManager.INSTANCE.companyAddManager(
                    context, name, phone, about, new CallBack2<AddUpdateMgrResponse>() {
                        @Override
                        public void onLoadingStarted() {
                            DialogUtils.showApiProgress(ResourceManager.loadString(context,
                                    R.string.loading_message));
                        }

                        @Override
                        public void onSuccess(AddUpdateMgrResponse response, String message) {

                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                            if (response.getStatus())
                                onAdd(response.result);
                        }

                        @Override
                        public void onError(int code, String message) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoadingEnd() {
                            DialogUtils.hideApiProgress();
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


    //broadcast to manager listing screen
    void onUpdate(ManagerListingResponse.Result result){
        // The action string is ManagerListingScreen.TAG, and the Result travels under the extra
        // key "DAO". After sending, the context is cast to AddManagerApp and finished, so this
        // fragment must be hosted by that activity.
        Intent intent = new Intent(ManagerListingScreen.TAG);
        intent.putExtra("DAO", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ((AddManagerApp) context).finish();
    }

    //broadcast to manager listing screen
    void onAdd(ManagerListingResponse.Result result){
        // Sends the same action and extra as onUpdate, so the listing screen receives the add case
        // and the edit case through one receiver.
        Intent intent = new Intent(ManagerListingScreen.TAG);
        intent.putExtra("DAO", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        ((AddManagerApp) context).finish();
    }
}
