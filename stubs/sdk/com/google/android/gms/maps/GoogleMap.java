/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps). The served versions (17+) need AndroidX,
 * this app uses the support library, and the map tiles come from Google's servers. This map draws
 * no tiles: it keeps the markers, lines and camera the code sets (Web Mercator projection, as the
 * real one), shows them on a plain canvas that can be panned, pinched and whose draggable markers
 * can be dragged, and calls the listeners: my-location changes from Android's LocationManager, the
 * my-location button, marker drags, and camera idle after each camera change.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera as a target and zoom, and clamps the zoom into the min and max preferences on
 * each change. It places points on screen by Web Mercator, in world pixels of one 256dp tile times
 * 2^zoom, centred on the target. MapCanvas drives panning, pinching and marker drags through the
 * package-level methods. Camera-idle calls are posted to the main thread and merged, so several
 * camera changes in one pass give one call, not one after the camera settles as with the real map.
 * My-location fixes come from every non-passive LocationManager provider, where the real map uses
 * the fused provider.
 */
public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final double MAX_LATITUDE = 85.05112878;

    private final Context context;
    private final MapCanvas canvas;
    private final View myLocationButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            canvas.invalidate();
        }
    };
    private int nextMarkerId;
    private float minZoom = 2f, maxZoom = 21f;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), minZoom);
    private boolean idlePending;
    private Location myLocation;
    private android.location.LocationListener myLocationUpdates;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(Context context, MapCanvas canvas, View myLocationButton) {
        this.context = context;
        this.canvas = canvas;
        this.myLocationButton = myLocationButton;
        canvas.map = this;
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean handled = myLocationButtonClickListener != null
                        && myLocationButtonClickListener.onMyLocationButtonClick();
                if (!handled && myLocation != null) {
                    animateCamera(new CameraUpdate(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), Float.NaN));
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines, redraw);
        polylines.add(line);
        redraw.run();
        return line;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, width(), height(), tileSize()));
        scheduleIdle();
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        maxZoom = Math.max(maxZoom, minZoom);
        setCamera(camera);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        minZoom = Math.min(minZoom, maxZoom);
        setCamera(camera);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * Shows the device's location (from Android's LocationManager, starting with its newest last
     * known fix) and the my-location button. Needs a location permission, as the real map does.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == (myLocationUpdates != null)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            manager.removeUpdates(myLocationUpdates);
            myLocationUpdates = null;
            myLocationButton.setVisibility(View.GONE);
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationUpdates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                showMyLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            manager.requestLocationUpdates(provider, 0, 0f, myLocationUpdates, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        myLocationButton.setVisibility(View.VISIBLE);
        if (newest != null) {
            final Location first = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (myLocationUpdates != null && myLocation == null) {
                        showMyLocation(first);
                    }
                }
            });
        }
    }

    private void showMyLocation(Location location) {
        myLocation = location;
        redraw.run();
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    /** Stops the location updates; called when the map's view goes. */
    void release() {
        setMyLocationEnabled(false);
        handler.removeCallbacksAndMessages(null);
    }

    private void setCamera(CameraPosition position) {
        float zoom = Float.isNaN(position.zoom) ? minZoom : Math.max(minZoom, Math.min(maxZoom, position.zoom));
        camera = new CameraPosition(position.target, zoom);
        redraw.run();
    }

    void scheduleIdle() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    // Projection (Web Mercator) and gestures, for MapCanvas.

    static double mercator(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    private double tileSize() {
        return 256 * context.getResources().getDisplayMetrics().density;
    }

    private int width() {
        return canvas.getWidth() > 0 ? canvas.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return canvas.getHeight() > 0 ? canvas.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize() {
        return tileSize() * Math.pow(2, camera.zoom);
    }

    private double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * worldSize();
    }

    private double worldY(LatLng p) {
        return (1 - mercator(p.latitude) / Math.PI) / 2 * worldSize();
    }

    PointF toScreen(LatLng p) {
        return new PointF((float) (worldX(p) - worldX(camera.target) + width() / 2.0),
                (float) (worldY(p) - worldY(camera.target) + height() / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double wx = worldX(camera.target) + x - width() / 2.0;
        double wy = worldY(camera.target) + y - height() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
        return new LatLng(lat, wx / worldSize() * 360 - 180);
    }

    void panBy(float dx, float dy) {
        setCamera(new CameraPosition(fromScreen(width() / 2f - dx, height() / 2f - dy), camera.zoom));
    }

    void zoomBy(float factor) {
        setCamera(new CameraPosition(camera.target, camera.zoom + (float) (Math.log(factor) / Math.log(2))));
    }

    Marker draggableMarkerAt(float x, float y, float radius) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            PointF p = toScreen(m.getPosition());
            if (m.isDraggable() && Math.hypot(p.x - x, p.y - y) <= radius) {
                return m;
            }
        }
        return null;
    }

    /** phase: 0 start, 1 moving, 2 end. */
    void markerDragged(Marker marker, int phase) {
        if (markerDragListener == null) {
            return;
        }
        if (phase == 0) {
            markerDragListener.onMarkerDragStart(marker);
        } else if (phase == 1) {
            markerDragListener.onMarkerDrag(marker);
        } else {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }
}
