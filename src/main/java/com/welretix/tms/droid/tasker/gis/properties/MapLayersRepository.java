/*
 * Lists what the map layers and location screens read from the stored data: growers, plot outlines
 * and paths, and the downloaded images grouped by type, date and grower. A grower id of 0 stands
 * for all growers in the date and image queries. Image lists hold one entry per image type, in
 * getImageTypes' order. A true needsMigration means the tables were emptied, so the other queries
 * find nothing until the next sync.
 */
package com.welretix.tms.droid.tasker.gis.properties;

import com.welretix.tms.droid.tasker.gis.data.PlotGroup;
import com.welretix.tms.droid.tasker.gis.data.imagery.ImageType;
import com.welretix.tms.droid.tasker.gis.layers.ImageFile;
import com.welretix.tms.droid.tasker.gis.model.Grower;
import com.welretix.tms.droid.tasker.gis.style.MapLayerPrefs;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * The plot's outline, with its grower's id as the key of its images.
     */
    PlotGroup getPlotGroup(long plotId);

    /**
     * The dates of the images of the type, newest first: of the grower, or of all growers for 0.
     */
    Collection<Long> getDates(String type, long growerId);

    /**
     * The index values of the images of the type by date; the plot index picks nothing more while
     * values are kept per image.
     */
    Map<Long, Float> getPlotValues(String type, int index);

    /**
     * Each grower's newest image of each type, in the order of the image types.
     */
    List<ImageFile> getLatestImages();

    /**
     * The images of the date, of the grower or of all growers for 0, in the order of the types.
     */
    List<ImageFile> getImagesForDate(long date, long growerId);

    /**
     * The distinct ids of the growers that have an image on the date, each listed once.
     */
    Set<Long> getGrowerIds(long date);

    /**
     * The types of the images kept, by key.
     */
    Set<ImageType> getImageTypes();

    /**
     * The style settings the map layers draw with.
     */
    MapLayerPrefs getPrefs();

    /** The plot with the id, or null. */
    PlotRecord findPlot(String plotId);

    /** The path with the id, or null. */
    PathRecord findPathById(long pathId);

    /** The path kept under the key in the plot, or null. */
    PathRecord findPath(Long plotKey, long pathKey);
}
