/*
 * Stateless helper: tag only resets the marker's tag to null, leaving the owning layer to set
 * itself as the tag later.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace.markers;

import com.google.android.m4b.maps.model.Marker;

/**
 * Tags of the markers layers put on the map: a layer claims a marker whose tag is the layer itself.
 */
public class MarkerTagger {

    /**
     * A new marker belongs to no layer until its layer tags it.
     */
    public static void tag(Marker marker) {
        marker.setTag(null);
    }
}
