// Stand-in for the m4b maps renderer's GroundOverlay (the renderer can't be had): an image laid over the
// map between two corners, made by GoogleMap.addGroundOverlay; it stays in the map's list until removed.
package com.google.android.m4b.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> map;
    private final GroundOverlayOptions options;

    public GroundOverlay(List<GroundOverlay> map, GroundOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLngBounds getBounds() {
        return options.bounds;
    }

    public void remove() {
        map.remove(this);
    }
}
