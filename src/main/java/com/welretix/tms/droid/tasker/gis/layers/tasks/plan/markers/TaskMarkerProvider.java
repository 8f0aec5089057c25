/*
 * Callback contract with no state of its own: the location layer queries it for each event and
 * each tap, and the implementing task layer decides done state, styling and tap handling.
 */
package com.welretix.tms.droid.tasker.gis.layers.tasks.plan.markers;

import android.graphics.Bitmap;

import gps.core.track.fix.LayerEvent;

/**
 * What the location layer asks of a task layer for the markers of the task's path stops: the mark
 * and colour of a done stop, which stops are done, and what a tap on one does.
 */
public interface TaskMarkerProvider {

    Bitmap getCheckMarkBitmap();

    int getCircleDoneColor();

    /**
     * @return true when the tap was handled
     */
    boolean onMarkerTap(Object data);

    Object toKey(LayerEvent data);

    /**
     * @return true when the stop the event marks is done
     */
    boolean matches(LayerEvent data);
}
