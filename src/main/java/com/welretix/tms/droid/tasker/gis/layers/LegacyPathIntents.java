/*
 * Reads and writes a list of paths under the path_points extra, reusing PlotIntents' converters to
 * lists of double[] latitude, longitude pairs, so both extras share one format and differ only in
 * key.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Intent;

import com.google.android.m4b.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Points and paths handed to the map under the older extra, in PlotIntents' form.
 */
public class LegacyPathIntents {

    static final String PATHS = "path_points";

    public static boolean hasPaths(Intent intent) {
        return intent.hasExtra(PATHS);
    }

    public static void putPaths(Intent intent, ArrayList<ArrayList<LatLng>> paths) {
        intent.putExtra(PATHS, PlotIntents.toCoordinates(paths));
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<ArrayList<LatLng>> getPaths(Intent intent) {
        // The cast is unchecked; the extra must hold the list that putPaths stored.
        return PlotIntents.toPaths((List<double[]>) intent.getSerializableExtra(PATHS));
    }
}
