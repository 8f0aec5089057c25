/*
 * A legend entry extended with the image's file path, type key and date, printed by toString as
 * "typeKey date path".
 */
package com.welretix.tms.droid.tasker.gis.layers;

import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;

/**
 * A downloaded map image: the file, its type and date, and the bounds it covers.
 */
public class ImageFile extends LegendItem {

    public String path;
    public String typeKey;
    public long date;

    @Override
    public String toString() {
        return typeKey + " " + date + " " + path;
    }
}
