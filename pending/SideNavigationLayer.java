// Compile-only placeholder for com.welretix.tms.droid.tasker.gis.layers.SideNavigationLayer, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.gis.layers;

public class SideNavigationLayer extends BaseMapLayer {

    @Override
    public String getZIndexKey() {
        return "";
    }

    @Override
    public float getZIndex() {
        return 0;
    }

    @Override
    public void setZIndex(float zIndex) {
    }
}
