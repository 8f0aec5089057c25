/*
 * Static helpers that reach the application as an AppInfoProvider to build log tags and read the
 * configured log level.
 */
package app.base;

import android.content.Context;
import android.content.res.Resources;

import app.resource.StringResources;
import app.util.Logger;

import com.welretix.droid.settings.ServerSettings;

public class LogHelper
{
    public static String getLogTag(Context context, Class<?> cls)
    {
        // For example, app tag App and class Foo give App.Foo.
        return getApp(context).getTag() + "." + cls.getSimpleName();
    }

    public static AppInfoProvider getApp(Context context)
    {
        // Throws ClassCastException if the application does not implement AppInfoProvider.
        return (AppInfoProvider)context.getApplicationContext();
    }

    public static int getLogLevel(Context context)
    {
        String logLevel = ServerSettings.getInstance().getString(StringResources.pref_log_level_id);
        // A null value, or one not contained in the level-name string, falls back to the resource
        // default before parsing.
        if(logLevel == null || !"TRACE DEBUG INFO WARN ERROR WTF".contains(logLevel))
        {
            Resources resources = context.getResources();
            logLevel = resources.getString(StringResources.pref_log_level_def);
        }

        return Logger.parseLevel(logLevel);
    }
}
