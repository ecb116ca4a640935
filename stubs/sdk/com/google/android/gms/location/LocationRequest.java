/*
 * Stand-in for Google Play services' LocationRequest (play-services-location; the real fused
 * provider lives in the Google Play services app, which no machine here has). Intervals are in
 * milliseconds, the displacement in metres.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 60 * 60 * 1000;
    private long fastestInterval = interval / 6;
    private float smallestDisplacement;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /** The shortest time between two updates: the smaller of the two intervals asked for. */
    public long getFastestInterval() {
        return Math.min(interval, fastestInterval);
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
