// Compile-only placeholder for com.welretix.tms.droid.tasker.gis.layers.PathLayer, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.gis.layers;

/**
 * Shows the given paths (path_id) on the map.
 */
public class PathLayer extends BaseMapLayer {

    private float zIndex = 0;

    @Override
    public String getZIndexKey() {
        return "path_layer_zindex";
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
