/*
 * Gives the colour ramp for an image index name: only exactly "ndvi" has one, and every other name
 * gets null.
 */
package com.welretix.tms.droid.tasker.gis.style;

/**
 * How the map's image layers are drawn.
 */
public class MapLayerPrefs {

    /**
     * The palette of an index by its name, null for one without.
     */
    public Palette getPalette(String name) {
        return "ndvi".equals(name) ? Palette.NDVI : null;
    }
}
