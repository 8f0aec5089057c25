// Stand-in for the m4b maps renderer's Circle (the renderer can't be had): only named as the argument of
// circle-click listeners; the app adds no circles to the map.
package com.google.android.m4b.maps.model;

public final class Circle {
    private Circle() {
    }
}
