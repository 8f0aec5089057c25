/*
 * Reads the session's last update time. When it is set and less than a day old, it runs onSkipped
 * and returns true; otherwise it returns false and leaves the rest to the caller.
 */
package com.welretix.tms.droid.tasker.setup;

import android.app.Activity;
import android.text.format.DateUtils;

import com.welretix.tms.droid.tasker.TaskerApp;

/**
 * Decides whether the login screen waits for the sync that login started.
 */
public class SyncGate {

    /**
     * When the device holds the user's data from a sync less than 24 hours old, the wait is
     * skipped (onSkipped runs) and true tells the caller the report was handled; otherwise the
     * caller shows the sync report itself. startServices is what login runs to sync.
     */
    public static boolean check(Activity activity, Runnable startServices, Runnable onSkipped) {
        long lastUpdate = ((TaskerApp) activity.getApplication()).getSession().getLastUpdate();
        // A value of 0 means no recorded download, so the wait is never skipped then. A sync 23
        // hours ago skips the wait; one 25 hours ago does not.
        if (lastUpdate > 0 && System.currentTimeMillis() - lastUpdate < DateUtils.DAY_IN_MILLIS) {
            onSkipped.run();
            return true;
        }
        return false;
    }
}
