/*
 * Runs a daemon thread that sleeps until requestSend sets a flag, then clears the flag and posts
 * the log. Several requests that arrive during one send lead to just one more send. The only state
 * shared with other threads is that flag, guarded by the object's monitor, and dayStart, which
 * both the send and LogAdapter read.
 */
package com.welretix.droid.log;

import android.util.Log;

import app.resource.StringResources;

import com.welretix.droid.settings.ServerSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The log's background thread: on each send request it posts the entries logged since the day
 * start to the log URL setting as it is then (a relative one is taken from the base URL that login
 * sets), in Logger.writeEvents' format, and tells the logger's listeners what was
 * sent (null when nothing could be sent).
 */
public class LogProcessor extends Thread {

   private final LogWriter writer;
   /**
    * Entries older than this timestamp are left out of each send. It is 0 until setDayStart is
    * called, so every entry is sent until then.
    */
   private long dayStart;
   /**
    * Guarded by this object's monitor; requestSend sets it and run clears it before sending.
    */
   private boolean sendRequested;

   public LogProcessor(LogWriter writer) {
      super("LogProcessor");
      // A daemon thread, so this thread alone doesn't keep the JVM running.
      setDaemon(true);
      this.writer = writer;
   }

   public void setDayStart(long dayStart) {
      this.dayStart = dayStart;
   }

   public long getDayStart() {
      return dayStart;
   }

   public synchronized void requestSend() {
      sendRequested = true;
      notifyAll();
   }

   @Override
   public void run() {
      while (true) {
         try {
            synchronized (this) {
               // The loop guards against spurious wakeups, and it skips the wait when a request
               // came in during the last send.
               while (!sendRequested) {
                  wait();
               }
               // Cleared before the send and outside the lock, so requestSend never waits for a
               // send to finish, and a request made during a send causes another send.
               sendRequested = false;
            }
            sendLogData();
         } catch (InterruptedException e) {
            // Interrupting the thread while it waits ends the thread.
            return;
         } catch (Exception e) {
            // Any other failure is logged, and the loop goes back to waiting for the next request.
            Log.e(LogTags.RUN_LOG.getName(), String.valueOf(e.getMessage()), e);
         }
      }
   }

   /**
    * An empty list is reported as sent without a request. A failed connection counts as no
    * network; any other failure, or an answer other than 2xx, as a send error.
    */
   protected void sendLogData() {
      List<LogEntry> sent = new ArrayList<>();
      for (LogEntry entry : writer.getEntries()) {
         if (entry.getTimestamp() >= dayStart) {
            sent.add(entry);
         }
      }
      boolean noNetwork = false;
      if (!sent.isEmpty()) {
         try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.getInstance().getUrl(StringResources.pref_log_url_id)).openConnection();
            try {
               connection.setDoOutput(true);
               connection.setRequestMethod("POST");
               connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
               OutputStream out = connection.getOutputStream();
               AndroidLogger.getAndroidLogger().writeEvents(new Vector<>(sent), out);
               // Closing the stream ends the body before the response code is read.
               out.close();
               // Integer division keeps the status class: 204 / 100 is 2, so that answer counts as
               // sent; 302 or 500 give 3 or 5, and sent becomes null.
               if (connection.getResponseCode() / 100 != 2) {
                  sent = null;
               }
            } finally {
               // This runs whether the send succeeded or threw.
               connection.disconnect();
            }
         } catch (IOException e) {
            Log.e(LogTags.SEND_LOG_DATA.getName(), String.valueOf(e.getMessage()), e);
            // Only these two types set the no-network flag; a SocketTimeoutException, for example,
            // counts as a send error.
            noNetwork = e instanceof ConnectException || e instanceof UnknownHostException;
            sent = null;
         }
      }
      // Listeners hear once per send: the list sent, an empty list when nothing was due, or null
      // on failure.
      AndroidLogger.getAndroidLogger().notifyListeners(sent, noNetwork);
   }
}
