/*
 * Lazily builds one shared ApiClient holding Retrofit service proxies that are backed by one
 * OkHttpClient. On first use getClient runs init before initVersion2, and that order matters
 * because initVersion2 passes the okclient that init built. Each request goes through a
 * connectivity check, body logging and a Chuck inspection interceptor, and then a network-level
 * 401 check, which cancels every call via cancelAllRequest.
 */
package com.dradato.networking;

import android.content.Context;

import com.dradato.utils.AppLogger;
import com.readystatesoftware.chuck.ChuckInterceptor;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class ApiClient {

    public ApiInterface appServices;
    public ApiInterface appServices2;
    private static ApiClient client;
    private OkHttpClient okclient;
    private final String TAG = ApiClient.class.getSimpleName();

    /**
     * Only the first caller's Context is used, for the cache directory and the interceptors;
     * contexts from later calls are ignored.
     */
    public static ApiClient getClient(Context context){
        if(client == null){
            client = new ApiClient();
            client.init(context);
            client.initVersion2(context);
        }
        return client;
    }


    private void init(Context context){
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache in the app's cache directory.
        final int TEN_MB_IN_BYTES = 10 * 1024 * 1024;
        Cache cache = new Cache(context.getCacheDir(),TEN_MB_IN_BYTES);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                AppLogger.i(TAG,message);
            }
        });
        // BODY level logs the headers and full bodies of every request and response through
        // AppLogger.i.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        Interceptor networkInterceptor = new NetworkInterceptor(context);
        Interceptor invalidUserInterceptor = new InvalidUserInterceptor(context,this);

        // Application interceptors run in the order added, so an offline request fails in
        // NetworkInterceptor before it is logged. The 401 check is a network interceptor, so it
        // sees real network responses but not responses served from the cache.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(networkInterceptor)
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(invalidUserInterceptor);
        builder.addInterceptor(new ChuckInterceptor(context));
        okclient = builder.build();

        // The base URL can be overridden with the "dradato.api.url" system property; Retrofit
        // requires it to end with "/".
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("dradato.api.url", "https://www.shop-api.example/api/10/")).client(okclient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        appServices = retrofit.create(ApiInterface.class);
    }


    // The builder here is never built; this service reuses the client created in init().
    private void initVersion2(Context context){
        final int TEN_MB_IN_BYTES = 10 * 1024 * 1024;
        Cache cache = new Cache(context.getCacheDir(),TEN_MB_IN_BYTES);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                AppLogger.i(TAG,message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        Interceptor networkInterceptor = new NetworkInterceptor(context);
        Interceptor invalidUserInterceptor = new InvalidUserInterceptor(context,this);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(networkInterceptor)
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(invalidUserInterceptor);
        builder.addInterceptor(new ChuckInterceptor(context));

        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("dradato.api.url", "https://www.shop-api.example/api/10/")).client(okclient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        appServices2 = retrofit.create(ApiInterface.class);
    }

    /**
     * Cancels every queued and running call on okclient, which both service proxies use;
     * InvalidUserInterceptor calls it on a 401.
     */
    protected void cancelAllRequest(Context context){
        AppLogger.i(TAG, "Called --> cancelAllRequest(Context context)");
        okclient.dispatcher().cancelAll();
        AppLogger.i(TAG, "Called --> cancelAllRequest(Context context) completed");
    }

}
