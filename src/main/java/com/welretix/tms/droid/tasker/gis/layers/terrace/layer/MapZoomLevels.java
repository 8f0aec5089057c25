package com.welretix.tms.droid.tasker.gis.layers.terrace.layer;

/**
 * Zoom levels of the plots drawn on the map.
 */
public class MapZoomLevels {

    /** Zoom for bounds that are a single point. */
    public static final float SINGLE_POINT = 17;
}
