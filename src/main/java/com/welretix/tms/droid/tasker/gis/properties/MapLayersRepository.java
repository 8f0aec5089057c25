package com.welretix.tms.droid.tasker.gis.properties;

import com.welretix.tms.droid.tasker.gis.model.Grower;

import common.core.android.model.PlotRecord;

/**
 * The map data kept on the device.
 */
public interface MapLayersRepository {

    /**
     * null when sync brought no growers.
     */
    Grower[] getGrowers();

    /**
     * The bytes that the downloaded map images take on the device.
     */
    long getImagesSize();

    /**
     * True once after the stored data was dropped for a new format, so it must be synced again.
     */
    boolean needsMigration() throws Exception;

    /** The plot with the id, or null. */
    PlotRecord findPlot(String plotId);

    /** The path with the id, or null. */
    PathRecord findPathById(long pathId);

    /** The path kept under the key in the plot, or null. */
    PathRecord findPath(Long plotKey, long pathKey);
}
