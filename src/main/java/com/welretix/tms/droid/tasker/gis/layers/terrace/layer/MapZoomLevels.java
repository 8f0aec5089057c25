/*
 * Keeps the plot polygons on the map in step with a shared zoom threshold and a selection filter.
 * onCameraMoved only records the zoom, while refresh clears everything and redraws from the items.
 * The polygons and drawn lists are filled together, so pickAt tests exactly what is shown.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace.layer;

import android.graphics.Color;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Polygon;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.location.PlotPolygon;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;

import app.resource.util.MapStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The plots' outlines on the map, each in its colour, drawn while the camera is near enough to see
 * them: no more than ZOOM_RANGE levels farther out than the zoom at which the plots fill the
 * screen. A tap is matched to the plot it falls in.
 */
public class MapZoomLevels {

    /** Zoom for bounds that are a single point. */
    public static final float SINGLE_POINT = 17;
    /**
     * With scale 15 the plots draw from zoom 11 inward; below 11, refresh draws nothing.
     */
    private static final float ZOOM_RANGE = 4;

    /** The zoom at which the plots fill the screen. */
    public static float scale;

    /** Set once the plots were drawn. */
    public boolean ready;

    private final LayerHost host;
    private final GoogleMap map;
    private final LegendItem[][] items;
    /**
     * Map polygons added by the last refresh; clear removes them from the map before forgetting
     * them, along with the drawn list.
     */
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<LegendItem> drawn = new ArrayList<>();
    private float zIndex;
    /**
     * A value of 0 means each plot keeps its own style colour.
     */
    private int color;
    private boolean selectedOnly;
    /**
     * Until the first camera move, every plot counts as near enough, as if fully zoomed in.
     */
    private float zoom = Float.MAX_VALUE;

    public MapZoomLevels(LayerHost host, float zIndex, GoogleMap map, LegendItem[][] items) {
        this.host = host;
        this.zIndex = zIndex;
        this.map = map;
        this.items = items;
    }

    /**
     * One colour for every plot instead of their own.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void show() {
        refresh();
    }

    public void hide() {
        clear();
    }

    public void release() {
        clear();
    }

    public void clear() {
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
        drawn.clear();
    }

    /**
     * While items are chosen in the legend, only the chosen ones are drawn.
     */
    public void setSelected(boolean selected) {
        selectedOnly = selected;
        // An empty list means hidden or too far out, so nothing is redrawn until the next explicit
        // refresh.
        if (!polygons.isEmpty()) {
            refresh();
        }
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        if (!polygons.isEmpty()) {
            refresh();
        }
    }

    public void onCameraMoved() {
        // Stores the zoom without redrawing, so the caller must call refresh. A missing camera
        // counts as fully zoomed in.
        CameraPosition camera = host.getCameraPosition();
        zoom = camera != null ? camera.zoom : Float.MAX_VALUE;
    }

    /**
     * Draws the plots anew, or none when the camera is too far out.
     */
    public void refresh() {
        clear();
        // scale is static and shared by all instances; while unset it is 0, so the cut-off is -4
        // and plots always draw.
        if (zoom < scale - ZOOM_RANGE) {
            return;
        }
        MapStyle[] styles = LegendItem.getMapStyles();
        for (LegendItem[] group : items) {
            for (int i = 0; group != null && i < group.length; i++) {
                // Only plot items are drawn; in selected-only mode, unchosen plots are skipped as
                // well.
                if (!(group[i] instanceof MapObjectGroup) || (selectedOnly && !group[i].selected)) {
                    continue;
                }
                MapObjectGroup plot = (MapObjectGroup) group[i];
                // With 6 styles, colorIndex 8 uses style 2; the fill is that colour at alpha 128
                // and the outline is at full alpha.
                int fill = color != 0 ? color : styles[plot.colorIndex % styles.length].fillColor;
                for (PlotPolygon segment : plot.segments) {
                    if (segment.getPoints() != null) {
                        polygons.add(map.addPolygon(new PolygonOptions().addAll(segment.getPoints())
                                .fillColor(Color.argb(128, Color.red(fill), Color.green(fill), Color.blue(fill)))
                                .strokeColor(fill).strokeWidth(4).zIndex(zIndex)));
                    }
                }
                drawn.add(plot);
            }
        }
        // Set after a full draw, not on the early return, and never reset by clear.
        ready = true;
    }

    /**
     * The drawn plot the point falls in, or null.
     */
    public LegendItem pickAt(LatLng point) {
        // Draw order settles overlaps, so the first plot containing the point wins. The cast holds
        // because refresh adds only MapObjectGroup items.
        for (LegendItem item : drawn) {
            for (PlotPolygon segment : ((MapObjectGroup) item).segments) {
                if (segment.getPoints() != null && contains(segment.getPoints(), point)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Even-odd rule: a ray from the point crosses the ring's edges an odd number of times.
     */
    static boolean contains(List<LatLng> ring, LatLng point) {
        boolean inside = false;
        // j trails i by one vertex, starting at the last, so the closing edge is tested without
        // the first point being repeated.
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            LatLng a = ring.get(i);
            LatLng b = ring.get(j);
            // The edge must straddle the point's latitude, which also keeps the denominator
            // non-zero. The edge's longitude at that latitude is then compared with the point's
            // longitude.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                // For a square from (0,0) to (2,2) and the point (1,1): only the edges at
                // longitude 0 and 2 straddle latitude 1, and the point lies west of just the one
                // at 2, so one flip makes it inside.
                inside = !inside;
            }
        }
        return inside;
    }
}
