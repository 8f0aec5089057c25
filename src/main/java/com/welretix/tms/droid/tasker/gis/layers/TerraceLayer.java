/*
 * Draws plot outlines and a sensor and trap overlay on a Google map, and adds a center-map control
 * and click-to-inspect behavior. Both sublayers are built in createLayers once the map is ready
 * and rebuilt in onViewReady; the layersReady and paused flags decide whether camera moves, resume
 * and isBlocking refresh them. show and hide leave alone any sublayer whose pinned flag is set.
 * centerMap gathers bounds from plot features, sensors and traps on a worker thread, guarded by
 * boundsLoading so only one run is active. Clicking a plot outlines its segments in white, zooms
 * to it and opens an info dialog a second later, while clicking a marker opens the dialog at once.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.layers.terrace.TrapInfoDialog;
import com.welretix.tms.droid.tasker.gis.layers.terrace.label.LabelScale;
import com.welretix.tms.droid.tasker.gis.layers.terrace.layer.MapZoomLevels;
import com.welretix.tms.droid.tasker.gis.layers.terrace.layer.TrapOverlay;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.model.GreenhouseObject;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;
import app.core.model.record.GreenhouseRecord;
import app.core.resource.util.Flags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sublayer z-indices start 0.2 and 0.4 above zIndex, and setZIndex moves all three together so
 * those gaps stay the same.
 */
public class TerraceLayer extends BaseMapLayer implements ActionListener {
    private final int centerButtonId = ViewIds.center_map_button_id;
    private final int sensorsButtonId = ViewIds.sensors_and_trap_button_id;
    private MapZoomLevels plotLayer;
    private TrapOverlay trapLayer;
    private float zIndex = 0;
    private float plotZIndex = 0.2f;
    private float trapZIndex = 0.4f;
    private boolean paused;
    /**
     * True from createLayers until onViewReady tears the sublayers down; most handlers return
     * early while it is false.
     */
    private boolean layersReady = false;
    /**
     * Set under the instance lock in centerMap, so a call made while bounds are still being
     * computed returns at once.
     */
    private boolean boundsLoading = false;
    private LatLngBounds cachedBounds;
    private ActionBarItem centerButton;
    private ActionBarItem sensorsButton;
    /**
     * Highlight lines from the last plot click, with one list per segment of that plot; the next
     * map click removes them from the map.
     */
    private List<Polyline>[] polylines;
    private boolean allowReport = false;
    /**
     * When a pinned flag is true, show and hide leave that sublayer as it is.
     */
    private boolean plotLayerPinned;
    private boolean trapLayerPinned;

    /**
     * Does nothing until createLayers has run or while paused; the trap overlay is redrawn only
     * when its visible flag is set.
     */
    private void refreshLayers() {
        if (!layersReady || paused) return;
        plotLayer.show();
        if (trapLayer.visible)
            trapLayer.show();
    }

    /**
     * Setting paused first stops onCameraMove and refreshLayers from touching the plot layer; the
     * trap overlay is handled separately by hide.
     */
    private void suspendLayers() {
        paused = true;
        plotLayer.hide();
    }

    /**
     * Needs googleMap, so it runs from onMapReady. Trap visibility comes back from the shared
     * preferences key sensorsTrapsSwitch and defaults to true when the key is absent.
     */
    private void createLayers() {
        plotLayer = new MapZoomLevels(layerHost, plotZIndex, googleMap, new LegendItem[][]{layerHost.getPlotFeatures()});
        trapLayer = new TrapOverlay(layerHost, trapZIndex, googleMap, layerHost.getSensors(), layerHost.getTraps());
        layersReady = true;

        SharedPreferences sharedPreferences = layerHost.getMapHost().getSharedPreferences(MapActivity2.class.getName(), Context.MODE_PRIVATE);
        trapLayer.visible = sharedPreferences.getBoolean("sensorsTrapsSwitch", true);
    }

    private void resumeLayers() {
        paused = false;
        plotLayer.show();
    }

    @Override
    public void onItemAction(ActionBarItem item, int id) {
        // The center button fits the map to the data; the sensors button toggles the trap overlay
        // using its current visible flag.
        if (id == centerButtonId) {
            centerMap();

        } else if (id == sensorsButtonId) {
            if (trapLayer.visible) {
                hideTraps();
            } else {
                showTraps();
            }
        }
    }

    @Override
    public void setDefaultZoom(float scale) {
        // These scale fields are static, so the value applies to every instance of these classes
        // and not only to this layer.
        MapZoomLevels.scale = scale;
        TrapOverlay.setScale(scale);
        LabelScale.setScale(scale);
    }

    @Override
    public String getZIndexKey() {
        return "terrace_layer_zindex";
    }

    @Override
    public void show() {
        // A pinned sublayer keeps its current state, so show only restores the ones that are not
        // pinned.
        if (!plotLayerPinned) {
            resumeLayers();
        }
        if (!trapLayerPinned) {
            showTraps();
        }
        showButtons();
    }

