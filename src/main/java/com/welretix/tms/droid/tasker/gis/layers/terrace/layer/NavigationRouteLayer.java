/*
 * Holds a destination and the last reported position, and draws at most one straight polyline
 * between them. update only stores the position, so show must run afterwards for the line to
 * follow the user.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace.layer;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Polyline;
import com.google.android.m4b.maps.model.PolylineOptions;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.styles.RouteStyle;

/**
 * The route from the user's last position straight to the destination chosen on the map.
 */
public class NavigationRouteLayer {

    private final LayerHost host;
    private final float zIndex;
    private final RouteStyle style;
    private LatLng position;
    private LatLng destination;
    private Polyline route;

    public NavigationRouteLayer(LayerHost host, float zIndex, RouteStyle style) {
        this.host = host;
        this.zIndex = zIndex;
        this.style = style;
    }

    /**
     * Routes to the destination; with draw the route shows at once, else on the next update.
     */
    public void start(LatLng destination, boolean draw) {
        // Replaces any earlier destination; without draw, the old polyline stays until show or
        // hide.
        this.destination = destination;
        if (draw) {
            show();
        }
    }

    public void update(LatLng position) {
        this.position = position;
    }

    /**
     * Draws the route, when there is a destination and a position.
     */
    public void show() {
        // Removing first keeps a single polyline; if either end is missing, the route simply
        // disappears.
        removeRoute();
        if (destination != null && position != null) {
            // Width, colour and z index come from the style and the layer values given at
            // construction.
            route = host.getMap().addPolyline(new PolylineOptions().add(position, destination)
                    .width(style.width).color(style.color).zIndex(zIndex));
        }
    }

    public void hide() {
        removeRoute();
    }

    /**
     * Drops the destination and its route.
     */
    public void clear() {
        // The position is kept, so a later start with draw can show the route at once.
        destination = null;
        removeRoute();
    }

    public void release() {
        clear();
    }

    private void removeRoute() {
        if (route != null) {
            route.remove();
            route = null;
        }
    }
}
