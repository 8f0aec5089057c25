// Stand-in for the m4b maps renderer's GroundOverlayOptions (the renderer can't be had): keeps the
// bounds the image covers; image and z-index have nothing to draw on.
package com.google.android.m4b.maps.model;

public final class GroundOverlayOptions {
    LatLngBounds bounds;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        return this;
    }
}
