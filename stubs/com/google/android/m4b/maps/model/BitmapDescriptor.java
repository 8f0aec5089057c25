// Stand-in for the m4b maps renderer's BitmapDescriptor (the renderer can't be had): a marker's or
// overlay's image; the stand-in draws nothing, so it holds nothing.
package com.google.android.m4b.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
