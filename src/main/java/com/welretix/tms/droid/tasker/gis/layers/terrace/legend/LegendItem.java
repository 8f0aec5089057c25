package com.welretix.tms.droid.tasker.gis.layers.terrace.legend;

import android.content.res.TypedArray;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.TaskerApp;

import app.resource.util.MapStyle;

/**
 * A map object (plot, sensor, trap) as the map, its legend and its search show it. Types: 1 plot,
 * 2 sensor, 3 trap.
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

    /**
     * The plot styles, one per colour index of the plots.
     */
    public static MapStyle[] getMapStyles() {
        TypedArray colors = TaskerApp.getInstance().getResources().obtainTypedArray(R.array.map_style_colors);
        MapStyle[] styles = new MapStyle[colors.length()];
        for (int i = 0; i < styles.length; i++) {
            styles[i] = new MapStyle(colors.getColor(i, 0));
        }
        colors.recycle();
        return styles;
    }
}
