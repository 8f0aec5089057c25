/*
 * Gives singleton access to the app's settings, with keys resolved from string resources through
 * the application context. init must run before any other call, since both context and prefs stay
 * null until then. String writes work with SettingsManager: while its editor is open, putString
 * records the value in the batch, and getString reads the batch first, so values written in the
 * batch are seen before they are applied. Boolean reads and writes always go straight to prefs.
 */
package com.welretix.droid.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.resource.StringResources;
import app.util.Logger;

/**
 * The app's settings, in the default shared preferences that the settings screens edit. Each key is
 * the value of a string resource, passed by its id. Writes made between SettingsManager.start and
 * stop are committed together.
 */
public class ServerSettings {

    private static final ServerSettings instance = new ServerSettings();

    private Context context;
    /**
     * Package-private so SettingsManager can open its editor on the same preferences.
     */
    SharedPreferences prefs;

    public static ServerSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context lives as long as the process, so the singleton never holds on to
        // an activity.
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    private String key(int keyRes) {
        return context.getString(keyRes);
    }

    /**
     * null when nothing is stored.
     */
    public String getString(int keyRes) {
        SettingsManager batch = SettingsManager.getInstance();
        // Locks the same object that start and stop synchronize on, so a batch cannot be applied
        // and cleared in the middle of this check.
        synchronized (batch) {
            if (batch.pending.containsKey(key(keyRes))) {
                return batch.pending.get(key(keyRes));
            }
        }
        return prefs.getString(key(keyRes), null);
    }

    public boolean getBoolean(int keyRes) {
        return prefs.getBoolean(key(keyRes), false);
    }

    public void putString(int keyRes, String value) {
        SettingsManager batch = SettingsManager.getInstance();
        synchronized (batch) {
            // editor is non-null only between SettingsManager.start and stop.
            if (batch.editor != null) {
                batch.editor.putString(key(keyRes), value);
                batch.pending.put(key(keyRes), value);
            } else {
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                prefs.edit().putString(key(keyRes), value).apply();
            }
        }
    }

    public void putBoolean(int keyRes, boolean value) {
        prefs.edit().putBoolean(key(keyRes), value).apply();
    }

    /**
     * A level name (TRACE, DEBUG, INFO, WARN, ERROR, WTF) as Logger's level number.
     */
    public int toLogLevel(String levelName) {
        return Logger.parseLevel(levelName);
    }

    /**
     * The stored base URL (login stores the server's), else the default one, on this machine.
     */
    public String getBaseUrl() {
        String url = getString(StringResources.pref_url_base_id);
        return url != null ? url : context.getString(StringResources.pref_url_base_default);
    }

    /**
     * The URL stored under the key; a relative one is taken from the base URL.
     */
    public String getUrl(int keyRes) {
        String url = getString(keyRes);
        // A value holding "://" is taken as absolute and returned unchanged, as is a missing one.
        if (url == null || url.contains("://")) {
            return url;
        }
        String base = getBaseUrl();
        // Trailing slashes of the base and leading slashes of the value are trimmed, so exactly
        // one slash joins them: base "x//" and value "/y" give "x/y".
        return base == null ? url : base.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
    }
}
