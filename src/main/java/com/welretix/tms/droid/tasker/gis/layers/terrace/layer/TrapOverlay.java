/*
 * Places one marker per positioned sensor or trap and remembers which item each marker stands for,
 * so taps map back through pickMarker. Every redraw removes all markers and rebuilds them from the
 * arrays, reading the camera zoom at that moment. refresh, setSelected and setZIndex redraw only
 * while visible is true.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.gis.layers.terrace.label.LabelScale;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Markers of the sensors (blue) and traps (orange), drawn while the camera is no more than
 * ZOOM_RANGE levels farther out than the zoom at which the plots fill the screen; closer in than
 * that zoom, each shows its name.
 */
public class TrapOverlay {

    /**
     * With scale 15, markers draw from zoom 13 inward; scale is this class's own static and stays
     * 0 until setScale.
     */
    private static final float ZOOM_RANGE = 2;
    private static final int SENSOR_COLOR = 0xFF1E88E5;
    private static final int TRAP_COLOR = 0xFFFB8C00;
    private static float scale;

    /** Whether the markers are to be shown. */
    public boolean visible;

    private final LayerHost host;
    private final GoogleMap map;
    private final LegendItem[] sensors;
    private final LegendItem[] traps;
    /**
     * Keys are the live markers; clear removes each one from the map before emptying this map.
     */
    private final Map<Marker, LegendItem> markers = new HashMap<>();
    private float zIndex;
    private boolean selectedOnly;

    public TrapOverlay(LayerHost host, float zIndex, GoogleMap map, LegendItem[] sensors, LegendItem[] traps) {
        this.host = host;
        this.zIndex = zIndex;
        this.map = map;
        this.sensors = sensors;
        this.traps = traps;
    }

    public static void setScale(float zoom) {
        scale = zoom;
    }

    /**
     * Draws regardless of visible and leaves that flag unchanged.
     */
    public void show() {
        redraw();
    }

    public void refresh() {
        if (visible) {
            redraw();
        }
    }

    public void release() {
        clear();
    }

    public void clear() {
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
    }

    public void setSelected(boolean selected) {
        selectedOnly = selected;
        refresh();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        refresh();
    }

    /**
     * The sensor or trap of one of these markers, else null.
     */
    public LegendItem pickMarker(Marker marker) {
        return markers.get(marker);
    }

    public void redraw() {
        clear();
        CameraPosition camera = host.getCameraPosition();
        // No camera counts as fully zoomed in, so all markers draw, with names.
        float zoom = camera != null ? camera.zoom : Float.MAX_VALUE;
        if (zoom < scale - ZOOM_RANGE) {
            return;
        }
        // Names follow LabelScale's threshold, not this class's scale.
        boolean named = LabelScale.isShown(zoom);
        // The identity check against sensors picks blue; any other array gets orange.
        for (LegendItem[] items : new LegendItem[][] {sensors, traps}) {
            for (int i = 0; items != null && i < items.length; i++) {
                // Items without a position are skipped; in selected-only mode, unchosen ones are
                // skipped too.
                if (items[i].position == null || (selectedOnly && !items[i].selected)) {
                    continue;
                }
                Marker marker = map.addMarker(new MarkerOptions().position(items[i].position).zIndex(zIndex)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon(items == sensors ? SENSOR_COLOR : TRAP_COLOR, named ? items[i].title : null))));
                markers.put(marker, items[i]);
            }
        }
    }

    /**
     * A dot in the colour, with the name beside it when given.
     */
    private Bitmap icon(int color, String name) {
        float density = host.getAppResources().getDisplayMetrics().density;
        // At density 2 the size is 32 px and the text 24 px. A name 100 px wide gives a 32 + 100 +
        // 16 = 148 px bitmap, with the dot centred at (16, 16), radius 16, and the text starting
        // at x 40 on baseline 25.6.
        int size = (int) (16 * density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12 * density);
        int width = name == null ? size : size + (int) paint.measureText(name) + size / 2;
        Bitmap bitmap = Bitmap.createBitmap(width, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (name != null) {
            // The text is white and drawn after the dot, using the same paint recoloured.
            paint.setColor(Color.WHITE);
            canvas.drawText(name, size * 1.25f, size * 0.8f, paint);
        }
        return bitmap;
    }
}
