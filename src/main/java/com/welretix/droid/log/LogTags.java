/*
 * Declares two shared LogTag constants, each pairing a numeric id with a method-style name.
 */
package com.welretix.droid.log;

import app.util.LogTag;

public class LogTags {

   public static final LogTag RUN_LOG = new LogTag(1200, "LogProcessor.run");
   public static final LogTag SEND_LOG_DATA = new LogTag(1201, "LogProcessor.sendLogData");

}
