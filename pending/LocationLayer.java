// Compile-only placeholder for com.welretix.tms.droid.tasker.gis.layers.LocationLayer, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.gis.layers;

import com.welretix.tms.droid.tasker.gis.layers.tasks.plan.markers.TaskMarkerProvider;

/**
 * Draws the stops or task markers of the shown paths.
 */
public class LocationLayer extends BaseMapLayer {

    private float zIndex = 0;

    public void setTaskMarkerProvider(TaskMarkerProvider provider) {
    }

    @Override
    public String getZIndexKey() {
        return "location_layer_zindex";
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    @Override
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
