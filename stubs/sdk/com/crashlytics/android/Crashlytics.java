/*
 * Stand-in for Crashlytics (com.crashlytics.android, not served: a crash-report service that sends
 * to its maker's servers). A Fabric kit that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
