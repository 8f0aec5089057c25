/*
 * Holds the single open batch shared with ServerSettings: a non-null editor marks the batch as
 * open, and pending mirrors its string values so reads can see them. Both are touched only under
 * this singleton's lock.
 */
package com.welretix.droid.settings;

import android.content.Context;

/**
 * One batch of settings edits: ServerSettings.putString calls between start and stop are written
 * together at stop; until then ServerSettings.getString reads them from the batch.
 */
public class SettingsManager {

    private static final SettingsManager instance = new SettingsManager();

    android.content.SharedPreferences.Editor editor;
    final java.util.Map<String, String> pending = new java.util.HashMap<>();

    public static SettingsManager getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        if (editor == null) {
            // Needs ServerSettings.init first. A second start before stop keeps the existing
            // editor, so both callers share one batch, and the first stop ends it.
            editor = ServerSettings.getInstance().prefs.edit();
        }
    }

    public synchronized void stop() {
        if (editor != null) {
            editor.apply();
            editor = null;
            // Cleared after apply, so reads fall back to prefs, which apply has already updated in
            // memory.
            pending.clear();
        }
    }
}
