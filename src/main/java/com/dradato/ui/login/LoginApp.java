/*
 * A phone-number login screen with two pages: a number page and an OTP page, toggled by
 * visibility. sendOTP starts the Play services SMS Retriever, validates the number and asks
 * ServiceManager to send a code. On success it switches to the OTP page and, after a 2 second
 * delay, starts a 30 second countdown after which resend is offered. A 4-character code, typed or
 * delivered by the local broadcast receiver, submits itself through the verify button into
 * verifyOTP. verifyOTP then opens the home screen matching the stored user type, and onDestroy
 * releases the receiver and the countdown.
 */
package com.dradato.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dradato.R;
import com.dradato.constants.UserType;
import com.dradato.controller.AppController;
import com.dradato.manager.AppManager;
import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.ui.base.BaseActivity;
import com.dradato.ui.driver.home.registration.DriverRegistrationApp;
import com.dradato.ui.seller.SellerRegistrationApp;
import com.dradato.ui.webview.WebViewApp;
import com.dradato.utils.AppLogger;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.KeyBoardUtils;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.PlayServUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

public class LoginApp extends BaseActivity implements View.OnClickListener {
    private final String TAG = LoginApp.class.getSimpleName();

    /**
     * Holds the OTP entry field (otp_txt); the phone number field is looked up by id each time it
     * is read.
     */
    private EditText edtNum;
    private Button verifyOtp;
    private TextView resendOTp;
    private TextView timer;
    /**
     * Holds the most recently started countdown so onDestroy can cancel it; it stays null until
     * startOTPTimer first runs.
     */
    private CountDownTimer otpTimer;

    /**
     * Only one of these two page containers is meant to be visible: onCreate shows the number
     * page, and a successful send shows the OTP page.
     */
    private View main_page_login;
    private View otp_page_login;
    private TextView privacyPolicy;

