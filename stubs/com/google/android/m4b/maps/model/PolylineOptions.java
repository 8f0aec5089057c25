// Stand-in for the m4b maps renderer's PolylineOptions (the renderer can't be had).
package com.google.android.m4b.maps.model;

import java.util.ArrayList;
import java.util.Arrays;

public final class PolylineOptions {
    final ArrayList<LatLng> points = new ArrayList<>();
    float width = 10;
    float zIndex;
    int color = 0xff000000;

    public PolylineOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
