/*
 * Stand-in for Google Play services' OnCompleteListener (play-services-tasks; the served versions
 * need AndroidX). Called on the main thread when a Task completes, successfully or not.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
