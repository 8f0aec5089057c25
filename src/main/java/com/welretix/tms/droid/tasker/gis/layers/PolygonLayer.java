/*
 * Finished polygons live in polygons and the one being tapped in ring; every change clears and
 * redraws both, while the grey recorded polygons are drawn once in onMapReady and never touched
 * again. Polygons come in and go out through PlotIntents' plot_paths extra: the closing point is
 * dropped on the way in and added back on the way out, so rings stay open while editing. A ring
 * joins polygons only through closeRing, which the add and done buttons both call first.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Polygon;
import com.google.android.m4b.maps.model.PolygonOptions;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws polygons: each tap on the map adds a corner, the add button (when the launch intent allows
 * several, "multipolygon") starts another polygon, and the done button hands the polygons back,
 * each ring closed by its first point, to the screen that opened the map with its dataPath and did.
 * Polygons in the launch intent are drawn for editing; the other recorded polygons
 * ("extraPolygons<N>": "name;lat,lon;lat,lon;...") are shown grey.
 */
public class PolygonLayer extends BaseMapLayer implements ActionListener {

    /** Below the other layers, so the picker has the taps first. */
    private float zIndex = -2;
    /**
     * Finished polygons as open rings; tapped ones have at least three corners, ones from the
     * launch intent are kept as they come apart from the closing point.
     */
    private final ArrayList<ArrayList<LatLng>> polygons = new ArrayList<>();
    /**
     * Replaced rather than cleared in closeRing, because the old list object lives on inside
     * polygons.
     */
    private ArrayList<LatLng> ring = new ArrayList<>();
    /**
     * Outlines of the recorded polygons, shown but never edited.
     */
    private final List<List<LatLng>> recorded = new ArrayList<>();
    private final List<Polygon> drawnPolygons = new ArrayList<>();
    /**
     * The line through the ring's corners, or null when none is drawn.
     */
    private Polyline drawnRing;
    private boolean multipolygon;

    public static void putPolygons(ArrayList<ArrayList<LatLng>> polygons, Intent intent) {
        PlotIntents.putPaths(intent, polygons);
    }

    public static ArrayList<ArrayList<LatLng>> getPolygons(Intent intent) {
        return PlotIntents.getPaths(intent);
    }

    public static boolean hasPolygons(Intent intent) {
        return PlotIntents.hasPaths(intent);
    }

    @Override
    public void attach(LayerHost host, FrameLayout container) {
        super.attach(host, container);
        Intent launch = host.getLaunchIntent();
        // Defaults to true, so an intent without the flag allows several polygons.
        multipolygon = launch.getBooleanExtra("multipolygon", true);
        if (hasPolygons(launch)) {
            for (ArrayList<LatLng> polygon : getPolygons(launch)) {
                // Drops the repeated first point, A, B, C, A becoming A, B, C, so the confirm step
                // does not double it.
                if (polygon.size() > 1 && polygon.get(0).equals(polygon.get(polygon.size() - 1))) {
                    polygon.remove(polygon.size() - 1);
                }
                polygons.add(polygon);
            }
        }
        // extraPolygons holds the count; extraPolygons0, extraPolygons1 and so on each hold one
        // polygon.
        for (int i = 0; i < launch.getIntExtra("extraPolygons", 0); i++) {
            String value = launch.getStringExtra("extraPolygons" + i);
            // The text before the first semicolon is the name and is ignored; only the points
            // after it are parsed.
            int names = value == null ? -1 : value.indexOf(';');
            // Entries that are missing, have no semicolon or have nothing after it are skipped;
            // 'A;1,2;3,4' passes '1,2;3,4' to parsePoints.
            if (names >= 0 && names + 1 < value.length()) {
                recorded.add(PlotStore.parsePoints(value.substring(names + 1)));
            }
        }
    }

    @Override
    public void initButton() {
        layerHost.addControlView(ViewIds.confirm, DrawableRes.ic_done, DrawableRes.ic_done, this);
        if (multipolygon) {
            layerHost.addControlView(ViewIds.add_polygon, DrawableRes.ic_plus, DrawableRes.ic_plus, this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        for (List<LatLng> polygon : recorded) {
            googleMap.addPolygon(new PolygonOptions().addAll(polygon).fillColor(0x40808080).strokeColor(Color.GRAY).zIndex(zIndex));
        }
        redraw();
    }

    @Override
    public boolean onMapClick(LatLng latLng) {
        ring.add(latLng);
        redraw();
        return true;
    }

    @Override
    public void onItemAction(ActionBarItem item, int id) {
        if (id == ViewIds.add_polygon) {
            // With fewer than three corners closeRing does nothing, so those taps stay in ring and
            // carry on into the next polygon.
            closeRing();
            redraw();
        } else if (id == ViewIds.confirm) {
            // A ring still open with three or more corners is included in the result.
            closeRing();
            // Nothing to hand back, so the map stays open.
            if (polygons.isEmpty()) {
                return;
            }
            ArrayList<ArrayList<LatLng>> closed = new ArrayList<>();
            for (ArrayList<LatLng> polygon : polygons) {
                // Closes copies rather than polygons itself, so the lists being edited keep no
                // repeated point.
                ArrayList<LatLng> copy = new ArrayList<>(polygon);
                copy.add(polygon.get(0));
                closed.add(copy);
            }
            Activity map = layerHost.getMapHost();
            Intent result = new Intent();
            putPolygons(closed, result);
            result.putExtra("dataPath", map.getIntent().getStringExtra("dataPath"));
            result.putExtra("did", map.getIntent().getStringExtra("did"));
            map.setResult(Activity.RESULT_OK, result);
            map.finish();
        }
    }

    /**
     * The corners tapped so far become a polygon when there are at least three; a single polygon
     * replaces the one before.
     */
    private void closeRing() {
        if (ring.size() >= 3) {
            // In single mode the new polygon replaces all earlier ones, including any from the
            // launch intent.
            if (!multipolygon) {
                polygons.clear();
            }
            polygons.add(ring);
            ring = new ArrayList<>();
        }
    }

    private void redraw() {
        // Everything this layer drew except the recorded polygons is removed and rebuilt from
        // polygons and ring.
        for (Polygon polygon : drawnPolygons) {
            polygon.remove();
        }
        drawnPolygons.clear();
        if (drawnRing != null) {
            drawnRing.remove();
            drawnRing = null;
        }
        for (ArrayList<LatLng> polygon : polygons) {
            drawnPolygons.add(googleMap.addPolygon(new PolygonOptions().addAll(polygon).fillColor(0x601E88E5).strokeColor(0xFF1E88E5).zIndex(zIndex)));
        }
        if (!ring.isEmpty()) {
            // The ring is an open line through the corners so far; it becomes a filled polygon
            // only once closed.
            drawnRing = googleMap.addPolyline(new PolylineOptions().add(ring.toArray(new LatLng[ring.size()])).color(0xFF1E88E5).zIndex(zIndex));
        }
    }

    @Override
    public String getZIndexKey() {
        return "polygon_layer_zindex";
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
