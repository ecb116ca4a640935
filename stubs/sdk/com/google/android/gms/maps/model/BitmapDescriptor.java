/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps). The served versions (17+) need AndroidX, this app uses the support library.
 * A marker's picture: an image resource, or a round pin in a given hue.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The picture to draw, sizePx wide, for a marker on the stand-in map. */
    public Drawable toDrawable(Context context, int sizePx) {
        Drawable d;
        if (resourceId != 0) {
            d = ContextCompat.getDrawable(context, resourceId).mutate();
        } else {
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.85f}));
            pin.setStroke(Math.max(1, sizePx / 8), Color.WHITE);
            d = pin;
        }
        d.setBounds(0, 0, sizePx, sizePx);
        return d;
    }
}
