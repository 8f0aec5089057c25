/*
 * One point field is shared by the launch intent, each map tap and the done button; showPoint
 * swaps the single marker for one at that point. Points travel in and out as LegacyPathIntents
 * paths holding one point, so the caller reads the result with getPaths. Without a point the done
 * button does nothing and the map stays open.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.ViewIds;

import java.util.ArrayList;

/**
 * Picks a point: a tap on the map puts the pin there, the done button hands it back to the screen
 * that opened the map, with that screen's dataPath and did. A point given in the launch intent is
 * where the pin starts.
 */
public class PointLayer extends BaseMapLayer implements ActionListener {

    /** Below the other layers, so the picker has the taps first. */
    private float zIndex = -2;
    private LatLng point;
    private Marker marker;

    /**
     * The point, as a path of one point.
     */
    public static void putLocation(LatLng location, Intent intent) {
        ArrayList<LatLng> path = new ArrayList<>();
        path.add(location);
        ArrayList<ArrayList<LatLng>> paths = new ArrayList<>();
        paths.add(path);
        // Written under path_points, the same extra attach reads, so a result can be passed back
        // in as a launch intent.
        LegacyPathIntents.putPaths(intent, paths);
    }

    public static ArrayList<ArrayList<LatLng>> getPaths(Intent intent) {
        return LegacyPathIntents.getPaths(intent);
    }

    @Override
    public void attach(LayerHost host, FrameLayout container) {
        super.attach(host, container);
        if (LegacyPathIntents.hasPaths(host.getLaunchIntent())) {
            // Only the first point of the first path is used; any other points are ignored.
            point = getPaths(host.getLaunchIntent()).get(0).get(0);
        }
    }

    @Override
    public void initButton() {
        layerHost.addControlView(ViewIds.confirm, DrawableRes.ic_done, DrawableRes.ic_done, this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Draws the starting point taken in attach once a map exists to draw it on.
        showPoint();
    }

    @Override
    public boolean onMapClick(LatLng latLng) {
        point = latLng;
        showPoint();
        return true;
    }

    private void showPoint() {
        // Only one pin at a time: the old marker goes before a new one is added.
        if (marker != null) {
            marker.remove();
        }
        // With no starting point and no tap yet, nothing is drawn.
        if (point != null) {
            marker = googleMap.addMarker(new MarkerOptions().position(point).zIndex(zIndex));
        }
    }

    @Override
    public void onItemAction(ActionBarItem item, int id) {
        // A confirm before any point is chosen is ignored.
        if (id == ViewIds.confirm && point != null) {
            Activity map = layerHost.getMapHost();
            Intent result = new Intent();
            putLocation(point, result);
            // dataPath and did are copied unchanged from the map's own intent; an absent extra
            // comes back as null.
            result.putExtra("dataPath", map.getIntent().getStringExtra("dataPath"));
            result.putExtra("did", map.getIntent().getStringExtra("did"));
            map.setResult(Activity.RESULT_OK, result);
            map.finish();
        }
    }

    @Override
    public String getZIndexKey() {
        return "point_layer_zindex";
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
