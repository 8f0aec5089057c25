/*
 * Reads every row of the repository's "plots" table once, in the constructor, and turns each into
 * a legend item chosen by kind. Items that are MapObjectGroups become plots, with crop, area, a
 * colour index per group name and an outline. The other rows go to sensors when kind is 2 and to
 * traps otherwise. The plot array holds all plots or only the one with plotId, but currentPlot is
 * set whenever that plot exists. getDefaultZoom and getPlotById work on whatever plot array is
 * current, including one set through setPlotFeatures.
 */
package com.welretix.tms.droid.tasker.gis.data;

import android.database.Cursor;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.location.PlotPolygon;
import com.welretix.tms.droid.tasker.model.GreenhouseObject;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map objects one map screen shows, read from the repository that sync fills: the plots (all of
 * them, or only the one asked for), the sensors and the traps.
 */
public class PlotStore {

    /**
     * Not final because setPlotFeatures replaces it.
     */
    private MapObjectGroup[] plots;
    private final LegendItem[] sensors;
    private final LegendItem[] traps;
    /**
     * Set only for a MapObjectGroup row whose id equals plotId.
     */
    private LegendItem currentPlot;

    public PlotStore(boolean showAllPlots, long plotId) {
        List<MapObjectGroup> plotList = new ArrayList<MapObjectGroup>();
        List<LegendItem> sensorList = new ArrayList<LegendItem>();
        List<LegendItem> trapList = new ArrayList<LegendItem>();
        // Maps each group name to a colour index in order of first appearance.
        Map<String, Integer> colors = new LinkedHashMap<String, Integer>();
        Cursor c = ((GisRepository) TaskerApp.getInstance().getRepository()).rows("plots", null);
        try {
            while (c.moveToNext()) {
                int kind = c.getInt(c.getColumnIndexOrThrow("kind"));
                // Kind 4 gives a GreenhouseObject and kind 1 a MapObjectGroup; any other kind
                // gives a plain LegendItem.
                LegendItem item = kind == 4 ? new GreenhouseObject() : kind == 1 ? new MapObjectGroup() : new LegendItem();
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                // kind 1 plot, 2 sensor, 3 trap, 4 greenhouse (a plot); the type is the search
                // category: 0 plot, 1 sensor, 2 trap
                item.type = kind == 4 ? 0 : kind - 1;
                item.growerId = c.getLong(c.getColumnIndexOrThrow("grower_id"));
                // Name and title come from the same column.
                item.name = item.title = c.getString(c.getColumnIndexOrThrow("name"));
                item.groupName = c.getString(c.getColumnIndexOrThrow("group_name"));
                // Position is set only when lat is non-null, and then lon is read as well. The
                // bounds are a zero-size box at that point.
                if (!c.isNull(c.getColumnIndexOrThrow("lat"))) {
                    item.position = new LatLng(c.getDouble(c.getColumnIndexOrThrow("lat")), c.getDouble(c.getColumnIndexOrThrow("lon")));
                    item.bounds = new LatLngBounds(item.position, item.position);
                }
                if (item instanceof MapObjectGroup) {
                    MapObjectGroup plot = (MapObjectGroup) item;
                    plot.plotId = item.id;
                    plot.plotName = item.name;
                    plot.cropName = c.getString(c.getColumnIndexOrThrow("crop_name"));
                    plot.area = c.getDouble(c.getColumnIndexOrThrow("area"));
                    if (!colors.containsKey(plot.groupName)) {
                        // Example: plots in groups A, B, A get colour indexes 0, 1, 0; a null
                        // group name also gets its own index.
                        colors.put(plot.groupName, colors.size());
                    }
                    plot.colorIndex = colors.get(plot.groupName);
                    String polygon = c.getString(c.getColumnIndexOrThrow("polygon"));
                    if (polygon != null) {
                        // Only the first segment is built here, and its outline's bounds replace
                        // the point bounds set above.
                        plot.segments.add(new PlotPolygon(parsePoints(polygon)));
                        plot.bounds = boundsOf(plot.segments.get(0).getPoints());
                    }
                    // Checked before the showAllPlots filter, so currentPlot is found in both
                    // modes.
                    if (item.id == plotId) {
                        currentPlot = plot;
                    }
                    // When not all plots are shown, only plots whose id equals plotId are kept.
                    if (showAllPlots || item.id == plotId) {
                        plotList.add(plot);
                    }
                } else {
                    (kind == 2 ? sensorList : trapList).add(item);
                }
            }
        } finally {
            c.close();
        }
        plots = plotList.toArray(new MapObjectGroup[plotList.size()]);
        sensors = sensorList.toArray(new LegendItem[sensorList.size()]);
        traps = trapList.toArray(new LegendItem[trapList.size()]);
    }

    /**
     * "lat,lon;lat,lon;..." as points.
     */
    public static List<LatLng> parsePoints(String text) {
        List<LatLng> points = new ArrayList<LatLng>();
        // Example: "1.5,2.5; 3,4" gives (1.5, 2.5) and (3, 4), with each number trimmed. A part
        // without a comma or with a non-number throws, and this propagates out of the constructor.
        for (String point : text.split(";")) {
            String[] latLon = point.split(",");
            points.add(new LatLng(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim())));
        }
        return points;
    }

    private static LatLngBounds boundsOf(List<LatLng> points) {
        // parsePoints always returns at least one point or throws, so the builder never gets an
        // empty list from the constructor.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * The zoom at which the plots shown fill the screen: each level halves the degrees in view,
     * from 360 at level 0, between 3 and 18. 12 when no plot has an outline.
     */
    public float getDefaultZoom() {
        // Joins the bounds of every shown plot that has bounds, whether from an outline or from a
        // point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean any = false;
        for (MapObjectGroup plot : plots) {
            if (plot.bounds != null) {
                builder.include(plot.bounds.southwest).include(plot.bounds.northeast);
                any = true;
            }
        }
        if (!any) {
            return 12;
        }
        LatLngBounds bounds = builder.build();
        // The span is the larger of the latitude and longitude ranges, in degrees.
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        // Example: a span of 0.01 gives 360 / 0.01 = 36000, and floor(log2 36000) = 15. A single
        // point's span of 0 is raised to 1e-6, which gives 28 and is then clamped to 18.
        double zoom = Math.floor(Math.log(360 / Math.max(span, 1e-6)) / Math.log(2));
        return (float) Math.max(3, Math.min(18, zoom));
    }

    /**
     * The plot, sensor or trap with this id, or null.
     */
    public LegendItem getPlotById(long id) {
        // Searches plots, then sensors, then traps, and returns the first item with the id; only
        // the plots currently in the array are searched.
        for (LegendItem[] items : new LegendItem[][] {plots, sensors, traps}) {
            for (LegendItem item : items) {
                if (item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The sensors.
     */
    public LegendItem[] getSensors() {
        return sensors;
    }

    /**
     * The traps.
     */
    public LegendItem[] getTraps() {
        return traps;
    }

    public MapObjectGroup[] getPlotFeatures() {
        return plots;
    }

    public void setPlotFeatures(MapObjectGroup[] plots) {
        // The new array is what getDefaultZoom and getPlotById use afterwards.
        this.plots = plots;
    }

    /**
     * The plot this store was made for, or null.
     */
    public LegendItem getCurrentPlot() {
        return currentPlot;
    }
}
