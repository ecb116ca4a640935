/*
 * Retrofit callback that re-sends a call up to totalRetries extra times after an unsuccessful HTTP
 * status or a failure, then reports the last outcome through onFinalResponse or onFinalFailure,
 * which subclasses override. The same instance handles every attempt, so retryCount counts across
 * all clones.
 */
package com.dradato.networking;

import com.dradato.utils.AppLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RetryCallback<T> implements Callback<T> {

    private final Call<T> call;
    private int totalRetries = 3;
    private final String TAG = RetryCallback.class.getSimpleName();
    private int retryCount = 0;

    protected RetryCallback(Call<T> call,int totalRetries) {
        this.call = call;
        this.totalRetries =totalRetries;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            // Post-increment: with totalRetries 3, successive failures test retryCount 0, 1, 2 and
            // retry, and the fourth unsuccessful response tests 3 and goes to onFinalResponse.
            if(retryCount++ < totalRetries){
                AppLogger.i(TAG,"Retrying API Call -  ("+call.request().url().toString()+" --> "+retryCount+" / "+totalRetries+")");
                retry();
            }else {
                onFinalResponse(call, response);
            }
        }else{
            onFinalResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // retry the call
        AppLogger.e(TAG,throwable.getMessage());
        // A cancelled call, for example one stopped by cancelAllRequest, goes straight to
        // onFinalFailure, and the count does not grow.
        if(!call.isCanceled() && retryCount++ < totalRetries){
            AppLogger.i(TAG,"Retrying API Call -  ("+call.request().url().toString()+" --> "+retryCount+" / "+totalRetries+")");
            retry();
        }else {
            onFinalFailure(call, throwable);
        }
    }

    /**
     * Clones the original call because an executed Retrofit Call can't be enqueued again; passing
     * this makes the clone's outcome come back to onResponse or onFailure.
     */
    private void retry() {
        final Call<T> newCall = this.call.clone();
        newCall.enqueue(this);
    }
    public void onFinalFailure(Call<T> call, Throwable throwable){}
    public void onFinalResponse(Call<T> call, Response<T> response){}
}
