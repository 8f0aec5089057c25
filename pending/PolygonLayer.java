// Compile-only placeholder for com.welretix.tms.droid.tasker.gis.layers.PolygonLayer, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Lets the user draw polygons and hands them back in the map's result.
 */
public class PolygonLayer extends BaseMapLayer {

    private float zIndex = 0;

    @Override
    public String getZIndexKey() {
        return "polygon_layer_zindex";
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public static ArrayList<ArrayList<LatLng>> getPolygons(Intent intent) {
        return null;
    }

    public static boolean hasPolygons(Intent intent) {
        return false;
    }

    public static void putPolygons(ArrayList<ArrayList<LatLng>> polygons, Intent intent) {
    }
}
