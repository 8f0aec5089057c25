/*
 * Buffers the log events of the current run in memory and hands the sending to a LogProcessor,
 * which it creates with a reference back to itself. add, getEntries and clear share one list under
 * this object's lock, so the processor's thread can take a copy while new events keep arriving.
 * start launches that thread, and send only passes a request to it without waiting.
 */
package com.welretix.droid.log;

import android.content.Context;

import app.util.LogEvent;
import app.util.LogHeaderProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged entries of this run and hands them to its processor, which sends them to the
 * log URL.
 */
public class LogWriter {

   protected final LogProcessor processor;
   private final LogHeaderProvider headerProvider;
   /**
    * Only touched inside synchronized methods and never handed out directly, only as copies.
    */
   private final List<LogEntry> entries = new ArrayList<>();

   /**
    * logUrl is the log URL setting at start; the processor reads the setting again at each send.
    */
   public LogWriter(Context context, String logUrl, LogHeaderProvider headerProvider) {
      this.headerProvider = headerProvider;
      this.processor = new LogProcessor(this);
   }

   /**
    * Starts the processor's thread, which waits for send requests.
    */
   public void start() {
      processor.start();
   }

   public synchronized void add(LogEvent event) {
      // Appended in call order, so the list stays oldest first as long as events arrive in time
      // order.
      entries.add(new LogEntry(event.getLevel(), event.getTimestamp(), event.getLevel(), event.getTag(), event.getMessage(), false));
   }

   /**
    * A copy, oldest first.
    */
   public synchronized List<LogEntry> getEntries() {
      // The copy lets the caller iterate or send without holding the lock, so add and clear are
      // not blocked meanwhile.
      return new ArrayList<>(entries);
   }

   public synchronized void clear() {
      entries.clear();
   }

   /**
    * Returns at once; the processor sends and then tells the logger's listeners.
    */
   public void send() {
      processor.requestSend();
   }

   /** The sent entries carry no device id: the log URL's headers name the user. */
   public void setDeviceId(String deviceId) {
   }

   public LogHeaderProvider getHeaderProvider() {
      return headerProvider;
   }
}
