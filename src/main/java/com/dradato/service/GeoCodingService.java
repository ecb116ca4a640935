package com.dradato.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.content.LocalBroadcastManager;

import com.dradato.networking.CallBack;
import com.dradato.networking.ServiceManager;
import com.dradato.utils.AppLogger;
import com.dradato.utils.LocalPreferences;
import com.dradato.utils.StringUtils;

import java.util.List;
import java.util.Locale;

/**
 * Reverse geocodes "lat"/"long" for a screen and answers with a local broadcast on "tag" + "_GEO"
 * carrying "action" and "type" as sent, "address", "lat" and "lang" (the longitude, under the key
 * the receivers read). The device's Geocoder is asked first; when it has no answer the server's
 * get_address is. A failed lookup still answers, with an empty address, so the waiting screens
 * close their loading dialogs.
 */
public class GeoCodingService extends IntentService {
    private static final String TAG = GeoCodingService.class.getSimpleName();

    public GeoCodingService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String tag = intent.getStringExtra("tag");
        final String type = intent.getStringExtra("type");
        final int action = intent.getIntExtra("action", 0);
        final double lat = intent.getDoubleExtra("lat", 0);
        final double lng = intent.getDoubleExtra("long", 0);

        String address = null;
        if (Geocoder.isPresent()) {
            try {
                String language = LocalPreferences.getString(this, "language");
                Locale locale = StringUtils.isValid(language) ? new Locale(language) : Locale.getDefault();
                List<Address> addresses = new Geocoder(this, locale).getFromLocation(lat, lng, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address found = addresses.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= found.getMaxAddressLineIndex(); i++) {
                        text.append(i == 0 ? "" : ", ").append(found.getAddressLine(i));
                    }
                    address = text.toString();
                }
            } catch (Exception e) {
                AppLogger.e(TAG, "Geocoder failed", e);
            }
        }
        if (StringUtils.isValid(address)) {
            sendResult(this, tag, type, action, lat, lng, address);
            return;
        }

        final Context context = getApplicationContext();
        ServiceManager.INSTANCE.getAddress(context, "" + lat, "" + lng, new CallBack<String>() {
            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingEnd() {
            }

            @Override
            public void onSuccess(String result, String message) {
                sendResult(context, tag, type, action, lat, lng, StringUtils.isValid(result) ? result : "");
            }

            @Override
            public void onError(int code, String message) {
                sendResult(context, tag, type, action, lat, lng, "");
            }

            @Override
            public void onErrorResponse(String errorResult, String message, String errorBody) {
            }
        });
    }

    private static void sendResult(Context context, String tag, String type, int action, double lat, double lng, String address) {
        Intent result = new Intent(tag + "_GEO");
        result.putExtra("action", action);
        result.putExtra("type", type);
        result.putExtra("address", address);
        result.putExtra("lat", lat);
        result.putExtra("lang", lng);
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
