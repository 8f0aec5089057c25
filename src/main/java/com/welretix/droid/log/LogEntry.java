/*
 * Extends LogEvent with a second level value, level2. It adds a helper that renders a millisecond
 * timestamp as the Context's date format, one space, then its time format. The constructor always
 * passes a null throwable to LogEvent.
 */
package com.welretix.droid.log;

import android.content.Context;
import android.text.format.DateFormat;

import app.util.LogEvent;
import app.util.LogTag;

import java.util.Date;

public class LogEntry extends LogEvent {

   protected int level2;


   public LogEntry(int level2, long timestamp, int level, LogTag tag, String message, boolean flag) {
      super(timestamp, level, tag, message, null);
      this.level2 = level2;
   }

   public static String formatTimestamp(Context context, long timestamp) {
      Date date = new Date(timestamp);
      String fmtDate = DateFormat.getDateFormat(context).format(date);
      String fmtTime = DateFormat.getTimeFormat(context).format(date);
      return fmtDate + " " + fmtTime;
   }

   public int getLevel2() {
      return this.level2;
   }
}
