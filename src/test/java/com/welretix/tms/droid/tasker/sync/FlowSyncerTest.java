/*
 * Runs the flow syncer against a StubServer and checks what it sends, what it stores and what it
 * reports. setUp starts the server on a free port, logs in over HTTP, stores the returned user and
 * binds a Recorder so every progress, badge and end report becomes a string. await waits for the
 * background sync to stop and then runs main-looper work. The tests cover a full sync, a sync
 * without network, a silent background send, refresh timing and the SyncGate login check.
 */
package com.welretix.tms.droid.tasker.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;
import com.welretix.tms.droid.tasker.flow.store.FlowStore;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.setup.SyncGate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.base.LocationPermissionActivity;
import app.resource.StringResources;
import app.tabs.api.TabManagerCallback;
import client.common.model.requests.Request;
import client.common.sync.api.reports.ReportBatch;
import lib.common.utils.net.ApiClient;
import platform.api.data.JsonOptions;
import platform.api.data.JsonParser;
import platform.api.data.JsonReader;
import platform.api.data.entity.JsonObject;
import platform.core.data.map.DataMap;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FlowSyncerTest {

    /** What the sync manager shows a bound screen: progress, the end of it, and status badges. */
    static class Recorder implements TabManagerCallback {
        /**
         * A CopyOnWriteArrayList because reports are added while a sync runs off the test thread,
         * and the test reads them afterwards.
         */
        final List<String> reports = new CopyOnWriteArrayList<String>();

        public void showTab(String message, boolean complete, Integer max, Integer progress) {
            // If message, max and progress are all null, the entry is "done". Otherwise it is
            // "progress/max message", for example 9, 11 and "Requesting screens" give "9/11
            // Requesting screens". Nulls print as "null".
            reports.add(max == null && progress == null && message == null ? "done" : progress + "/" + max + " " + message);
        }

        public void setBadge(int status, String message) {
            reports.add("badge " + status + " " + message);
        }

        String last() {
            // Throws IndexOutOfBoundsException when nothing has been reported.
            return reports.get(reports.size() - 1);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private TaskerApp app;
    private FlowStore flows;
    private final Recorder screen = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, read back with getPort. Answers come from
        // stubs/server, and what it receives is written under the temporary folder.
        server = new StubServer(0, new File("stubs/server"), folder.getRoot()).start();
        String base = "http://localhost:" + server.getPort() + "/";
        ServerSettings.getInstance().putString(StringIds.pref_url_base_id, base);
        JsonObject answer = (JsonObject) new JsonParser(new JsonReader(new JsonOptions()))
                .parse(ApiClient.post(base + "login", "action=login&un=anna&pw=field2024"));
        ServerSettings.getInstance().putString(StringResources.pref_user_data, answer.getValue("user").toString());
        app = TaskerApp.getInstance();
        flows = app.getFlowStore();
        // Errors are shown on the screen in front.
        Robolectric.buildActivity(LocationPermissionActivity.class).setup();
        // Binding under "test" sends every report of the sync manager to the Recorder.
        app.getAppModule().bind(screen, "test");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await() throws InterruptedException {
        // Waits at most 500 × 20 ms, that is 10 s, for the background sync. The idle then delivers
        // reports posted to the main thread.
        for (int i = 0; i < 500 && app.getFlowSyncer().isRunning(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullSyncSendsWhatWaitsThenFillsTheStores() throws Exception {
        // One saved flow and one queued item, a report batch that marks activity 5001 done, are
        // waiting before the sync.
        flows.saveFlow("scouting", "{\"blight\":true}");
        ReportBatch batch = new ReportBatch(new Request("dDone"));
        DataMap report = new DataMap();
        report.putLong("activity_id", 5001);
        batch.addReports(report);
        flows.queueItem("dDone", batch.serialize());

        app.getFlowSyncer().sync();
        await();

        // The sync has 11 steps. Entries 0 to 10 are progress, entry 11 is the badge and entry 12
        // is "done", which gives 13 in all.
        assertEquals("0/11 Synchronizing data", screen.reports.get(0));
        assertEquals("9/11 Requesting screens", screen.reports.get(9));
        assertEquals("badge 3 Last synchronized 0 minutes ago", screen.reports.get(11));
        assertEquals("done", screen.last());
        assertEquals(13, screen.reports.size());

        // Both flows and queued items have been sent.
        assertEquals(0, flows.countFlows(FlowState.NOT_SENT) + flows.countItems(FlowState.NOT_SENT));
        File[] sent = new File(folder.getRoot(), "anna/flows").listFiles();
        // The stub server wrote the one sent flow under the user's flows folder.
        assertEquals(1, sent.length);
        // The task reported done is no longer downloaded.
        PlnexTaskStore tasks = (PlnexTaskStore) app.getTaskStore();
        assertEquals(2, tasks.getTasks().length);
        // The first stored task is 5002, since 5001 was reported done.
        assertEquals(5002, tasks.getTasks()[0].id);

        GisRepository repository = (GisRepository) app.getRepository();
        assertEquals("De Vries Farms", repository.getGrowers()[0].name);
        assertEquals(4, repository.getSubLocationTypes().length);
        PlotStore plots = new PlotStore(true, -1);
        assertEquals(2, plots.getPlotFeatures().length);
        assertEquals(1, plots.getSensors().length);
        assertNotNull(flows.getTemplate("def"));
        assertEquals(2, flows.getDatabase().count("alerts", "read = ?", "0"));
        assertTrue(app.getSession().getLastUpdate() > 0);
        assertTrue(app.getSession().isAuthenticated());
    }

    @Test
    public void withoutNetworkTheErrorIsRecoverable() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.getFlowSyncer().sync();
        await();

        // The sync ends at once with "done", followed by badge 1 with the connect-and-wait
        // message.
        assertArrayEquals(new String[] {"done", "badge 1 Connect to the network and wait for the sync to complete"},
                screen.reports.toArray());
    }

    @Test
    public void aBackgroundSendRunsOnlyWhenSomethingWaits() throws Exception {
        app.getFlowSyncer().start();
        await();
        // Nothing is waiting, so the background start reports nothing.
        assertTrue(screen.reports.isEmpty());

        flows.saveFlow("scouting", "{}");
        app.getFlowSyncer().start();
        await();
        assertTrue(screen.reports.isEmpty());
        // With a flow waiting, the background start sends it without any report. Afterwards the
        // flow is SENT and the app module's state is no longer active.
        assertEquals(1, flows.countFlows(FlowState.SENT));
        assertFalse(app.getAppModule().getState().isActive());
    }

    @Test
    public void aRefreshSyncsWhenAskedAndOtherwiseOnlyWhenTheDataIsADayOld() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("com.welretix.tms.droid.tasker", Context.MODE_PRIVATE);
        // The data was just updated, so a refresh does nothing.
        app.getSession().setLastUpdate(System.currentTimeMillis());
        app.onRefresh();
        await();
        assertTrue(screen.reports.isEmpty());

        // A sync marked as in progress makes the refresh sync even though the data is recent, and
        // clears the mark when done.
        prefs.edit().putBoolean("syncInProgress", true).apply();
        app.onRefresh();
        await();
        assertEquals("done", screen.last());
        assertFalse(prefs.getBoolean("syncInProgress", true));

        // Within a minute of the last sync even old data waits.
        screen.reports.clear();
        // 25 × 60 × 60 × 1000 = 90,000,000 ms, which is 25 hours, more than a day old.
        app.getSession().setLastUpdate(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        app.onRefresh();
        await();
        assertTrue(screen.reports.isEmpty());
    }

    @Test
    public void loginWaitsForItsSyncUnlessTheDataIsRecent() {
        // A one-element array lets the anonymous Runnable record that it ran.
        final boolean[] skipped = {false};
        Runnable skip = new Runnable() {
            public void run() {
                skipped[0] = true;
            }
        };
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        // With no last update, and with data 25 hours old, check returns false and does not run
        // skip. With recent data it returns true and runs skip.
        assertFalse(SyncGate.check(screen, null, skip));
        app.getSession().setLastUpdate(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertFalse(SyncGate.check(screen, null, skip));
        assertFalse(skipped[0]);
        app.getSession().setLastUpdate(System.currentTimeMillis());
        assertTrue(SyncGate.check(screen, null, skip));
        assertTrue(skipped[0]);
    }
}
