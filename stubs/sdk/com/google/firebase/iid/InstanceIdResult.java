/*
 * Stand-in for Firebase's InstanceIdResult (firebase-iid; the served versions need AndroidX and
 * Google's servers).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
