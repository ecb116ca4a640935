/*
 * Application interceptor that fails a request at once with NetworkException when NetworkUtils
 * reports the device offline, and otherwise forwards the request unchanged.
 */
package com.dradato.networking;

import android.content.Context;

import com.dradato.exception.NetworkException;
import com.dradato.utils.AppLogger;
import com.dradato.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class NetworkInterceptor implements Interceptor {

    private Context context;
    private final String TAG = NetworkInterceptor.class.getSimpleName();

    NetworkInterceptor(Context context){
        this.context = context;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        AppLogger.i(TAG,"Inside network interceptor");
        // Checked on every request before the cache is consulted, so even cached responses are not
        // served while offline.
        if (!NetworkUtils.isOnline(context)) {
            AppLogger.e(TAG,"Connectivity not found");
            throw new NetworkException();
        }
        Request.Builder buider = chain.request().newBuilder();
        AppLogger.i(TAG,"Connectivity found requesting for : "+chain.request().url().toString());
        return chain.proceed(buider.build());
    }
}
