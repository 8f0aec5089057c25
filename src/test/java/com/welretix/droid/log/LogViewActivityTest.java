/*
 * Drives LogViewActivity under Robolectric. Each test starts the viewer from a host screen after
 * writing three log entries at the lowest threshold. The tests check filtering by level through
 * the menu dialog, the spinner and the stored setting. They also check the details dialog,
 * clearing, and sending entries to a local StubServer. The list and spinner are found by child
 * position in the view tree. The main looper is idled after each step that posts work to it.
 */
package com.welretix.droid.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.LocationPermissionActivity;
import app.base.Shown;
import app.resource.ViewIds;
import app.util.LogTag;
import app.util.Logger;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.plnex.PlnexActivityTest;

import app.resource.StringResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogViewActivityTest {

   private static final LogTag TAG = new LogTag(1, "LogViewActivityTest");

   private LogViewActivity activity;
   private ListView list;

   @Before
   public void openViewer() {
      // The host first: its own start (such as NFC dispatch) may log too.
      LocationPermissionActivity host = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
      // Drops whatever the host logged, so the viewer starts with exactly the debug, info and
      // error entries written below.
      AndroidLogger.clearLogs();
      ServerSettings.getInstance().putString(StringResources.pref_log_level_id, "TRACE");
      // Threshold 0 is the lowest level index, so the debug entry is recorded too.
      AndroidLogger.getAndroidLogger().setThreshold(0);
      Logger.debug(TAG, "debug entry");
      Logger.info(TAG, "first###second##third");
      Logger.error(TAG, "error entry");

      // start() launches the viewer from the host. The intent is read back from the host's started
      // activities and used to build the viewer.
      LogViewActivity.start(host);
      Intent started = shadowOf(host).getNextStartedActivity();
      activity = Robolectric.buildActivity(LogViewActivity.class, started).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      // Child 1 of main_layout is the content, and its child 1 is the list. The level spinner sits
      // in the content's child 0.
      ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(ViewIds.main_layout)).getChildAt(1);
      list = (ListView) content.getChildAt(1);
   }

   /** Taps the bar's menu button, then the given row (level, send, clear) of the menu it opens. */
   private void clickMenu(int row) {
      View button = activity.findViewById(activity.navHomeButtonId);
      PlnexActivityTest.tap(button);
      // getMenuListView is called by reflection on the latest popup to reach its rows.
      ListView rows = ReflectionHelpers.callInstanceMethod(ShadowPopupMenu.getLatestPopupMenu(), "getMenuListView");
      Shown.clickItem(rows, row);
   }

   @Test
   public void listsLevelsDetailsAndClears() {
      // All three entries pass the lowest level.
      assertEquals(3, list.getAdapter().getCount());

      // The menu's level dialog lists Logger's levels; ERROR keeps one row.
      clickMenu(0);
      AlertDialog levels = (AlertDialog) ShadowAlertDialog.getLatestDialog();
      // Levels are listed by index, from 0, the lowest, up to 4 for ERROR; the tests also rely on
      // 3 being WARN.
      assertEquals("ERROR", levels.getListView().getAdapter().getItem(4));
      shadowOf(Looper.getMainLooper()).idle();
      Shown.clickItem(levels.getListView(), 4);
      // Only the error entry reaches ERROR, and the adapter's level becomes the chosen index 4.
      assertEquals(1, list.getAdapter().getCount());
      assertEquals(4, activity.adapter.getLevel());

      // Level 2 keeps the info and error entries, with the info entry in row 0. Its hash-separated
      // message is shown on separate lines, each indented two spaces more than the last.
      activity.adapter.setLevel(2);
      Shown.clickItem(list, 0);
      Dialog details = ShadowDialog.getLatestDialog();
      TextView message = details.findViewById(ViewIds.logEntryMessage);
      assertEquals("first\n  second\n    third", message.getText().toString());
      Shown.click(details.findViewById(ViewIds.logEntryClose));
      assertFalse(details.isShowing());

      // Row 2 clears: the writer's entries are emptied and the viewer finishes.
      clickMenu(2);
      assertTrue(activity.isFinishing());
      assertTrue(AndroidLogger.getAndroidLogger().writer.getEntries().isEmpty());
   }

   @Test
   public void levelSpinnerSetsTheStoredLevelAndTheLoggerThreshold() {
      // The spinner is child 1 of the row above the list.
      Spinner spinner = (Spinner) ((ViewGroup) ((ViewGroup) list.getParent()).getChildAt(0)).getChildAt(1);
      // Index 3 is stored as WARN and leaves only the error row.
      spinner.setSelection(3);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("WARN", ServerSettings.getInstance().getString(StringResources.pref_log_level_id));
      assertEquals(1, list.getAdapter().getCount());

      Logger.info(TAG, "below the threshold");
      Logger.warn(TAG, "at the threshold");
      shadowOf(Looper.getMainLooper()).idle();
      // The info line is below the new threshold and is not recorded. The warn line makes four
      // entries, and two of them are at WARN or above.
      assertEquals(4, AndroidLogger.getAndroidLogger().writer.getEntries().size());
      assertEquals(2, list.getAdapter().getCount());
   }

   @Test
   public void openingKeepsTheStoredLevel() {
      // Stored before the second viewer is created. The viewer reads it as level index 3 and
      // leaves the same value stored.
      ServerSettings.getInstance().putString(StringResources.pref_log_level_id, "WARN");
      LogViewActivity.start(activity);
      LogViewActivity again = Robolectric.buildActivity(LogViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("WARN", ServerSettings.getInstance().getString(StringResources.pref_log_level_id));
      assertEquals(3, again.adapter.getLevel());
   }

   @Test
   public void sendReachesTheServerWhichStoresTheLines() throws Exception {
      File store = Files.createTempDirectory("server").toFile();
      // Port 0 is passed, and the port actually used is read back through getPort().
      StubServer server = new StubServer(0, new File("stubs/server"), store).start();
      try {
         // The log URL setting is relative: it goes to the base URL, here the stand-in on this machine.
         ServerSettings.getInstance().putString(StringResources.pref_url_base_id, "http://localhost:" + server.getPort() + "/");
         clickMenu(1);
         // Sending finishes asynchronously. This loop polls up to 500 times, about five seconds,
         // idling the main looper each time so the result toast can appear. String.valueOf turns a
         // missing toast into the text null, which keeps the loop going.
         for (int i = 0; i < 500 && !String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("sent."); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
         }
         assertEquals("3 " + activity.getString(StringResources.message_log_entries_sent), ShadowToast.getTextOfLatestToast());
         String stored = new String(Files.readAllBytes(new File(store, "logs/admin.log").toPath()), StandardCharsets.UTF_8);
         // Each stored line holds the level, a run of digits, 1 and the message followed by ##,
         // ending in CRLF. Lines appear in the order the entries were written.
         assertTrue(stored, stored.matches("DEBUG,\\d+,1,debug entry##\r\nINFO,\\d+,1,first###second##third##\r\nERROR,\\d+,1,error entry##\r\n"));
      } finally {
         // Stops the server even when an assertion fails.
         server.stop();
      }
   }
}
