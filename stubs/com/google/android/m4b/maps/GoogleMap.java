// Stand-in for the m4b maps renderer's GoogleMap (the renderer can't be had): draws nothing; keeps the
// camera and what is added to it, reports camera moves and idle, and turns clicks and long presses on
// the map view into map and marker clicks. Map type, my-location dot, circles and overlay clicks have
// nothing to show on the plain view, so their settings and listeners are taken and dropped.
package com.google.android.m4b.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.Circle;
import com.google.android.m4b.maps.model.GroundOverlay;
import com.google.android.m4b.maps.model.GroundOverlayOptions;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.android.m4b.maps.model.Polygon;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;

import java.util.ArrayList;

public class GoogleMap {
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** How near a tap must fall to a marker's position to hit it, in dp. */
    private static final float MARKER_HIT_RADIUS = 24;

    public interface CancelableCallback {
        void onFinish();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCircleClickListener {
        void onCircleClick(Circle circle);
    }

    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay overlay);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final ArrayList<Marker> markers = new ArrayList<>();
    final ArrayList<Polyline> polylines = new ArrayList<>();
    final ArrayList<Polygon> polygons = new ArrayList<>();
    final ArrayList<GroundOverlay> groundOverlays = new ArrayList<>();
    private View view;
    Point touch;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touch = new Point((int) event.getX(), (int) event.getY());
            }
            return false;
        });
        view.setOnClickListener(v -> click(false));
        view.setOnLongClickListener(v -> click(true));
    }

    /** The view is gone: nothing is reported any more. */
    void detach() {
        view = null;
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** Moves at once; the move and idle are reported from the main loop, as after a finished animation. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.apply(camera, width(), height(), density());
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        reportCamera(true, callback);
    }

    void reportCamera(final boolean moved, final CancelableCallback callback) {
        handler.post(() -> {
            if (view == null) {
                return;
            }
            if (moved && cameraMoveStartedListener != null) {
                // Every move gives a single onCameraMove, in the same posted task as idle, whereas
                // the library may call onCameraMove many times while an animation runs.
                cameraMoveStartedListener.onCameraMoveStarted(3);
            }
            if (moved && cameraMoveListener != null) {
                cameraMoveListener.onCameraMove();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
            if (callback != null) {
                callback.onFinish();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        // The options are dropped, so the polygon holds no points or styling, unlike the
        // library's, which takes them from the options.
        Polygon polygon = new Polygon(polygons);
        polygons.add(polygon);
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(groundOverlays, options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
    }

    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
    }

    /** A tap on a marker goes to the marker listener; any other tap or long press to the map's. */
    boolean click(boolean longPress) {
        Point point = touch != null ? touch : new Point(width() / 2, height() / 2);
        touch = null;
        Projection projection = getProjection();
        if (!longPress && markerClickListener != null) {
            float radius = MARKER_HIT_RADIUS * density();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Point at = projection.toScreenLocation(markers.get(i).getPosition());
                if (Math.hypot(at.x - point.x, at.y - point.y) <= radius) {
                    // The listener's answer is ignored. In the library a false answer also centres
                    // the camera on the marker and opens its info window, which never happens
                    // here.
                    markerClickListener.onMarkerClick(markers.get(i));
                    return true;
                }
            }
        }
        LatLng latLng = projection.fromScreenLocation(point);
        if (longPress && mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(latLng);
        } else if (!longPress && mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
        return true;
    }

    private int width() {
        int width = view.getWidth();
        // A view that isn't laid out yet counts as the whole display, so newLatLngBounds works
        // before layout; the library throws IllegalStateException for that update on a map of size
        // 0.
        return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int height = view.getHeight();
        return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
