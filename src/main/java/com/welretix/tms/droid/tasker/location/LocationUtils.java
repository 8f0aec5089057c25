/*
 * Converts between map LatLng lists and LocationPoint lists and derives bounds and area from them.
 * Area goes through AreaCalculator. boundingCircle converts back to LatLng so it can reuse
 * boundsOf.
 */
package com.welretix.tms.droid.tasker.location;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

import internal.base.tools.location.AreaCalculator;

import java.util.ArrayList;
import java.util.List;

public class LocationUtils {

    /** The points as LocationPoints (for AreaCalculator). */
    public static List<LocationPoint> toPoints(List<LatLng> points) {
        List<LocationPoint> result = new ArrayList<LocationPoint>();
        for (LatLng point : points) {
            result.add(new LocationPoint(point.latitude, point.longitude));
        }
        return result;
    }

    /** The box around the points; throws IllegalStateException when there are none. */
    public static LatLngBounds boundsOf(List<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    /** The area of the ring in square metres; 0 for fewer than three points. */
    public static double polygonArea(List<LatLng> ring) {
        Double area = new AreaCalculator(toPoints(ring)).area();
        // A null from AreaCalculator becomes 0, so callers always get a number.
        return area == null ? 0 : area;
    }

    /** The circle around the points' box, given as that box (its centre is the circle's). */
    public static LatLngBounds boundingCircle(List<LocationPoint> points) {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (LocationPoint point : points) {
            latLngs.add(new LatLng(point.latitude, point.longitude));
        }
        // Returns the plain box: points (1,1) and (3,5) give southwest (1,1), northeast (3,5) and
        // centre (2,3). With no points it throws, as boundsOf does.
        return boundsOf(latLngs);
    }
}
