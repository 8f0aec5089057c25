/*
 * Plain mutable record of a map object, plus a shared helper that builds the plot colour styles
 * from a resource array.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace.legend;

import android.content.res.TypedArray;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.TaskerApp;

import app.resource.util.MapStyle;

/**
 * A map object (plot, sensor, trap) as the map, its legend and its search show it. Its type is the
 * search category's (PlaceCategory): -1 grower, 0 plot, 1 sensor, 2 trap, 5 searched place.
 */
public class LegendItem {

    public long id = -1;
    public int type;
    public String name;
    public String title;
    public String groupName;
    public LatLng position;
    public LatLngBounds bounds;
    public boolean selectable = true;
    /** The grower the object belongs to, -1 when none. */
    public long growerId = -1;
    /** Chosen in the legend panel: while any is chosen, the map shows only the chosen ones. */
    public boolean selected;

    /**
     * The plot styles, one per colour index of the plots.
     */
    public static MapStyle[] getMapStyles() {
        // Read afresh on each call, giving new MapStyle objects each time. A missing colour
        // becomes 0, and the array is recycled once read, as TypedArray requires.
        TypedArray colors = TaskerApp.getInstance().getResources().obtainTypedArray(R.array.map_style_colors);
        MapStyle[] styles = new MapStyle[colors.length()];
        for (int i = 0; i < styles.length; i++) {
            styles[i] = new MapStyle(colors.getColor(i, 0));
        }
        colors.recycle();
        return styles;
    }

    public void setSelected(boolean selected) {
        // A plain setter; LegendGroup.select goes through it for every item it changes.
        this.selected = selected;
    }
}
