package com.welretix.tms.droid.tasker.gis.properties;

import com.welretix.tms.droid.tasker.gis.model.Grower;

/**
 * The map data kept on the device.
 */
public interface MapLayersRepository {

    /**
     * null when sync brought no growers.
     */
    Grower[] getGrowers();

    /**
     * True once after the stored data was dropped for a new format, so it must be synced again.
     */
    boolean needsMigration() throws Exception;
}
