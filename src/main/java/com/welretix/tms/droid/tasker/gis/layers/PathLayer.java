/*
 * This layer and LocationLayer both read their paths through paths, so lines and stop dots come
 * from the same launch-intent ids looked up in the app's map layers repository. Each path becomes
 * one open line of width 6, drawn once when the map is ready.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.properties.PathRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths the map was opened for (the path_id extra), as lines through their stops.
 */
public class PathLayer extends BaseMapLayer {

    private float zIndex = 0.6f;

    /**
     * The stored paths of the launch intent's path ids; ids with no path are left out.
     */
    static List<PathRecord> paths(LayerHost host) {
        List<PathRecord> paths = new ArrayList<>();
        // A missing extra gives null, which the loop condition treats as no ids.
        long[] ids = host.getLaunchIntent().getLongArrayExtra("path_id");
        MapLayersRepository repository = TaskerApp.getInstance().getMapLayersRepository();
        for (int i = 0; ids != null && i < ids.length; i++) {
            PathRecord path = repository.findPathById(ids[i]);
            // Paths without points are dropped as well, so callers never get an empty point list.
            if (path != null && !path.getPoints().isEmpty()) {
                paths.add(path);
            }
        }
        return paths;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        for (PathRecord path : paths(layerHost)) {
            // The line is not closed: unlike the field outline, the last stop is not joined back
            // to the first.
            googleMap.addPolyline(new PolylineOptions().add(path.getPoints().toArray(new LatLng[0])).width(6).color(0xFF6A1B9A).zIndex(zIndex));
        }
    }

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
