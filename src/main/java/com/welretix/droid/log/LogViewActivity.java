/*
 * Shows the logger's entries in a list and lets the user filter by level, send logs or clear them.
 * onCreate builds the layout in code: a row with a label and a level spinner sits above a ListView
 * backed by a LogAdapter fed from the logger's processor. The adapter is attached to AndroidLogger
 * so new events appear while the screen is visible; it is detached in onStop and attached again in
 * onRestart. Between onResume and onPause the activity is a logger listener, and it toasts
 * whatever onLogsSent receives.
 */
package com.welretix.droid.log;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.base.LogHelper;
import app.base.ThemedActivity;
import app.resource.ArrayIds;
import app.resource.DimenIds;
import app.resource.LayoutIds;
import app.resource.MenuIds;
import app.resource.StringResources;
import app.resource.StyleIds;
import app.resource.ViewIds;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.views.TextViewTypeFaced;

import app.util.LogEvent;
import app.util.Logger;

import java.util.List;

public class LogViewActivity extends ThemedActivity implements AndroidLogger.LogListener {

   /**
    * Created in onCreate. showLogDetails, showLogLevelDialog and the spinner listener all use it,
    * so none of them may run before onCreate.
    */
   protected LogAdapter adapter;


   /**
    * Stores the resource string that matches level exactly, using String.equals, so the match is
    * case-sensitive; any unrecognised text falls back to the info level. It then reads the level
    * back through LogHelper and applies it as the logger's threshold, so the threshold follows the
    * saved preference.
    */
   private void saveLogLevel(String level) {
      String infoLevel = this.getResources().getString(StringResources.utils_pref_info);
      String traceLevel = this.getResources().getString(StringResources.utils_pref_trace);
      String debugLevel = this.getResources().getString(StringResources.utils_pref_debug);
      String warnLevel = this.getResources().getString(StringResources.utils_pref_warn);
      String errorLevel = this.getResources().getString(StringResources.utils_pref_error);
      String wtfLevel = this.getResources().getString(StringResources.utils_pref_wtf);
      if(level.equals(traceLevel)) {
         ServerSettings.getInstance().putString(StringResources.pref_log_level_id, traceLevel);
      } else if(level.equals(debugLevel)) {
         ServerSettings.getInstance().putString(StringResources.pref_log_level_id, debugLevel);
      } else if(level.equals(warnLevel)) {
         ServerSettings.getInstance().putString(StringResources.pref_log_level_id, warnLevel);
      } else if(level.equals(errorLevel)) {
         ServerSettings.getInstance().putString(StringResources.pref_log_level_id, errorLevel);
      } else if(level.equals(wtfLevel)) {
         ServerSettings.getInstance().putString(StringResources.pref_log_level_id, wtfLevel);
      } else {
         ServerSettings.getInstance().putString(StringResources.pref_log_level_id, infoLevel);
      }


      int threshold = LogHelper.getLogLevel(this);
      AndroidLogger.getAndroidLogger().setThreshold(threshold);
   }

   public static void start(Context context) {
      context.startActivity(new Intent(context, LogViewActivity.class));
   }

