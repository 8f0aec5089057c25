/*
 * Shared static threshold. Until setScale runs it is 0, so every non-negative zoom shows names;
 * with scale 15, zoom 14.9 hides them.
 */
package com.welretix.tms.droid.tasker.gis.layers.terrace.label;

/**
 * When the plots' names show: from the zoom at which the plots fill the screen, closer in.
 */
public class LabelScale {

    private static float scale;

    public static void setScale(float zoom) {
        scale = zoom;
    }

    public static boolean isShown(float zoom) {
        return zoom >= scale;
    }
}
