/*
 * Stand-in for Google Maps' Polyline (play-services-maps). The served versions (17+) need AndroidX, this app uses the support library.
 * A line kept by the stand-in GoogleMap (in its list of lines until removed).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final float zIndex;
    private final List<Polyline> owner;
    private final Runnable redraw;

    /** Made by the map, which keeps it in owner and redraws through redraw. */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.zIndex = options.zIndex;
        this.owner = owner;
        this.redraw = redraw;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
