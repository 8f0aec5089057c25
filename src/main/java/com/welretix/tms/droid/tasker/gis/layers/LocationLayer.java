/*
 * Each stop becomes a LayerEvent built from a Location carrying the stop's index, so the provider
 * can test whether a task has done it and turn a tap into its key. Markers are rebuilt whenever
 * the map becomes ready or the provider changes, and the map from marker to stop is what
 * onMarkerClick looks up.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.welretix.tms.droid.tasker.gis.layers.tasks.plan.markers.TaskMarkerProvider;
import com.welretix.tms.droid.tasker.gis.properties.PathRecord;

import gps.core.track.fix.LayerEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stops of the paths the map was opened for, as dots. With a task's marker provider, a stop the
 * task has done shows the provider's check mark in its done colour, and a tap on a stop goes to the
 * provider.
 */
public class LocationLayer extends BaseMapLayer {

    private float zIndex = 0.7f;
    /**
     * Null until setTaskMarkerProvider; while null every stop is drawn white and taps are not
     * claimed.
     */
    private TaskMarkerProvider provider;
    /**
     * Markers now on the map with the stop each stands for; drawStops empties it before redrawing
     * so no stale marker stays.
     */
    private final Map<Marker, LayerEvent> stops = new HashMap<>();

    public void setTaskMarkerProvider(TaskMarkerProvider provider) {
        this.provider = provider;
        // Before onMapReady there is no map to draw on; onMapReady then draws the stops with this
        // provider.
        if (googleMap != null) {
            drawStops();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        drawStops();
    }

    private void drawStops() {
        // Removes the old markers first, so drawing again after a new provider replaces the dots
        // instead of stacking them.
        for (Marker marker : stops.keySet()) {
            marker.remove();
        }
        stops.clear();
        for (PathRecord path : PathLayer.paths(layerHost)) {
            List<LatLng> points = path.getPoints();
            for (int i = 0; i < points.size(); i++) {
                LatLng point = points.get(i);
                Location location = new Location("path");
                location.setLatitude(point.latitude);
                location.setLongitude(point.longitude);
                // The stop's place on its path is the id its reports carry (LayerEvent.getStatusKey).
                Bundle extras = new Bundle();
                // The index restarts at 0 for each path, so stops on two different paths can carry
                // the same id.
                extras.putLong("path_stop_id", i);
                location.setExtras(extras);
                LayerEvent stop = new LayerEvent(location);
                // The short-circuit keeps provider.matches from running when there is no provider.
                boolean done = provider != null && provider.matches(stop);
                // Anchor 0.5, 0.5 centres the dot on the stop.
                Marker marker = googleMap.addMarker(new MarkerOptions().position(point).zIndex(zIndex).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon(done))));
                stops.put(marker, stop);
            }
        }
    }

    private Bitmap icon(boolean done) {
        // The dot is 20 density-independent pixels across; at density 2.0 that is a 40 by 40
        // bitmap.
        int size = (int) (20 * layerHost.getAppResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // provider is read only when done, and drawStops sets done only when a provider is
        // present.
        paint.setColor(done ? provider.getCircleDoneColor() : Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (done) {
            Bitmap mark = provider.getCheckMarkBitmap();
            // The check mark is scaled to half the dot and offset by a quarter, so on a 40 px dot
            // it is 20 px square drawn at 10, 10, centred.
            canvas.drawBitmap(Bitmap.createScaledBitmap(mark, size / 2, size / 2, true), size / 4f, size / 4f, null);
        }
        return bitmap;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LayerEvent stop = stops.get(marker);
        if (stop != null && provider != null) {
            return provider.onMarkerTap(provider.toKey(stop));
        }
        // Markers not in stops, or any tap without a provider, return false so the tap is not
        // claimed.
        return false;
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
