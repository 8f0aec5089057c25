/*
 * Static helpers that read the version name from the package manager, the device id and OS version
 * from system settings and Build, and the login URL from a server settings object.
 */
package app.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.resource.AppManager;

import app.resource.StringResources;

import com.welretix.droid.settings.ServerSettings;

/**
 * Facts about the installed app and the device, for the log and the about screens.
 */
public class AppInfo
{
    /**
     * The manifest's versionName, or null when the package cannot be read.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            // Flags 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /**
     * The device's ANDROID_ID (the about screens show it).
     */
    public static String getAndroidId()
    {
        // Reads the context stored by AppManager.init, so init must have run first.
        return Settings.Secure.getString(AppManager.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * E.g. "13".
     */
    public static String getAndroidVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * E.g. "Device: Google Pixel 4, Android 13 (API 33)".
     */
    public static String getDeviceInfo()
    {
        // Builds the text from Build fields; the version comes from RELEASE and the API level from
        // SDK_INT.
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The URL login posts to: the environment's login URL setting (see BaseApplication.getEnvironment).
     */
    public static String getLoginUrl(Context context, ServerSettings environment)
    {
        // Looks the URL up in the environment under the key StringResources.pref_url_login_id.
        return environment.getUrl(StringResources.pref_url_login_id);
    }
}
