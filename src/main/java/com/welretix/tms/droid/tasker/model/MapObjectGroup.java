/*
 * A plot on the map as a LegendItem, with its plot data. segments starts as an empty list, and the
 * schematic screen draws each segment as one polygon.
 */
package com.welretix.tms.droid.tasker.model;

import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.location.PlotPolygon;

import java.util.ArrayList;
import java.util.List;

/**
 * A plot with its polygons.
 */
public class MapObjectGroup extends LegendItem {

    public long plotId;
    public String plotName;
    public String cropName;
    public double area;
    public int colorIndex;
    /** Which of the imagery's index values are the plot's (MapLayersRepository.getPlotValues). */
    public int index;
    public List<PlotPolygon> segments = new ArrayList<PlotPolygon>();
}
