// Compile-only placeholder for com.welretix.tms.droid.tasker.gis.layers.LocationLayer, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.gis.layers;

import com.welretix.tms.droid.tasker.gis.layers.tasks.plan.markers.TaskMarkerProvider;

public class LocationLayer extends BaseMapLayer {

    public void setTaskMarkerProvider(TaskMarkerProvider provider) {
    }

    @Override
    public String getZIndexKey() {
        return "location_layer_zindex";
    }

    @Override
    public float getZIndex() {
        return 0;
    }

    @Override
    public void setZIndex(float zIndex) {
    }
}