    /**
     * The overlay is cleared before it is flagged invisible, and refreshLayers then stops
     * redrawing it.
     */
    void hideTraps() {
        trapLayer.clear();
        trapLayer.visible = false;
    }

    @Override
    public void release() {
        // The null checks cover a release that happens before onMapReady has created the
        // sublayers.
        super.release();
        if (plotLayer != null) {
            plotLayer.release();
        }
        if (trapLayer != null) {
            trapLayer.release();
        }
        plotLayer = null;
        trapLayer = null;
    }

    public void hideButtons() {
        if (centerButton != null) {
            centerButton.setVisibility(View.GONE);
        }
        if (sensorsButton != null) {
            sensorsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initButton() {
        // Only the center button is registered here, with plain and selected icons, and this layer
        // handles its clicks through onItemAction.
        int unselect = DrawableRes.ic_focus_centered;
        int selected = DrawableRes.ic_focus_centered_selected;

        centerButton = layerHost.addControlView(centerButtonId, unselect, selected, this);

        layerHost.getSensors();
        layerHost.getTraps();
    }

    /**
     * redraw runs before visible is set, mirroring hideTraps, which clears first.
     */
    void showTraps() {
        trapLayer.redraw();
        trapLayer.visible = true;
    }

    public void showButtons() {
        if (centerButton != null)
            centerButton.setVisibility(View.VISIBLE);
        if (sensorsButton != null)
            sensorsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    public void centerMap() {
        // The check and the set happen together under the lock, so two quick taps start at most
        // one computation.
        synchronized (this) {
            if (boundsLoading) {
                return;
            }
            boundsLoading = true;
        }

        // Before the plot layer is ready, the last computed bounds are reused directly on this
        // thread. The flag is cleared right away because no worker thread is started.
        if (!plotLayer.ready && cachedBounds != null) {
            fitBoundsWithMargin(cachedBounds, true);
            boundsLoading = false;
            return;
        }

        // The bounds are gathered and fitBoundsWithMargin is called on this new thread, not on the
        // caller's.
        new Thread() {
            public void run() {
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    MapObjectGroup[] featureRecords = layerHost.getPlotFeatures();
                    for (int i = 0; i < featureRecords.length; i++) {
                        // Until the plot layer is ready, every feature counts toward the bounds.
                        // After that, only selectable ones do.
                        if (!plotLayer.ready || featureRecords[i].selectable) {
                            builder.include(featureRecords[i].bounds.southwest);
                            builder.include(featureRecords[i].bounds.northeast);
                        }
                    }

                    LegendItem[] sensors = layerHost.getSensors();
                    for (int i = 0; i < sensors.length; i++) {
                        if (!plotLayer.ready || sensors[i].selectable) {
                            builder.include(sensors[i].bounds.southwest);
                            builder.include(sensors[i].bounds.northeast);
                        }
                    }

                    LegendItem[] traps = layerHost.getTraps();
                    for (int i = 0; i< traps.length; i++) {
                        if (!plotLayer.ready || traps[i].selectable) {
                            builder.include(traps[i].bounds.southwest);
                            builder.include(traps[i].bounds.northeast);
                        }
                    }

                    LatLngBounds bounds = builder.build();

                    // Bounds are cached only while the plot layer is not ready, for reuse by the
                    // early path above.
                    if (!plotLayer.ready) {
                        cachedBounds = bounds;
                    }

                    fitBoundsWithMargin(bounds, true);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                boundsLoading = false;
            }
        }.start();
    }

    @Override
    public void hide() {
        // Mirrors show: suspends the plot layer and clears traps unless they are pinned, then
        // always hides the buttons.
        if (!plotLayerPinned) {
            suspendLayers();
        }
        if (!trapLayerPinned) {
            hideTraps();
        }
        hideButtons();
    }

    @Override
    public void setSelected(boolean selected) {
        // Passes the selection on to both sublayers, so createLayers must already have run.
        super.setSelected(selected);
        plotLayer.setSelected(selected);
        trapLayer.setSelected(selected);
    }

    @Override
    public void onViewReady() {
        // Ignored until the first createLayers. After that, the old sublayers are cleared and
        // replaced, and the new ones are shown unless the layer is paused.
        if (!layersReady) return;

        layersReady = false;
        plotLayer.clear();
        trapLayer.clear();
        plotLayer = null;
        trapLayer = null;
        createLayers();
        refreshLayers();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is always consumed here, even when the result is not RESULT_OK. With
        // RESULT_OK, a GreenhouseRecord is parsed from the extra bytes and applied to the matching
        // plot.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                byte[] bytes =
                        data.getByteArrayExtra("greenhouse_data_key");
                GreenhouseRecord record = null;
                try {
                    record = GreenhouseRecord.parseFrom(bytes);
                    // The record id is a string and is parsed to a long for the plot lookup; the
                    // plot that comes back is cast to GreenhouseObject.
                    GreenhouseObject greenhouse = (GreenhouseObject)layerHost.getPlotById(Long.parseLong(record.getId()));
                    greenhouse.applyRecord(record);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return true;
        }

        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCameraMove() {
        // The superclass always sees the move, even while the sublayers are paused or not built.
        super.onCameraMove();
        if (!layersReady || paused) return;

        // The plot layer is told about the move before both sublayers refresh.
        plotLayer.onCameraMoved();
        plotLayer.refresh();
        trapLayer.refresh();
    }

    @Override
    public boolean onMapClick(LatLng latLng) {
        // A click does nothing unless the sublayers exist and Flags reports enabled.
        if (!layersReady || plotLayer == null || !Flags.isEnabled()) return false;
        final LegendItem item = plotLayer.pickAt(latLng);

        // The previous highlight is removed before the new pick is handled, so clicking empty
        // space also clears it.
        if (polylines != null) {
            for (int i = 0; i < polylines.length; i++) {
                for (Polyline p : polylines[i]) {
                    p.remove();
                }
                polylines[i].clear();
            }
        }

        if (item != null) {
            // Only MapObjectGroup items get outlined, but any picked item still zooms the map and
            // opens the dialog.
            if (item instanceof MapObjectGroup) {
                MapObjectGroup plot = (MapObjectGroup) item;
                final int size = plot.segments.size();
                polylines = new ArrayList[size];
                for (int i = 0; i < size; i++) {
                    List<LatLng> points = plot.segments.get(i).getPoints();
                    polylines[i] = new ArrayList<>();
                    // Draws one line for each pair of neighbouring points. A segment of 4 points
                    // gives 3 lines here plus the closing line below, 4 in all; a single point
                    // gives none here and one zero-length closing line.
                    for (int k = 1; k < points.size(); k++) {
                        LatLng p1 = points.get(k - 1);
                        LatLng p2 = points.get(k);
                        Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                                .add(p1, p2)
                                .width(10)
                                .zIndex(1)
                                .color(Color.WHITE));
                        polylines[i].add(polyline);
                    }

                    // closing edge from the last point back to the first
                    LatLng p2 = points.get(points.size() - 1);
                    LatLng p1 = points.get(0);
                    Polyline polyline = googleMap.addPolyline(new PolylineOptions()
                            .add(p2, p1)
                            .width(10)
                            .zIndex(1)
                            .color(Color.WHITE));
                    polylines[i].add(polyline);
                }
            }
            // The map zooms to the item first, and the dialog opens 1000 ms later through a
            // Handler tied to the calling thread's looper.
            fitBoundsDefault(item.bounds);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TrapInfoDialog dialog = new TrapInfoDialog(layerHost, item, allowReport);
                    dialog.show();
                }
            }, 1000);
            return true;
        }
        return false;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // createLayers runs after super.onMapReady, which is where the map becomes available to
        // this layer.
        createLayers();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LegendItem item = trapLayer.pickMarker(marker);
        if (item != null) {
            // A MapObjectGroup marker whose id is not -1 is swapped for the host's plot with the
            // same id before the dialog is shown.
            if (item.id != -1 && item instanceof MapObjectGroup) {
                item = layerHost.getPlotById(item.id);
            }
            TrapInfoDialog trapInfoDialog = new TrapInfoDialog(layerHost, item, allowReport);
            trapInfoDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes by running onCameraMove, but only once the sublayers exist.
        if (layersReady) {
            onCameraMove();
        }
    }

    @Override
    public void setZIndex(float z) {
        // Both sublayers are shifted by the same amount as the base index, so they keep their 0.2
        // and 0.4 offsets above it. For example, going from 0 to 1 gives plot 1.2 and trap 1.4.
        plotZIndex += (z - zIndex);
        trapZIndex += (z - zIndex);
        zIndex = z;
        // The two sublayers are created together, so one null check covers both. If they do not
        // exist yet, createLayers picks up the updated plotZIndex and trapZIndex later.
        if (plotLayer != null) {
            plotLayer.setZIndex(plotZIndex);
            trapLayer.setZIndex(trapZIndex);
        }
    }

    @Override
    public boolean isBlocking() {
        // Refreshes the sublayers as a side effect and always reports non-blocking.
        refreshLayers();
        return false;
    }

    @Override
    public void attach(LayerHost host, FrameLayout container) {
        super.attach(host, container);
        boolean drawPolygons = layerHost.getLaunchIntent().getBooleanExtra("terrace_draw_polygons", true);
        boolean drawPlotName = layerHost.getLaunchIntent().getBooleanExtra("terrace_draw_plot_name", true);
        boolean showSNT = layerHost.getLaunchIntent().getBooleanExtra("terrace_show_snt", false);
        // allowReport defaults to true when the extra is absent and is passed to every
        // TrapInfoDialog this layer opens.
        allowReport = layerHost.getLaunchIntent().getBooleanExtra("terrace_allow_report", true);
        int polygonColor = layerHost.getLaunchIntent().getIntExtra("terrace_polygon_color", 0);
    }
}
