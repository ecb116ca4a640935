/*
 * Stand-in for Google Play services' OnFailureListener (play-services-tasks; the served versions
 * need AndroidX). Called on the main thread when a Task fails.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
