/*
 * Handles the sensors-and-traps switch. Each toggle shows or hides traps on the host's
 * TerraceLayer, found by class name, if one exists. It then saves the state under the key that
 * SideNavigationLayer reads when it restores the switch.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class SensorsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final LayerHost layerHost;
    final SharedPreferences preferences;

    SensorsSwitchListener(SideNavigationLayer sideNavigationLayer, LayerHost layerHost, SharedPreferences preferences) {
        this.layerHost = layerHost;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        TerraceLayer terraceLayer = (TerraceLayer) layerHost.findLayer(TerraceLayer.class.getName());

        if (terraceLayer != null) {
            if (isChecked) {
                terraceLayer.showTraps();
            } else {
                terraceLayer.hideTraps();
            }
        }

        // The state is saved even when no TerraceLayer is found, so the switch comes back the same
        // way on the next attach.
        preferences.edit().putBoolean("sensorsTrapsSwitch", isChecked).apply();
    }
}
