/*
 * Flattens nested rings of map coordinates into one list of the app's location points.
 */
package com.welretix.tms.droid.tasker.gis.layers.geometry;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.location.LocationPoint;

import java.util.ArrayList;

/**
 * Conversions of the polygons the map's pickers hand back.
 */
public class PolygonUtils {

    /**
     * Every vertex of every ring, in order.
     */
    public static ArrayList<LocationPoint> toLocationPoints(ArrayList<ArrayList<LatLng>> polygons) {
        ArrayList<LocationPoint> points = new ArrayList<>();
        for (ArrayList<LatLng> ring : polygons) {
            // Ring boundaries are lost: rings of 4 and 3 vertices give 7 points, the first ring's
            // four first. An empty outer list gives an empty list.
            for (LatLng point : ring) {
                points.add(new LocationPoint(point.latitude, point.longitude));
            }
        }
        return points;
    }
}
