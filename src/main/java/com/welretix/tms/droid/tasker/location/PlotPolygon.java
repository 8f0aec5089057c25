/*
 * Holds one ring's vertex list as given. The list isn't copied, so changes made through the
 * caller's list show here.
 */
package com.welretix.tms.droid.tasker.location;

import com.google.android.m4b.maps.model.LatLng;

import java.util.List;

/**
 * One ring of a plot's outline.
 */
public class PlotPolygon {

    private final List<LatLng> points;

    public PlotPolygon(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
