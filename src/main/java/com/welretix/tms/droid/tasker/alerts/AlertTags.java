/*
 * Log tags for crash logs and keyboard logs, each a number and a name.
 */
package com.welretix.tms.droid.tasker.alerts;

import app.util.LogTag;

public class AlertTags {

    public static final LogTag CRASH_LOG = new LogTag(3703, "CrashLog");

    public static final LogTag KEYBOARD_LOG = new LogTag(3704, "KeyboardLog");
}
