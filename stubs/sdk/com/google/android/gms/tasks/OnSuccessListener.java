/*
 * Stand-in for Google Play services' OnSuccessListener (play-services-tasks; the served versions
 * need AndroidX). Called on the main thread when a Task succeeds.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
