// Stand-in for the m4b maps renderer's PolylineOptions (the renderer can't be had): keeps the points;
// width, colour and z-index have nothing to draw on.
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.Arrays;

public final class PolylineOptions {
    final ArrayList<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
