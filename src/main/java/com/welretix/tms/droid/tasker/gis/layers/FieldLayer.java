/*
 * When the map becomes ready, draws one closed line per segment of the host's current plot, and
 * nothing when that plot is not a MapObjectGroup. The z-index, kept under its own key, is read
 * only while the lines are drawn, so a later setZIndex moves no line already on the map.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.graphics.Color;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.welretix.tms.droid.tasker.location.PlotPolygon;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;

import java.util.List;

/**
 * The field the map was opened for (the plot_id extra): its outline, white and wide over the
 * plots.
 */
public class FieldLayer extends BaseMapLayer {

    private float zIndex = 0.5f;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        if (layerHost.getCurrentPlot() instanceof MapObjectGroup) {
            for (PlotPolygon segment : ((MapObjectGroup) layerHost.getCurrentPlot()).segments) {
                List<LatLng> points = segment.getPoints();
                // Segments with no points are skipped, since points.get(0) below needs at least
                // one point.
                if (points != null && !points.isEmpty()) {
                    // Adding the first point again closes the ring: points A, B, C become the line
                    // A, B, C, A.
                    googleMap.addPolyline(new PolylineOptions().add(points.toArray(new LatLng[points.size()])).add(points.get(0))
                            .width(8).color(Color.WHITE).zIndex(zIndex));
                }
            }
        }
    }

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
