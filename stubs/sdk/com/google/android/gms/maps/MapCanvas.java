/*
 * Part of the Google Maps stand-in (play-services-maps: the served versions need AndroidX, this app
 * uses the support library, and tiles come from Google's servers). The view of a stand-in map: a
 * plain background with the map's lines, markers (titles above) and the device's location drawn at
 * their projected places. One finger pans (or drags a draggable marker), two fingers zoom.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class MapCanvas extends View {

    GoogleMap map;
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private boolean moved;
    private Marker dragging;

    MapCanvas(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xEC, 0xE8, 0xDD));
        setContentDescription("Map");
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                map.zoomBy(detector.getScaleFactor());
                moved = true;
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        List<Polyline> lines = new ArrayList<>(map.polylines);
        Collections.sort(lines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : lines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                PointF p = map.toScreen(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        Location me = map.getMyLocation();
        if (me != null) {
            PointF p = map.toScreen(new LatLng(me.getLatitude(), me.getLongitude()));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * dp, paint);
            paint.setColor(Color.rgb(0x1A, 0x73, 0xE8));
            canvas.drawCircle(p.x, p.y, 6 * dp, paint);
        }
        int size = (int) (28 * dp);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * dp);
        for (Marker marker : new ArrayList<>(map.markers)) {
            PointF p = map.toScreen(marker.getPosition());
            Drawable icon = marker.getIcon().toDrawable(getContext(), size);
            canvas.save();
            // The icon is centred on the marker's point here, while Google Maps by default anchors
            // a marker's icon at its bottom centre, so the point sits under the pin's tip.
            canvas.translate(p.x - size / 2f, p.y - size / 2f);
            icon.draw(canvas);
            canvas.restore();
            // Each titled marker shows its title at all times in this stub, while Google Maps
            // shows a title only in an info window, after the marker is tapped or showInfoWindow
            // is called.
            if (marker.getTitle() != null) {
                paint.setColor(Color.rgb(0x20, 0x20, 0x20));
                canvas.drawText(marker.getTitle(), p.x, p.y - size / 2f - 4 * dp, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // Here a drag can begin on the first touch, looked up at the finger's position,
                // while Google Maps starts a marker drag only after a long press on the marker.
                dragging = map.draggableMarkerAt(lastX, lastY, 24 * dp);
                if (dragging != null) {
                    map.markerDragged(dragging, 0);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    return true;
                }
                if (dragging != null) {
                    dragging.setPosition(map.fromScreen(event.getX(), event.getY()));
                    map.markerDragged(dragging, 1);
                } else {
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                    moved = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    map.markerDragged(dragging, 2);
                    dragging = null;
                } else if (moved) {
                    map.scheduleIdle();
                }
                return true;
            default:
                return true;
        }
    }
}
