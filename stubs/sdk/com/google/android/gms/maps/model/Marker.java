/*
 * Stand-in for Google Maps' Marker (play-services-maps). The served versions (17+) need AndroidX, this app uses the support library.
 * A marker kept by the stand-in GoogleMap (in its list of markers until removed).
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final String title;
    private final boolean draggable;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;
    private final Runnable redraw;
    private LatLng position;

    /** Made by the map, which keeps it in owner and redraws through redraw. */
    public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable redraw) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.draggable = options.draggable;
        this.icon = options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        this.owner = owner;
        this.redraw = redraw;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
