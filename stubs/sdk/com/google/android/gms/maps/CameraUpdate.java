/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps). The served versions (17+) need AndroidX, this app uses the support library.
 * A change of the camera: to a target (and zoom), or to fit a box within the map's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    /** NaN keeps the current zoom. */
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = Float.NaN;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, on a map widthPx x heightPx large (tileSizePx: one 256dp tile). */
    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, double tileSizePx) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        double west = bounds.southwest.longitude;
        double lngSpan = bounds.northeast.longitude - west;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double yNorth = GoogleMap.mercator(bounds.northeast.latitude);
        double ySouth = GoogleMap.mercator(bounds.southwest.latitude);
        double zoomX = log2((widthPx - 2.0 * padding) / tileSizePx / (lngSpan / 360));
        double zoomY = log2((heightPx - 2.0 * padding) / tileSizePx / ((yNorth - ySouth) / (2 * Math.PI)));
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((yNorth + ySouth) / 2))), west + lngSpan / 2);
        return new CameraPosition(centre, (float) Math.min(zoomX, zoomY));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
