/*
 * Log tags with numeric codes for base activity, themed activity and application events.
 */
package app.base;

import app.util.LogTag;

public class LogTags
{
    // Log Codes 23xx in this file

    public static final LogTag baseCreate = new LogTag(2300, "BaseActivity.onCreate");
    public static final LogTag basePause = new LogTag(2301, "BaseActivity.onPause");
    public static final LogTag baseResume = new LogTag(2302, "BaseActivity.onResume");
    public static final LogTag baseNewIntent = new LogTag(2303, "BaseActivity.onNewIntent");
    /**
     * Used both for a denied location permission and for cancelled location settings.
     */
    public static final LogTag cancelLocation = new LogTag(2305, "BaseActivity.CANCEL_LOCATION");

    public static final LogTag themedCreate = new LogTag(2320, "ThemedActivity.onCreate");

    public static final LogTag appLowMemory = new LogTag(2330, "AgroApp.onLowMemory");
}
