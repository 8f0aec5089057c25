// Stand-in for the m4b maps renderer's GroundOverlay (the renderer can't be had): only named as the
// argument of overlay-click listeners; nothing adds ground overlays to the map yet.
package com.google.android.m4b.maps.model;

public final class GroundOverlay {
    private GroundOverlay() {
    }
}
