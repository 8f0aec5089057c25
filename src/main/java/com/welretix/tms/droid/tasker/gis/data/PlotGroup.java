/*
 * Pairs a grower id with a list of plot outlines. The list is kept as passed in, not copied, and
 * is exposed only for iteration.
 */
package com.welretix.tms.droid.tasker.gis.data;

import com.welretix.tms.droid.tasker.location.PlotPolygon;

import java.util.List;

/**
 * A plot's outline with the key its images are kept under.
 */
public class PlotGroup {

    private final long growerId;
    private final List<PlotPolygon> plots;

    public PlotGroup(long growerId, List<PlotPolygon> plots) {
        this.growerId = growerId;
        this.plots = plots;
    }

    /**
     * The key of the plot's images (MapLayersRepository.getDates): its grower's id.
     */
    public long getGrowerId() {
        return growerId;
    }

    public Iterable<PlotPolygon> getPlots() {
        return plots;
    }
}
