/*
 * Like CallBack but with no parsed error body, and with extra hooks for unexpected exceptions and
 * missing connectivity.
 */
package com.dradato.networking;

public interface CallBack2<T> {
    void onLoadingStarted();
    void onLoadingEnd();
    void onSuccess(T result,String message);
    void onError(int code, String message);
    void fallingInUnknownException();
    void networkConnectivityNotFound();
}
