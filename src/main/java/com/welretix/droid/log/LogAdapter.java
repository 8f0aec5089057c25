/*
 * Backs a ListView of log events with two lists: every event received, and the events at or above
 * the current level, which are the ones shown. setEntries and setLevel rebuild the shown list from
 * scratch. addEvent appends one event on the list's thread and marks a pending scroll, which
 * onDrawn carries out after the next draw. setListView must run before addEvent or onDrawn,
 * because both use the list. Each row is a TextView with a tinted level icon, a time and the
 * message.
 */
package com.welretix.droid.log;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.LogEvent;

import com.welretix.tms.droid.tasker.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rows of the log viewer: the entries at or above the chosen level, oldest first, each with
 * its level mark, time and message. Entries of the processor's day show the time only.
 */
public class LogAdapter extends BaseAdapter {

   /**
    * Mark colours by level, TRACE to WTF.
    */
   private static final int[] LEVEL_COLORS = { Color.GRAY, Color.rgb(0x00, 0x96, 0x88), Color.rgb(0x19, 0x76, 0xD2), Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x8E, 0x24, 0xAA) };

   private final Context context;
   private final LogProcessor processor;
   /**
    * Every event given, whatever its level, so setting a lower level later brings hidden events
    * back.
    */
   private final List<LogEvent> all = new ArrayList<>();
   private final List<LogEvent> shown = new ArrayList<>();
   private ListView listView;
   /**
    * The lowest level shown. It is 0 at the start, so everything is shown until setLevel is
    * called.
    */
   private int level;
   /**
    * Set by addEvent and cleared by onDrawn, so the list jumps to the end once after new rows are
    * drawn.
    */
   private boolean scrollPending;

   public LogAdapter(Context context, LogProcessor processor) {
      this.context = context;
      this.processor = processor;
   }

   public void setListView(ListView listView) {
      this.listView = listView;
   }

   public void setEntries(List entries) {
      all.clear();
      // The new entries replace the earlier ones; they are not added to them.
      all.addAll(entries);
      filter();
   }

   /**
    * May be called from any thread; the row is added on the list's thread.
    */
   public void addEvent(final LogEvent event) {
      // Posting also means that all and shown are changed only on the thread that draws the list.
      listView.post(new Runnable() {
         @Override
         public void run() {
            all.add(event);
            // An event below the level is still kept in all, so it appears if the level is
            // lowered.
            if (event.getLevel() >= level) {
               shown.add(event);
               scrollPending = true;
               notifyDataSetChanged();
            }
         }
      });
   }

   public int getLevel() {
      return level;
   }

   public void setLevel(int level) {
      this.level = level;
      filter();
   }

   private void filter() {
      shown.clear();
      for (LogEvent event : all) {
         if (event.getLevel() >= level) {
            shown.add(event);
         }
      }
      notifyDataSetChanged();
   }

   /**
    * After a draw that showed new entries, the list moves to the newest one.
    */
   public void onDrawn() {
      if (scrollPending) {
         scrollPending = false;
         // getCount()-1 is the newest entry shown, because new events are appended at the end.
         listView.setSelection(getCount() - 1);
      }
   }

   public LogEvent getEntry(int position) {
      // A position out of range gives null instead of throwing.
      return position >= 0 && position < shown.size() ? shown.get(position) : null;
   }

   public Drawable getLevelIcon(int level) {
      // mutate() gives this icon its own state, so tinting it doesn't recolour other uses of the
      // same drawable.
      Drawable icon = context.getResources().getDrawable(R.drawable.log_level_icon).mutate();
      // The level indexes LEVEL_COLORS directly, so it must lie between 0 and 5.
      icon.setTint(LEVEL_COLORS[level]);
      return icon;
   }

   @Override
   public int getCount() {
      return shown.size();
   }

   @Override
   public Object getItem(int position) {
      return getEntry(position);
   }

   @Override
   public long getItemId(int position) {
      // Positions serve as ids, so an entry's id changes when the filter changes.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled TextView is reused when the list offers one.
      TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
      LogEvent event = shown.get(position);
      // 8 dp converted to pixels; the vertical padding is half of it.
      int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
      row.setPadding(padding, padding / 2, padding, padding / 2);
      row.setGravity(Gravity.CENTER_VERTICAL);
      row.setCompoundDrawablePadding(padding);
      row.setCompoundDrawablesWithIntrinsicBounds(getLevelIcon(event.getLevel()), null, null, null);
      // Events at or after the processor's day start show only the medium time format; older ones
      // use LogEntry's full timestamp.
      String time = event.getTimestamp() >= processor.getDayStart()
            ? DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(event.getTimestamp()))
            : LogEntry.formatTimestamp(context, event.getTimestamp());
      row.setText(time + "  " + event.getMessage());
      return row;
   }
}
