/*
 * Static helpers with no state; attachMap does nothing.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of the plots drawn on the map.
 */
public class TerraceGeometry {

    /** The geometry needs no map: flatten works on the points alone. */
    public static void attachMap(GoogleMap googleMap) {
    }

    /** Every point of every path, in order. */
    public static List<LatLng> flatten(ArrayList<ArrayList<LatLng>> paths) {
        // Builds a new list on each call: [[a, b], [c]] gives [a, b, c], an empty outer list gives
        // an empty list, and a null path throws from addAll.
        List<LatLng> points = new ArrayList<>();
        for (ArrayList<LatLng> path : paths) {
            points.addAll(path);
        }
        return points;
    }
}