    /**
     * Reacts to the local "OTP_REC" broadcast. The loading dialog is hidden for any OTP broadcast.
     * Only a 4-character code is copied into the field, which submits it (the field's watcher), the
     * same length verifyOTP accepts.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String otp = intent.getExtras().getString("OTP");
            DialogUtils.hideOTPLoading();
            if (otp != null && otp.length() == 4) {
                edtNum.setText(otp);
                intent.getExtras();
                char[] verificationCode = edtNum.getText().toString().toCharArray();
                // setText above already fired the field's watcher synchronously, so verifyOTP has
                // run before the button background is changed here.
                verifyOtp.setBackgroundResource(R.drawable.flat_btn);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_app);

        main_page_login = findViewById(R.id.main_page_login);
        otp_page_login = findViewById(R.id.otp_page_login);

        verifyOtp = findViewById(R.id.very_otp_btn);
        resendOTp = findViewById(R.id.resend_otp_btn);
        timer = findViewById(R.id.timer);


        edtNum = findViewById(R.id.otp_txt);


        // Typed codes, broadcast codes and the retry dialog all submit through performClick on
        // this button, so every path gets the same validation in verifyOTP.
        verifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyOTP(v);
            }
        });

        showKeyboard(edtNum);

        edtNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submission fires only when the length becomes exactly 4: typing "1234" submits
                // on the fourth digit, a fifth digit does not submit, and deleting back from 5 to
                // 4 submits again.
                if (editable.length() == 4) {
                    char[] code = edtNum.getText().toString().toCharArray();
                    // The keyboard is hidden before submitting so it does not cover the progress
                    // dialog or the next screen.
                    hideKeyboard(edtNum);
                    Log.d("", "otp entered");
                    verifyOtp.performClick();
                }
            }
        });

        edtNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moves the cursor to the end so anything typed after focusing is appended to
                    // the existing digits.
                    edtNum.setSelection(edtNum.getText().length());
                }
            }
        });

        TextView sellerReg = (TextView) findViewById(R.id.seller_reg);
        TextView driverReg = (TextView) findViewById(R.id.driver_reg);

        SpannableString content = new SpannableString(ResourceManager.loadString(this, R.string.register_as_driver));
        // The underline covers the whole string, from 0 to its length, so the full label looks
        // like a link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        driverReg.setText(content);


        driverReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginApp.this, DriverRegistrationApp.class));
            }
        });

        // The English text joins the two parts with a comma and other languages use a space, with
        // the sign-up part coloured yellow by a font tag. Any exception here leaves sellerReg with
        // neither this text nor its click handler, because both are set inside the try.
        try {
            sellerReg.setText(Html.fromHtml(LocalPreferences.getString(LoginApp.this, "language").equals("en") ?
                    ResourceManager.loadString(this, R.string.register_as_seller) + "," + "<font color='yellow'>" + ResourceManager.loadString(this, R.string.sign_up_txt) + "</font>" :
                    ResourceManager.loadString(this, R.string.register_as_seller) + " " + "<font color='yellow'>" + ResourceManager.loadString(this, R.string.sign_up_txt) + "</font>"), TextView.BufferType.SPANNABLE);

            sellerReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginApp.this, SellerRegistrationApp.class));
                }
            });
        } catch (Exception e) {

        }

        // Registered for the activity's whole life and unregistered in onDestroy, so codes
        // broadcast while either page is shown reach the receiver.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.registerReceiver(receiver, new IntentFilter("OTP_REC"));


        main_page_login.setVisibility(View.VISIBLE);
        otp_page_login.setVisibility(View.GONE);


        privacyPolicy = findViewById(R.id.privacy_policy);


        setPrivacyPolicyText();


    }


    /**
     * Concatenates four string parts and makes two of them tappable. Part two opens the privacy
     * policy page and part four opens the terms page, and part one and part three stay plain. For
     * example, with part lengths 10, 14, 5 and 20, the spans cover characters 10 to 24 and 29 to
     * 49. The language code is read from preferences at tap time, not when the text is built.
     */
    private void setPrivacyPolicyText() {
        String privacyPolicyText = getString(R.string.privacy_policy1);
        String termsText = getString(R.string.privacy_policy2);
        String andCondition = getString(R.string.privacy_policy3);
        String credState = getString(R.string.privacy_policy4);

        String fullText = privacyPolicyText + termsText + andCondition + credState;
        Spannable fullSpannable = new SpannableString(fullText);

        fullSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewApp.start(LoginApp.this, getString(R.string.privacy_policy), "https://www.store.example/privacy_policy?data=app&lang=" +
                        LocalPreferences.getString(widget.getContext(), "language"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the colour, so these links are drawn
                // without ClickableSpan's default underline.
                ds.setColor(ContextCompat.getColor(LoginApp.this, R.color.new_blue_color));
            }
        }, privacyPolicyText.length(), privacyPolicyText.length() + termsText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        fullSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewApp.start(LoginApp.this, getString(R.string.terms_and_conditions), "https://www.store.example/term_and_conditions?data=app&lang=" +
                        LocalPreferences.getString(widget.getContext(), "language"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(LoginApp.this, R.color.new_blue_color));
            }
        }, privacyPolicyText.length() + termsText.length() + andCondition.length(), fullText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // ClickableSpans receive taps only when the TextView uses a link movement method.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setText(fullSpannable);
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The SMS Retriever is started before the number is checked, so it starts even when the number
     * is rejected. Its success and failure are only logged. The view v is used only to hide the
     * keyboard.
     */
    public void sendOTP(View v) {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "addOnSuccessListener");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d(TAG, "addOnFailureListener");
            }
        });
        // Both the retry dialog and the resend link call performClick on this submit button,
        // re-running whatever click handler it has.
        Button sendOTp = findViewById(R.id.btnNumberSubmit);
        EditText edtNumber = findViewById(R.id.edtNumber);
        String mobileNo = ((EditText) findViewById(R.id.edtNumber)).getText().toString();
        if (!StringUtils.isValidMobileNo(mobileNo)) {
            Toast.makeText(this, ResourceManager.loadString(this, R.string.incorrect_mobile_no), Toast.LENGTH_SHORT).show();
        } else {
            KeyBoardUtils.hideKeyBoard(this, v);
            // The OTP loading dialog opened in onLoadingStarted is closed by onError, by
            // onErrorResponse, by the receiver, or 2 seconds after success.
            ServiceManager.INSTANCE.sendLoginOtp(this, mobileNo, new CallBack<Boolean>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showOTPLoading();
                }

                @Override
                public void onError(int statusCode, String message) {
                    DialogUtils.hideOTPLoading();
                    DialogUtils.showResponseAlert(message,
                            ResourceManager.loadString(LoginApp.this, R.string.retry_txt),
                            ResourceManager.loadString(LoginApp.this, R.string.cancel_txt),
                            null, new DialogUtils.AlertCallback() {
                                @Override
                                public void onPositive() {
                                    sendOTp.performClick();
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
                public void onLoadingEnd() {

                }

                @Override
                public void onSuccess(Boolean data, String message) {
                    // Disabling the number field keeps the number read by verifyOTP equal to the
                    // one the code was sent to.
                    edtNumber.setEnabled(false);
                    // The resend handler is attached only after a successful send, and the resend
                    // link becomes visible only when the countdown finishes.
                    resendOTp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendOTp.performClick();
                        }
                    });
                    edtNum.requestFocus();
                    main_page_login.setVisibility(View.GONE);
                    otp_page_login.setVisibility(View.VISIBLE);
                    findViewById(R.id.timer_logo).setVisibility(View.VISIBLE);
                    // After a 2000 ms delay the loading dialog is hidden, focus and the keyboard
                    // return to the OTP field, and the countdown starts, so resend is first
                    // offered about 32 seconds after success.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.hideOTPLoading();
                            edtNum.requestFocus();
                            KeyBoardUtils.showKeyBoard(LoginApp.this, edtNum);
                            startOTPTimer();
                        }
                    }, 2000);
                }

                @Override
                public void onErrorResponse(Boolean response, String errorCode, String message) {
                    DialogUtils.hideOTPLoading();
                }
            });

        }
    }

    /**
     * Shows the countdown text and hides resend, then counts 30000 ms in 1000 ms ticks; onFinish
     * swaps them back.
     */
    public void startOTPTimer() {
        timer.setVisibility(View.VISIBLE);
        resendOTp.setVisibility(View.GONE);

        CountDownTimer cTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the seconds: 25400 ms left shows 25, and 29999 ms
                // shows 29.
                timer.setText(getString(R.string.please_wait) + " " + millisUntilFinished / 1000 + " " + getString(R.string.before_try_again));
            }

            public void onFinish() {
                timer.setVisibility(View.GONE);
                resendOTp.setVisibility(View.VISIBLE);
            }
        };
        cTimer.start();
        otpTimer = cTimer;
    }

    /**
     * Checks run in order: phone number, then a non-empty code via StringUtils.isValid, then
     * length exactly 4, and each failure stops before any request. An invalid number shows both a
     * toast and an alert.
     */
    public void verifyOTP(View view) {
        String mobileNo = ((EditText) findViewById(R.id.edtNumber)).getText().toString();
        String otp = edtNum.getText().toString();

        if (!StringUtils.isValidMobileNo(mobileNo)) {
            Toast.makeText(this, ResourceManager.loadString(this, R.string.incorrect_mobile_no), Toast.LENGTH_SHORT).show();
            DialogUtils.showResponseAlert(ResourceManager.loadString(LoginApp.this, R.string.incorrect_mobile_no),
                    ResourceManager.loadString(LoginApp.this, R.string.okay_txt),
                    null,
                    null, null);
        } else if (!StringUtils.isValid(otp)) {
            Toast.makeText(this, ResourceManager.loadString(this, R.string.incorrect_otp_msg), Toast.LENGTH_SHORT).show();
        } else if (otp.length() != 4) {
            Toast.makeText(this, ResourceManager.loadString(this, R.string.incorrect_otp_msg), Toast.LENGTH_SHORT).show();
        } else {
            // The code is passed before the mobile number.
            ServiceManager.INSTANCE.verifyLoginOTP(this, otp, mobileNo, new CallBack<Boolean>() {
                @Override
                public void onLoadingStarted() {
                    DialogUtils.showApiProgress(ResourceManager.loadString(LoginApp.this, R.string.verifying_otp_message));
                }

                @Override
                public void onLoadingEnd() {
                    DialogUtils.hideApiProgress();
                }

                @Override
                public void onSuccess(Boolean data, String message) {
                    //  open the home screen that matches the stored user type

                    String userType = LocalPreferences.getString(LoginApp.this, "USER_TYPE");

                    if (userType.equals(UserType.USER.toString())) {
                        AppManager.INSTANCE.launchUserHomeApp(LoginApp.this, null);
                    } else if (userType.equals(UserType.DRIVER.toString())) {
                        AppManager.INSTANCE.launchDriverHomeApp(LoginApp.this);
                    } else if (userType.equals(UserType.SELLER.toString())) {
                        AppManager.INSTANCE.launchSellerHomeApp(LoginApp.this);
                    } else if (userType.equals(UserType.COMPANY_ADMIN.toString())) {
                        AppManager.INSTANCE.launchCompanyHomeApp(LoginApp.this);
                    } else if (userType.equals(UserType.COMPANY_MANAGER.toString())) {
                        AppManager.INSTANCE.launchMCompanyHomeApp(LoginApp.this);
                    } else {
                        AppLogger.e(TAG, "In-valid user type found : " + userType);
                    }

                }

                @Override
                public void onError(int statusCode, String message) {
                    DialogUtils.showResponseAlert(message, ResourceManager.loadString(LoginApp.this, R.string.retry_txt),
                            ResourceManager.loadString(LoginApp.this, R.string.cancel_txt),
                            null,
                            new DialogUtils.AlertCallback() {
                                @Override
                                public void onPositive() {
                                    // Retry re-clicks the verify button, so verifyOTP runs again
                                    // with whatever the fields hold at that moment.
                                    verifyOtp.performClick();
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
                public void onErrorResponse(Boolean response, String errorCode, String message) {

                }
            });
        }
    }


    @Override
    public void onClick(View v) {


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Play services check runs on every resume, since the SMS Retriever started in sendOTP
        // is part of Play services.
        PlayServUtils.checkPlayService(this);
        AppController.setCurrentActivity(this);
    }

    /**
     * Callback shape for an SMS result: either a received code or a timeout.
     */
    interface Listener {
        void onSMSReceived(String otp);

        void onTimeOut();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the countdown cancelled before super.onDestroy, so no
        // broadcast, tick or finish callback touches this activity's views afterwards.
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.unregisterReceiver(receiver);
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        super.onDestroy();
    }
}
