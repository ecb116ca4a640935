/*
 * Stand-in for Google Maps' UiSettings (play-services-maps). The served versions (17+) need AndroidX, this app uses the support library.
 * The stand-in map is never rotated, so the setting is only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
