/*
 * Checks that the application object built from the manifest wires up its singletons and logging,
 * and how the log level is read from the preferences. The log level is read back after each
 * preference write, so the order of the asserts matters.
 */
package com.welretix.tms.droid.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.base.LogHelper;
import app.util.Logger;

import com.welretix.droid.log.AndroidLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskerAppTest {

    @Test
    public void applicationStartsFromTheManifest() {
        // Robolectric creates the application named in the manifest. The cast fails if the
        // manifest names another class.
        TaskerApp app = (TaskerApp) RuntimeEnvironment.getApplication();
        // The static instance must be the same object Robolectric created, not a second copy.
        assertSame(app, TaskerApp.getInstance());
        assertTrue(Logger.getInstance() instanceof AndroidLogger);
        assertNotNull(app.getServices());
        assertNotNull(app.getIdGenerator());
        assertTrue(app.isProduction());
        assertEquals("TaskerApp", app.getTag());
        // The app itself supplies the header for Android log lines.
        assertTrue(AndroidLogger.getAndroidLogger().getHeaderProvider() instanceof TaskerApp);
    }

    @Test
    public void logLevelComesFromTheSettingWithTheResourceDefault() {
        Context app = RuntimeEnvironment.getApplication();
        // With no preference stored, the level is 2, taken from the resource default.
        assertEquals(2, LogHelper.getLogLevel(app));
        // commit writes at once, so the next read sees the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_log_level", "WARN").commit();
        assertEquals(3, LogHelper.getLogLevel(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_log_level", "verbose").commit();
        // The lower-case "verbose" gives 2 again, the same value as the unset default.
        assertEquals(2, LogHelper.getLogLevel(app));
    }
}
