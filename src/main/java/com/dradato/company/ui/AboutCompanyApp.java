/*
 * Shows the company's details and bank information and lets the user change part of them. On
 * creation it fetches the current details and fills the form in read-only mode. The edit button
 * switches to edit mode, where only the name, description and enable switch accept input, and
 * swaps itself for the update button. The update button gathers every field, validates it and
 * sends it; a successful reply refills the form and returns to read-only mode. Views are assigned
 * in onCreate, and every later method relies on them.
 */
package com.dradato.company.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dradato.R;
import com.dradato.controller.AppController;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.company.CompanyDetResponse;
import com.dradato.ui.base.BaseActivity;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.Arrays;
import java.util.List;

public class AboutCompanyApp extends BaseActivity {

    private final String TAG = AboutCompanyApp.class.getSimpleName();
    /**
     * Form fields are all found in onCreate and are null before it runs, so editMode and
     * populateData cannot be used earlier.
     */
    private EditText qid, visaId, c_name, c_desc, name_as_acc, bank_acc_no, ref_no;
    private Spinner bank_name_spinner;
    private ToggleButton enable_switch;
    private View edit_btn;
    private Button update_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company);
        // Registers this screen with AppController as the current activity.
        AppController.setCurrentActivity(this);

        getSupportActionBar().setTitle(getString(R.string.company_det));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Views
        enable_switch = (ToggleButton) findViewById(R.id.enable_switch);
        visaId = (EditText) findViewById(R.id._visa_Id);
        qid = (EditText) findViewById(R.id._q_id);
        c_name = (EditText) findViewById(R.id.c_name);
        c_desc = (EditText) findViewById(R.id.c_desc);
        name_as_acc = (EditText) findViewById(R.id.name_as_acc);
        bank_acc_no = (EditText) findViewById(R.id.bank_acc_no);
        ref_no = (EditText) findViewById(R.id.ref_no);
        bank_name_spinner = (Spinner) findViewById(R.id.bank_name_spinner);
        edit_btn = findViewById(R.id.edit_btn);
        // Entering edit mode hides the edit button and shows the update button; the two are
        // swapped back only after a successful update.
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_btn.setVisibility(View.INVISIBLE);
                update_btn.setVisibility(View.VISIBLE);
                editMode(true);
            }
        });

        // update_btn is assigned after the edit listener is set, but that listener only runs on a
        // click, and by then the field is set.
        update_btn = (Button) findViewById(R.id.update_btn);
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner position is used as an index into banks_list_id, so the spinner must
                // list banks in that array's order. With no selection (-1) the bank name is empty,
                // which updateDet refuses.
                String[] array = getResources().getStringArray(R.array.banks_list_id);
                List<String> l_list = Arrays.asList(array); //convert to list

                // For example, selected position 2 takes the third entry of banks_list_id as the
                // bank name sent to the server.
                String bankName = bank_name_spinner.getSelectedItemPosition() < 0 ? "" : l_list.get(bank_name_spinner.getSelectedItemPosition());

                // Argument order must match updateDet's parameters: the switch maps to status "1"
                // when checked and "0" otherwise, while the name and description are sent without
                // trimming.
                updateDet(c_name.getText().toString(), c_desc.getText().toString(),
                        enable_switch.isChecked()?"1":"0",
                        qid.getText().toString().trim(),
                        visaId.getText().toString().trim(),
                        name_as_acc.getText().toString().trim(),
                        bankName,
                        bank_acc_no.getText().toString().trim(),
                        ref_no.getText().toString().trim());
            }
        });

        // Requests
        getData();

        //defaults
        editMode(false);
    }

    /**
     * Sets which fields accept input. In edit mode only the company name, description and enable
     * switch are enabled; the QID, visa ID and all bank fields stay disabled in both modes, so the
     * values sent for them are those last filled in by populateData.
     */
    private void editMode(boolean mode) {
        if (mode) {
            c_name.setEnabled(true);
            c_desc.setEnabled(true);
            enable_switch.setEnabled(true);
            qid.setEnabled(false);
            visaId.setEnabled(false);
            name_as_acc.setEnabled(false);
            bank_name_spinner.setEnabled(false);
            bank_acc_no.setEnabled(false);
            ref_no.setEnabled(false);
        } else {
            qid.setEnabled(false);
            visaId.setEnabled(false);
            c_name.setEnabled(false);
            c_desc.setEnabled(false);
            name_as_acc.setEnabled(false);
            bank_name_spinner.setEnabled(false);
            bank_acc_no.setEnabled(false);
            ref_no.setEnabled(false);
            enable_switch.setEnabled(false);
        }
    }

    /**
     * Validates in a fixed order: name, description, name on account, bank name, account number,
     * then reference. It shows a toast for the first invalid one and sends nothing. The status,
     * QID and visa ID are passed through unchecked. Only when all six pass is the update request
     * made.
     */
    private void updateDet(String cp_name, String cp_desc, String cp_status, String _qid, String v_id,
                           String nameOnAccount, String bankName, String accNo, String ref) {
        if (StringUtils.isValid(cp_name)) {
            if (StringUtils.isValid(cp_desc)) {
                if (StringUtils.isValid(nameOnAccount)) {
                    if (StringUtils.isValid(bankName)) {
                        if (StringUtils.isValid(accNo)) {
                            if (StringUtils.isValid(ref)) {

                                // The callback drives the progress dialog: onLoadingStarted shows
                                // it and onLoadingEnd hides it.
                                ServiceManager.INSTANCE.companyDetailsUpdate(this,
                                        cp_name,
                                        cp_desc,
                                        cp_status,
                                        _qid,
                                        v_id,
                                        nameOnAccount,
                                        bankName,
                                        accNo,
                                        ref,

                                        new CallBack2<CompanyDetResponse>() {
                                            @Override
                                            public void onLoadingStarted() {
                                                DialogUtils.showApiProgress(ResourceManager.loadString(AboutCompanyApp.this, R.string.loading_message));
                                            }

                                            @Override
                                            public void onLoadingEnd() {
                                                DialogUtils.hideApiProgress();
                                            }

                                            @Override
                                            public void onSuccess(CompanyDetResponse objectResponse, String message) {
                                                // A reply can arrive with status false; its message
                                                // is still shown, but the form stays in edit mode so
                                                // the user can correct and resend.
                                                if (objectResponse.getStatus()) {
                                                    Toast.makeText(AboutCompanyApp.this, objectResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                                    // Refilling from the reply shows the server's stored
                                                    // values rather than what was typed, then the
                                                    // buttons swap back to the read-only state.
                                                    populateData(objectResponse);
                                                    editMode(false);
                                                    edit_btn.setVisibility(View.VISIBLE);
                                                    update_btn.setVisibility(View.INVISIBLE);
                                                } else
                                                    Toast.makeText(AboutCompanyApp.this, objectResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                                Toast.makeText(AboutCompanyApp.this, errorMsg, Toast.LENGTH_SHORT).show();
                                            }

                                            // Unknown exceptions and missing connectivity are
                                            // ignored here, so the user gets no toast in those
                                            // cases.
                                            @Override
                                            public void fallingInUnknownException() {

                                            }

                                            @Override
                                            public void networkConnectivityNotFound() {

                                            }
                                        });

                            } else
                                Toast.makeText(this, ResourceManager.loadString(this, R.string.invalid_iban), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(this, ResourceManager.loadString(this, R.string.invalid_acc_no), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(this, ResourceManager.loadString(this, R.string.invalid_bank_name), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, ResourceManager.loadString(this, R.string.name_on_account), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(this, ResourceManager.loadString(this, R.string.enter_description), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, ResourceManager.loadString(this, R.string.invalid_name), Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like the back button; the item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the current company details once, from onCreate. Unlike the update path, onSuccess
     * fills the form without checking the reply's status flag.
     */
    private void getData() {

        ServiceManager.INSTANCE.companyDetails(this, new CallBack2<CompanyDetResponse>() {
            @Override
            public void onLoadingStarted() {
                DialogUtils.showApiProgress(ResourceManager.loadString(AboutCompanyApp.this, R.string.loading_message));
            }

            @Override
            public void onLoadingEnd() {
                DialogUtils.hideApiProgress();
            }

            @Override
            public void onSuccess(CompanyDetResponse objectResponse, String message) {
                populateData(objectResponse);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(AboutCompanyApp.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fallingInUnknownException() {

            }

            @Override
            public void networkConnectivityNotFound() {

            }
        });
    }

    /**
     * Copies the reply into the form. Any exception, such as one from a null result, is caught and
     * logged, so fields set before the failure keep their new values and the rest keep their old
     * ones.
     */
    private void populateData(CompanyDetResponse response) {
        try {
            c_name.setText(response.result.companyName);
            c_desc.setText(response.result.description);
            name_as_acc.setText(response.result.nameOnAccount);

            qid.setText(response.result.qid);
            visaId.setText(response.result.visaId);

            // Spinner Drop down elements
            final String[] array = getResources().getStringArray(R.array.banks_list_id);
            final List<String> l_list = Arrays.asList(array); //convert to list
            // indexOf gives -1 when the server's bank name is not in banks_list_id, and that -1 is
            // what gets passed to setSelection.
            final int pos = l_list.indexOf(response.result.bankName);

            // The selection is posted so it applies after pending layout work, and false skips the
            // animation. A spinner not yet attached runs it once attached.
            bank_name_spinner.post(new Runnable() {
                @Override
                public void run() {
                    bank_name_spinner.setSelection(pos, false);
                }
            });

            bank_acc_no.setText(response.result.accountNumber);
            ref_no.setText(response.result.referenceNumber);
            // The switch changes only when the status is valid: "1" checks it and any other valid
            // value unchecks it, while an invalid status leaves the switch as it was.
            if (StringUtils.isValid(response.result.status))
                if ("1".equals(response.result.status))
                    enable_switch.setChecked(true);
                else
                    enable_switch.setChecked(false);
        } catch (Exception e) {
            AppLogger.e(TAG, "Error", e);
        }
    }
}
