/*
 * Log tags for sync messages and sync errors, each a number and a name.
 */
package com.welretix.tms.droid.tasker.alerts;

import app.util.LogTag;

public class LogTags {

    public static final LogTag SYNC = new LogTag(3701, "Sync");

    public static final LogTag ERROR = new LogTag(3702, "SyncError");
}
