// Stand-in for the m4b maps renderer's Polygon (the renderer can't be had): made by GoogleMap.addPolygon,
// it stays in the map's list until removed.
package com.google.android.m4b.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    final PolygonOptions options;

    public Polygon(List<Polygon> map, PolygonOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
