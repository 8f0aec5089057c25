/*
 * Converts between lists of LatLng paths and a serializable list of flat double arrays and stores
 * them under the plot_paths extra; LegacyPathIntents uses the same two converters under another
 * key.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Plot polygons handed to the map in its launch intent: a list of paths, each a double[] of
 * latitude, longitude pairs.
 */
public class PlotIntents {

    static final String PATHS = "plot_paths";

    public static boolean hasPaths(Intent intent) {
        return intent.hasExtra(PATHS);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<ArrayList<LatLng>> getPaths(Intent intent) {
        return toPaths((List<double[]>) intent.getSerializableExtra(PATHS));
    }

    public static void putPaths(Intent intent, ArrayList<ArrayList<LatLng>> paths) {
        intent.putExtra(PATHS, toCoordinates(paths));
    }

    /**
     * Paths keep their order in the list and points keep their order within each path.
     */
    static ArrayList<double[]> toCoordinates(ArrayList<ArrayList<LatLng>> paths) {
        ArrayList<double[]> coordinates = new ArrayList<>();
        for (ArrayList<LatLng> path : paths) {
            // Two slots per point, latitude at 2i and longitude at 2i+1, so a path of 3 points
            // becomes a double[6].
            double[] pairs = new double[path.size() * 2];
            for (int i = 0; i < path.size(); i++) {
                pairs[2 * i] = path.get(i).latitude;
                pairs[2 * i + 1] = path.get(i).longitude;
            }
            coordinates.add(pairs);
        }
        return coordinates;
    }

    static ArrayList<ArrayList<LatLng>> toPaths(List<double[]> coordinates) {
        ArrayList<ArrayList<LatLng>> paths = new ArrayList<>();
        // An empty array gives an empty path rather than being dropped, so every path keeps its
        // position.
        for (double[] path : coordinates) {
            ArrayList<LatLng> points = new ArrayList<>();
            // i + 1 < length stops before a trailing odd value: a double[5] yields two points and
            // ignores the fifth number.
            for (int i = 0; i + 1 < path.length; i += 2) {
                points.add(new LatLng(path[i], path[i + 1]));
            }
            paths.add(points);
        }
        return paths;
    }
}
