/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android, not served: Fabric/Crashlytics is a crash-report
 * service that sends to its maker's servers). A kit handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
