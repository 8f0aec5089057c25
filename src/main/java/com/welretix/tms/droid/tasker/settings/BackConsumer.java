package com.welretix.tms.droid.tasker.settings;

/**
 * Implemented by fragments that may handle back presses before the activity.
 */
public interface BackConsumer {
    /*
    * Returns true if the back event was consumed. Returns false if not, and the activity handles it.
    * */
    boolean consumesBack();
}
