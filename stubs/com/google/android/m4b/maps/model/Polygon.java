// Stand-in for the m4b maps renderer's Polygon (the renderer can't be had): made by GoogleMap.addPolygon,
// it stays in the map's list until removed.
package com.google.android.m4b.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> map;

    public Polygon(List<Polygon> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
