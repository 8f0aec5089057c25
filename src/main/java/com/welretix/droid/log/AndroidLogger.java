/*
 * Implements Logger for Android. Each event is added to the LogWriter and forwarded to an attached
 * LogAdapter unless it is already stored, and it is then echoed to Android's Log under the tag
 * prefix plus the event's tag name. init() creates the single instance in Logger.instance, sets
 * the processor's day start to local midnight and starts the writer. The static helpers all go
 * through that instance, so they need init() to have set it first. The adapter is swapped under
 * the instance's lock, and listeners added with addListener receive each notifyListeners call.
 */
package com.welretix.droid.log;

import android.content.Context;
import android.util.Log;

import app.util.LogEvent;
import app.util.LogHeaderProvider;
import app.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class AndroidLogger extends Logger {

   /**
    * Holds the current view adapter, or null. forwardToAdapter reads it without the lock, so
    * events reach an adapter only while one is attached.
    */
   protected LogAdapter adapter;
   /**
    * Guarded by this object's monitor through the synchronized listener methods. Because it is a
    * HashSet, adding the same listener twice keeps one entry.
    */
   private Set<LogListener> listeners;
   /**
    * Holds appKey followed by a dot, and every Log tag written here starts with it; for example,
    * appKey "app" and tag name "Net" give the tag "app.Net".
    */
   private String tagPrefix;
   protected LogWriter writer;


   /**
    * Protected, so init() is the normal way to build an instance. The level goes into the
    * inherited threshold field.
    */
   protected AndroidLogger(Context context, String appKey, int level, String logUrl, LogHeaderProvider headerProvider) {
      this.tagPrefix = appKey + ".";
      this.writer = new LogWriter(context, logUrl, headerProvider);
      this.threshold = level;
      this.listeners = new HashSet<>();
   }

   /**
    * clearLogs, sendLogs and getProcessor dereference the instance directly, so calling any of
    * them before init() has set Logger.instance throws a NullPointerException.
    */
   protected static void clearLogs() {
      getAndroidLogger().writer.clear();
   }

   protected static void sendLogs() {
      getAndroidLogger().writer.send();
   }

   /**
    * Casts the shared Logger.instance. It returns null before init() and throws ClassCastException
    * if a different Logger subclass was installed.
    */
   public static AndroidLogger getAndroidLogger() {
      return (AndroidLogger)Logger.instance;
   }

   protected static LogProcessor getProcessor() {
      return getAndroidLogger().writer.processor;
   }

   public static boolean init(Context context, String appKey, int level, String logUrl, LogHeaderProvider headerProvider) {
      boolean success = true;
      // A later call while an instance exists does nothing and returns true, so the first call's
      // arguments win.
      if(Logger.instance == null) {
         try {
            AndroidLogger logger = new AndroidLogger(context, appKey, level, logUrl, headerProvider);
            // Start of the current day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            logger.writer.processor.setDayStart(calendar.getTime().getTime());
            // Published before writer.start(), so code run by start() can reach getAndroidLogger(). If
            // start() throws, the instance stays set but false is returned.
            Logger.instance = logger;
            logger.writer.start();
         } catch (Exception e) {
            Log.e("AndroidLogger.init", e.getMessage(), e);
            success = false;
         }
      }

      return success;
   }

   protected static void attachAdapter(LogAdapter logAdapter) {
      if(Logger.instance != null) {
         // Locks on the instance itself, the same monitor the listener methods use. This keeps the
         // adapter assignment and the loading of its entries together as one step.
         AndroidLogger lock = getAndroidLogger();
         synchronized(lock) {
            AndroidLogger logger = (AndroidLogger) Logger.instance;
            logger.adapter = logAdapter;
            // The new adapter starts with the writer's current entries; later events reach it
            // through forwardToAdapter.
            logAdapter.setEntries(logger.writer.getEntries());
         }
      }

   }

   protected static void detachAdapter() {
      if(Logger.instance != null) {
         AndroidLogger lock = getAndroidLogger();
         synchronized(lock) {
            AndroidLogger logger = (AndroidLogger) Logger.instance;
            logger.adapter = null;
         }
      }

   }

   /**
    * Handles the generic path, keyed on the numeric level. Levels 0 to 3 map to verbose, debug,
    * info and warn; 4 and 5 both map to error; any other level is stored and forwarded but not
    * printed. Any Throwable thrown inside, including from the writer or adapter, is caught and
    * reported under the bare prefix tag, so this method never throws to its caller.
    */
   @Override
   protected void write(LogEvent event, boolean alreadyStored) {
      try {
         // Events flagged as already stored skip both the writer and the adapter and are only
         // echoed to Log.
         if(!alreadyStored) {
            writer.add(event);
            this.forwardToAdapter(event);
         }

         if(event.getThrowable() != null) {
            String message;
            Throwable throwable;
            switch (event.getLevel()) {
               case 0:
                  message = event.getMessage();
                  throwable = event.getThrowable();
                  Log.v(tagPrefix + event.getTag().getName(), message, throwable);
                  break;

               case 1:
                  message = event.getMessage();
                  throwable = event.getThrowable();
                  Log.d(tagPrefix + event.getTag().getName(), message, throwable);
                  break;

               case 2:
                  message = event.getMessage();
                  throwable = event.getThrowable();
                  Log.i(tagPrefix + event.getTag().getName(), message, throwable);
                  break;

               case 3:
                  message = event.getMessage();
                  throwable = event.getThrowable();
                  Log.w(tagPrefix + event.getTag().getName(), message, throwable);
                  break;

               case 4:
               case 5:
                  message = event.getMessage();
                  throwable = event.getThrowable();
                  Log.e(tagPrefix + event.getTag().getName(), message, throwable);
                  break;

               default:
                  break;
            }

         } else {
            String message;
            switch (event.getLevel()) {
               case 0:
                  message = event.getMessage();
                  Log.v(tagPrefix + event.getTag().getName(), message);
                  break;

               case 1:
                  message = event.getMessage();
                  Log.d(tagPrefix + event.getTag().getName(), message);
                  break;

               case 2:
                  message = event.getMessage();
                  Log.i(tagPrefix + event.getTag().getName(), message);
                  break;

               case 3:
                  message = event.getMessage();
                  Log.w(tagPrefix + event.getTag().getName(), message);
                  break;

               case 4:
               case 5:
                  message = event.getMessage();
                  Log.e(tagPrefix + event.getTag().getName(), message);
                  break;

               default:
                  break;

            }

         }
      } catch (Throwable failure) {
         try {
            // Falls back to the exception's class name when its message is null. The inner catch
            // keeps even this report from throwing.
            String reason = failure.getMessage() != null ? failure.getMessage() : failure.getClass().getSimpleName();
            Log.e(tagPrefix, reason);
         } catch (Throwable ignored) {
         }
      }
   }

   /**
    * Adds nothing to the base implementation.
    */
   @Override
   protected void writeEvents(Vector events, OutputStream stream) throws IOException {
      super.writeEvents(events, stream);
   }

   @Override
   public void setDeviceId(String id) {
      writer.setDeviceId(id);
   }

   /**
    * The dispatch methods below share one pattern. Each stores and forwards the event unless it is
    * already stored, then prints at a fixed Log priority, passing the throwable when there is one.
    * Unlike write, they have no catch, so a failure in the writer or adapter reaches the caller.
    */
   @Override
   protected void dispatchTrace(LogEvent event, boolean alreadyStored) {
      if (!alreadyStored) {
         writer.add(event);
         this.forwardToAdapter(event);
      }

      if (event.getThrowable() != null) {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.v(tag, message, event.getThrowable());
      } else {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.v(tag, message);
      }
   }

   @Override
   protected void dispatchWarn(LogEvent event, boolean alreadyStored) {
      if (!alreadyStored) {
         writer.add(event);
         this.forwardToAdapter(event);
      }

      if (event.getThrowable() != null) {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.w(tag, message, event.getThrowable());
      } else {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.w(tag, message);
      }
   }

   /**
    * Prints at error priority through Log.e, the same as dispatchError.
    */
   @Override
   protected void dispatchWtf(LogEvent event, boolean alreadyStored) {
      if (!alreadyStored) {
         writer.add(event);
         this.forwardToAdapter(event);
      }

      if (event.getThrowable() != null) {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.e(tag, message, event.getThrowable());
      } else {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.e(tag, message);
      }
   }

   /**
    * Calls each listener on the calling thread while holding this object's lock. Listeners
    * therefore must not add or remove listeners from inside onLogsSent, because that would change
    * the set in the middle of the iteration.
    */
   public synchronized void notifyListeners(List<LogEntry> entries, boolean noNetwork) {
      Iterator<LogListener> iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         LogListener listener = iterator.next();
         listener.onLogsSent(entries, noNetwork);
      }

   }

   public synchronized void addListener(LogListener listener) {
      this.listeners.add(listener);
   }

   public synchronized void removeListener(LogListener listener) {
      this.listeners.remove(listener);
   }

   /**
    * Copies the field into a local first, so a detachAdapter that runs between the null check and
    * the call cannot lead to a NullPointerException.
    */
   protected void forwardToAdapter(LogEvent event) {
      LogAdapter current = this.adapter;
      if(current != null) {
         current.addEvent(event);
      }

   }

   /**
    * Formats an event as its bare message, with no timestamp, level or tag.
    */
   @Override
   protected String formatEvent(LogEvent event) {
      return event.getMessage();
   }

   @Override
   protected void dispatchDebug(LogEvent event, boolean alreadyStored) {
      if (!alreadyStored) {
         writer.add(event);
         this.forwardToAdapter(event);
      }

      if (event.getThrowable() != null) {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.d(tag, message, event.getThrowable());
      } else {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.d(tag, message);
      }
   }

   @Override
   protected void dispatchError(LogEvent event, boolean alreadyStored) {
      if (!alreadyStored) {
         writer.add(event);
         this.forwardToAdapter(event);
      }

      if (event.getThrowable() != null) {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.e(tag, message, event.getThrowable());
      } else {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.e(tag, message);
      }
   }

   @Override
   public LogHeaderProvider getHeaderProvider() {
      return writer.getHeaderProvider();
   }

   @Override
   protected void dispatchInfo(LogEvent event, boolean alreadyStored) {
      if (!alreadyStored) {
         writer.add(event);
         this.forwardToAdapter(event);
      }

      if (event.getThrowable() != null) {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.i(tag, message, event.getThrowable());
      } else {
         String message = event.getMessage();
         String tag = this.tagPrefix + event.getTag().getName();
         Log.i(tag, message);
      }
   }

   /**
    * Package-private, so only classes in this package, such as LogViewActivity, can implement it.
    */
   interface LogListener {

      void onLogsSent(List<LogEntry> entries, boolean noNetwork);
   }
}