   /**
    * Can be called off the UI thread through notifyListeners, so the toast is built on the UI
    * thread. A null list with noNetwork set picks the no-network message, and a null list without
    * it picks the error message. An empty list gets its own message. A non-empty list shows its
    * count; for example, 12 entries gives "12 " followed by the sent text.
    */
   @Override
   public void onLogsSent(final List<LogEntry> entries, final boolean noNetwork) {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Toast toast;
            if(entries != null) {
               if(!entries.isEmpty()) {
                  String sentText = LogViewActivity.this.getResources().getString(StringResources.message_log_entries_sent);
                  toast = Toast.makeText(LogViewActivity.this, entries.size() + " " + sentText, Toast.LENGTH_LONG);
               } else {
                  toast = Toast.makeText(LogViewActivity.this, StringResources.message_log_entries_sent_no_entries, Toast.LENGTH_LONG);
               }
            } else if(noNetwork) {
               toast = Toast.makeText(LogViewActivity.this, StringResources.message_log_entries_send_no_network, Toast.LENGTH_LONG);
            } else {
               toast = Toast.makeText(LogViewActivity.this, StringResources.message_log_entries_send_error, Toast.LENGTH_LONG);
            }

            if(toast != null) {
               toast.setGravity(Gravity.CENTER, 0, 0);
               toast.show();
            }
         }
      });
   }

   @Override
   public boolean usesThemedActionBar() {
      return true;
   }

   @Override
   public boolean usesTabs() {
      return false;
   }

   /**
    * Opens a dialog for the entry at the clicked position; nothing happens when the adapter
    * returns null for it.
    */
   public void showLogDetails(AdapterView<?> parent, int position, long id) {
      LogEvent event = this.adapter.getEntry(position);
      if(event != null) {
         final Dialog dialog = new Dialog(this);
         dialog.setOwnerActivity(this);
         dialog.setContentView(LayoutIds.log_entry_dialog);
         dialog.setTitle(StringResources.title_logEntry);
         ((ImageView)dialog.findViewById(ViewIds.logEntryLevel)).setImageDrawable(this.adapter.getLevelIcon(event.getLevel()));
         String time = LogEntry.formatTimestamp(this, event.getTimestamp());
         ((TextView)dialog.findViewById(ViewIds.logEntryTime)).setText(time);
         TextView messageView = dialog.findViewById(ViewIds.logEntryMessage);
         messageView.setMaxLines(7);
         String message = event.getMessage();
         // Expands the message's markers into indented lines. "###" becomes a newline plus two
         // spaces, then any remaining "##" becomes a newline plus four spaces. The order matters:
         // replacing "##" first would split each "###". For example, "a###b##c" becomes "a", "  b"
         // and "    c" on separate lines.
         String firstIndent = message.replace("###", "\n  ");
         String secondIndent = firstIndent.replace("##", "\n    ");
         messageView.setText(secondIndent);
         Button closeButton = dialog.findViewById(ViewIds.logEntryClose);
         View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dialog.dismiss();
            }
         };
         closeButton.setOnClickListener(closeListener);
         dialog.show();
      }
   }

   /**
    * The dialog changes only the adapter's filter level. Unlike the spinner, it neither saves the
    * preference nor changes the logger threshold.
    */
   public void showLogLevelDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.Utils_LogLevel_Dialog);
      builder.setTitle(StringResources.title_dialog_chooseLogLevel);
      int currentLevel = this.adapter.getLevel();
      int index = 0;

      int checkedItem;
      // Finds where the adapter's current level sits in Logger.levels. It gives -1 when the level
      // is absent, which leaves no item checked.
      while(true) {
         int[] levels = Logger.levels;
         if(index >= levels.length) {
            checkedItem = -1;
            break;
         }

         if(currentLevel == levels[index]) {
            checkedItem = index;
            break;
         }

         ++index;
      }

      DialogInterface.OnClickListener levelListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            // which is the clicked row index, so the labels in log_level_lbls must be in the same
            // order as Logger.levels.
            int level = Logger.levels[which];
            LogViewActivity.this.adapter.setLevel(level);
            dialogInterface.dismiss();
         }
      };
      builder.setSingleChoiceItems(ArrayIds.log_level_lbls, checkedItem, levelListener);
      AlertDialog dialog = builder.create();
      dialog.setOwnerActivity(this);
      dialog.show();
   }


   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setTitle(StringResources.utils_errorLog_title);
      this.addBackAction(null);
      this.addMenuAction((item, id) -> {
         // The theme has no action bar, so the options menu opens as a popup at the button.
         PopupMenu menu = new PopupMenu(this, item);
         this.onCreateOptionsMenu(menu.getMenu());
         menu.setOnMenuItemClickListener(this::onOptionsItemSelected);
         menu.show();
      });
      // The root is vertical and holds the level row first and the list below it.
      LinearLayout root = new LinearLayout(this);
      root.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      root.setLayoutParams(rootParams);
      LinearLayout levelRow = new LinearLayout(this);
      levelRow.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      levelRow.setLayoutParams(rowParams);
      TextViewTypeFaced label = new TextViewTypeFaced(this, StringResources.roboto_regular);
      label.setText("Log Level:");
      int padding = this.getResources().getDimensionPixelSize(DimenIds.min_padding);
      label.setPadding(padding, padding, padding, padding);
      levelRow.addView(label);
      Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
      // The weight of 1 lets the spinner take the row width that the label leaves free.
      spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
      spinner.setPadding(padding * 4, padding * 2, 0, padding);
      ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter.createFromResource(this, ArrayIds.pref_log_level_lbls, LayoutIds.custom_spinner_item);
      levelAdapter.setDropDownViewResource(LayoutIds.custom_spinner_item);
      spinner.setAdapter(levelAdapter);
      // Starts at the stored level, so the initial selection the spinner reports saves that level.
      spinner.setSelection(levelAdapter.getPosition(Logger.levelName(LogHelper.getLogLevel(this))));
      AdapterView.OnItemSelectedListener levelSelectedListener = new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A Spinner also reports its initial selection, so this also runs once after creation,
            // with the stored level.
            String selected = parent.getSelectedItem().toString();
            LogViewActivity.this.saveLogLevel(selected);
            // Reads the level back from ServerSettings, so the adapter uses the value that was
            // actually saved, which is info for unrecognised text.
            String levelName = ServerSettings.getInstance().getString(StringResources.pref_log_level_id);
            int level = ServerSettings.getInstance().toLogLevel(levelName);
            LogViewActivity.this.adapter.setLevel(level);
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      };
      spinner.setOnItemSelectedListener(levelSelectedListener);
      levelRow.addView(spinner);
      // Subclassed so that every draw of the list is reported to the adapter through onDrawn.
      ListView listView = new ListView(this) {
         @Override
         protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            LogViewActivity.this.adapter.onDrawn();
         }
      };
      // Needs AndroidLogger.init() to have set the instance; otherwise getProcessor throws here.
      LogProcessor processor = AndroidLogger.getProcessor();
      LogAdapter logAdapter = new LogAdapter(this, processor);
      this.adapter = logAdapter;
      logAdapter.setListView(listView);
      // Paired with detachAdapter in onStop; onRestart attaches it again with the entries logged meanwhile.
      AndroidLogger.attachAdapter(this.adapter);
      listView.setAdapter(this.adapter);
      AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogViewActivity.this.showLogDetails(parent, position, id);
         }
      };
      listView.setOnItemClickListener(itemClickListener);
      root.addView(levelRow);
      root.addView(listView);
      this.setContentView(root);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(MenuIds.log_list_menu, menu);
      return true;
   }


   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   /**
    * Handles the three log actions and home. Any exception inside is logged under this method's
    * name instead of being thrown, and every item is still passed on to the superclass. The send
    * action shows its request toast right after calling sendLogs. Clearing the logs also closes
    * the screen.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      try {
         int itemId = item.getItemId();
         if (itemId == ViewIds.logLevel) {
            this.showLogLevelDialog();
         } else if (itemId == ViewIds.logSend) {
            AndroidLogger.sendLogs();
            Toast toast = Toast.makeText(this, StringResources.message_log_entries_send_request_received, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
         } else if (itemId == ViewIds.logClear) {
            AndroidLogger.clearLogs();
            finish();
         } else {
            if (itemId == android.R.id.home) {
               this.finish();
            }
         }
      } catch (Exception e) {
         Log.e("LogViewActivity.onOptionsItemSelected", e.getMessage());
      }
      return super.onOptionsItemSelected(item);
   }


   @Override
   protected void onPause() {
      super.onPause();
      // Listener registration spans onResume to onPause, so results reach this screen only while
      // it is in the foreground.
      AndroidLogger.getAndroidLogger().removeListener(this);
   }


   @Override
   protected void onResume() {
      super.onResume();
      AndroidLogger.getAndroidLogger().addListener(this);
   }


   @Override
   protected void onRestart() {
      super.onRestart();
      // Attaching again passes the writer's current entries to the adapter, including events
      // logged while it was detached.
      AndroidLogger.attachAdapter(this.adapter);
   }

   @Override
   protected void onStop() {
      // Detaching before super.onStop stops new events from reaching the adapter of a screen that
      // is no longer visible.
      AndroidLogger.detachAdapter();
      super.onStop();
   }
}
