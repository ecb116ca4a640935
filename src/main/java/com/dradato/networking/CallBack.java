/*
 * Listener for an asynchronous request of type T: start and end hooks around a success, an error
 * code, or a parsed error body.
 */
package com.dradato.networking;

public interface CallBack<T> {
    void onLoadingStarted();
    void onLoadingEnd();
    void onSuccess(T result,String message);
    void onError(int code, String message);
    void onErrorResponse(T errorResult,String message, String errorBody);
}
