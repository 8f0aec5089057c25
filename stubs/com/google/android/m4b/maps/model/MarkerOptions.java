// Stand-in for the m4b maps renderer's MarkerOptions (the renderer can't be had): keeps the position
// (taps hit a marker there); icon, z-index, anchor, flat and draggable have nothing to draw on.
package com.google.android.m4b.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
