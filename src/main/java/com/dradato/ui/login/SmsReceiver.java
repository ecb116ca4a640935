package com.dradato.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dradato.utils.AppLogger;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the login SMS that the SMS Retriever started by LoginApp.sendOTP hands on, and sends
 * its 4-digit code to LoginApp as the local "OTP_REC" broadcast (extra "OTP").
 */
public class SmsReceiver extends BroadcastReceiver {

    private final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            AppLogger.i(TAG, "SMS not retrieved : " + status);
            return;
        }
        Matcher code = Pattern.compile("\\b\\d{4}\\b").matcher(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
        if (code.find()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OTP_REC").putExtra("OTP", code.group()));
        }
    }
}
