/*
 * Stand-in for Google Play services' TaskCompletionSource (play-services-tasks; the served versions
 * need AndroidX). The stand-ins of the other Play services and Firebase complete their tasks here.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.finish(result, null);
    }

    public void setException(Exception e) {
        task.finish(null, e);
    }
}
