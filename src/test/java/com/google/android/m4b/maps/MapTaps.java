/*
 * Static helpers that drive and inspect a GoogleMap through its non-private members. A tap or long
 * press projects a LatLng to a screen point, stores it in touch and fires click. The getters hand
 * back the map's own overlay lists.
 */
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.GroundOverlay;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.Polygon;
import com.google.android.m4b.maps.model.Polyline;

import java.util.List;

/**
 * Taps on the map stand-in at a place, and what it holds.
 */
public class MapTaps {

    public static void tap(GoogleMap map, LatLng at) {
        // The projected point is stored before click() fires; the flag passed is false here and
        // true in longPress.
        map.touch = map.getProjection().toScreenLocation(at);
        map.click(false);
    }

    public static void longPress(GoogleMap map, LatLng at) {
        map.touch = map.getProjection().toScreenLocation(at);
        map.click(true);
    }

    public static List<Marker> markers(GoogleMap map) {
        // Returns the map's list itself rather than a copy, so the map sees any changes made
        // through it.
        return map.markers;
    }

    public static List<Polygon> polygons(GoogleMap map) {
        return map.polygons;
    }

    public static List<Polyline> polylines(GoogleMap map) {
        return map.polylines;
    }

    public static List<GroundOverlay> groundOverlays(GoogleMap map) {
        return map.groundOverlays;
    }
}
