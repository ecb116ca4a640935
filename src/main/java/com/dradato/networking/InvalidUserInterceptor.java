/*
 * OkHttp network interceptor that forwards each request unchanged. When the server answers 401 it
 * cancels every call on the shared client and throws InvalidUserException, so the caller gets a
 * failure in place of the response.
 */
package com.dradato.networking;

import android.content.Context;

import com.dradato.exception.InvalidUserException;
import com.dradato.utils.AppLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class InvalidUserInterceptor implements Interceptor {

    private Context context;
    private ApiClient client;
    private final String TAG = InvalidUserInterceptor.class.getSimpleName();

    InvalidUserInterceptor(Context context,ApiClient client){
        this.context = context;
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppLogger.i(TAG,"Inside network interceptor");
        Request.Builder buider = chain.request().newBuilder();
        AppLogger.i(TAG,"In-valid user for : "+chain.request().url().toString());
        Response res = chain.proceed(buider.build());
        // The response is closed before throwing because it never reaches the caller; otherwise
        // its body and connection would stay held.
        if(res.code() == 401){
           client.cancelAllRequest(context);
            res.close();
            throw new InvalidUserException();
        }
        return res;
    }
}
