// Stand-in for the m4b maps renderer's CameraUpdate: a change of camera, worked out against the current
// camera and the map view's size when the map applies it.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
