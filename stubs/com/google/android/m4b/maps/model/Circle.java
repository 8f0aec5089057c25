// Stand-in for the m4b maps renderer's Circle (the renderer can't be had): only named as the argument of
// circle-click listeners; nothing adds circles to the map yet.
package com.google.android.m4b.maps.model;

public final class Circle {
    private Circle() {
    }
}
