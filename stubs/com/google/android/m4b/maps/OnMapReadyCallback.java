// Stand-in for the m4b maps renderer's OnMapReadyCallback (the renderer can't be had).
package com.google.android.m4b.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
