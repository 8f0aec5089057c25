package com.welretix.tms.droid.tasker.gis.layers;

/**
 * The user's fields on the map.
 */
public class FieldLayer extends BaseMapLayer {

    private float zIndex = 0;

    @Override
    public String getZIndexKey() {
        return "field_layer_zindex";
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
