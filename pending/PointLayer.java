// Compile-only placeholder for com.welretix.tms.droid.tasker.gis.layers.PointLayer, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Lets the user place one point and hands it back in the map's result.
 */
public class PointLayer extends BaseMapLayer {

    private float zIndex = 0;

    @Override
    public String getZIndexKey() {
        return "point_layer_zindex";
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public static ArrayList<ArrayList<LatLng>> getPaths(Intent intent) {
        return null;
    }

    public static void putLocation(LatLng location, Intent intent) {
    }
}
