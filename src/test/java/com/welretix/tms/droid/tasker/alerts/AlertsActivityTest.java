/*
 * Checks the alerts screen against alerts synced from a local stub server. Before each test, the
 * setup logs in over HTTP, stores the user data in the server settings, runs a flow sync and waits
 * for it. The tests then read the tab badge by reflection and the list rows by view id. They check
 * the newest-first order, that opening an alert lowers the badge, and that resuming recounts it.
 */
package com.welretix.tms.droid.tasker.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import app.base.Shown;
import app.resource.StringResources;
import app.tabs.ui.TabManagerView;
import lib.common.utils.net.ApiClient;
import platform.api.data.JsonOptions;
import platform.api.data.JsonParser;
import platform.api.data.JsonReader;
import platform.api.data.entity.JsonObject;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsActivityTest {

    /**
     * Gives the stub server a fresh folder for what it writes in each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    /** The alerts tab's badge text, or null while it shows none. */
    private static String badge(TabManagerView tabs) {
        // Reflection reaches the private notifications tab and its badge button, so it depends on
        // those field names.
        Object button = ReflectionHelpers.getField(ReflectionHelpers.getField(tabs, "notificationsTab"), "badgeButton");
        // A missing button means the tab shows no badge, and the helper reports that as null.
        return button == null ? null : (String) ReflectionHelpers.getField(button, "badgeText");
    }

    /** Logs in as the stand-in's user who has two alerts and syncs. */
    @Before
    public void syncAsAnna() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports, so parallel runs
        // do not collide.
        server = new StubServer(0, new File("stubs/server"), folder.getRoot()).start();
        String base = "http://localhost:" + server.getPort() + "/";
        ServerSettings.getInstance().putString(StringIds.pref_url_base_id, base);
        JsonObject answer = (JsonObject) new JsonParser(new JsonReader(new JsonOptions()))
                .parse(ApiClient.post(base + "login", "action=login&un=anna&pw=field2024"));
        ServerSettings.getInstance().putString(StringResources.pref_user_data, answer.getValue("user").toString());
        TaskerApp app = TaskerApp.getInstance();
        app.getFlowSyncer().sync();
        // Sync runs off the main thread. This polls every 20 ms for at most 500 rounds, about 10
        // seconds, and does not fail if the sync is still running after that.
        for (int i = 0; i < 500 && app.getFlowSyncer().isRunning(); i++) {
            Thread.sleep(20);
        }
        // Runs callbacks the sync posted to the main looper, so the stored alerts are visible
        // before any screen opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
        // alertsDisabled is static and would otherwise carry over into later tests in the same
        // process.
        TaskerApp.alertsDisabled = false;
    }

    @Test
    public void syncedAlertsShowNewestFirstAndOpeningOneLowersTheBadge() {
        ActivityController<AlertsActivity> controller = Robolectric.buildActivity(AlertsActivity.class).setup();
        AlertsActivity screen = controller.get();
        // Both synced alerts start unread, so the badge shows 2.
        assertEquals("2", badge(screen.tabs));

        RecyclerView list = (RecyclerView) screen.findViewById(ViewIds.alertsRecyclerView);
        assertEquals(2, list.getChildCount());
        String[] titles = {"Trap A full", "Blight risk"};
        // The first time is the larger of the two, so the list is sorted newest first. Each row's
        // text is compared with the formatter's output rather than a fixed string, because elapsed
        // time depends on when the test runs.
        long[] times = {1765100000000L, 1765000000000L};
        for (int i = 0; i < 2; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(ViewIds.alertItemTitle)).getText().toString());
            assertEquals(AlertTimeFormatter.formatElapsed(screen, times[i]).toString(),
                    ((TextView) list.getChildAt(i).findViewById(ViewIds.alertItemInterval)).getText().toString());
        }

        // Opening the second, older alert marks it read and shows its body in a dialog.
        Shown.click(list.getChildAt(1));
        assertEquals("1", badge(screen.tabs));
        assertEquals("High blight risk in the north region this week",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.tf_dialog_body)).getText().toString());

        // The other alert read while this screen is away: on its return no badge is left.
        controller.pause();
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Marks every alert row read directly in the database, behind the paused screen's back.
        TaskerApp.getInstance().getFlowStore().getDatabase().update("alerts", read, null);
        // After resuming, the badge reflects the database, not the count kept from before the
        // pause.
        controller.resume();
        assertNull(badge(screen.tabs));
    }

    @Test
    public void noBadgeWhenAlertsAreDisabled() {
        TaskerApp.alertsDisabled = true;
        AlertsActivity screen = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        // With alerts turned off, the tab shows no badge even though the sync stored unread
        // alerts.
        assertNull(badge(screen.tabs));
    }
}
