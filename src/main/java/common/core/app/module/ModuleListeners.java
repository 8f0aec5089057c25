/*
 * Hooks the application's app module into the activity lifecycle through a BaseActivityListener;
 * only resume does work, while create and pause are left empty.
 */
package common.core.app.module;

import android.app.Activity;

import app.base.BaseActivityListener;
import app.base.LocationPermissionActivity;

import com.welretix.tms.droid.tasker.TaskerApp;

/**
 * Screen listeners that keep the application's modules in step with the screen.
 */
public class ModuleListeners {

    /**
     * Tells the app module (the sync module) when the screen comes to the front, so the counts it
     * caches are committed for the screen to read. As a tab host does, it asks for the counts
     * first: onSelected commits the counts that getState built.
     */
    public static class ApplicationModule extends BaseActivityListener {

        /**
         * The application whose app module is refreshed, fixed at construction.
         */
        private final TaskerApp app;

        public ApplicationModule(TaskerApp app) {
            this.app = app;
        }

        @Override
        public void onThemedCreate(LocationPermissionActivity activity) {
        }

        @Override
        public void onActivityResume(Activity activity) {
            // Runs on every resume, so the counts are rebuilt each time the screen returns, not
            // only the first time it shows.
            app.getAppModule().getState();
            app.getAppModule().onSelected();
        }

        @Override
        public void onActivityPause(Activity activity) {
        }
    }
}
