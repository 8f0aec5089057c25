/*
 * Activity listener that empties the flow store's cache whenever any activity pauses.
 */
package lib.common.app.data.cache;

import android.app.Activity;

import app.base.BaseActivityListener;
import app.base.LocationPermissionActivity;

import com.welretix.tms.droid.tasker.TaskerApp;

/**
 * Keeps the app's data caches for a screen: they are dropped when the screen goes to the
 * background, so the next screen reads the stored data afresh.
 */
public class CacheManager extends BaseActivityListener {

    private final TaskerApp app;

    public CacheManager(TaskerApp app) {
        this.app = app;
    }

    /**
     * Nothing to do on create or resume; the work happens only on pause.
     */
    @Override
    public void onThemedCreate(LocationPermissionActivity activity) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
        // Runs on every pause of every activity, not just the last one.
        app.getFlowStore().clearCache();
    }
}
