// Stand-in for the m4b maps renderer's Polyline (the renderer can't be had): made by
// GoogleMap.addPolyline, it stays in the map's list until removed.
package com.google.android.m4b.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        map.remove(this);
    }
}
