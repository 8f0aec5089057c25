/*
 * End-to-end Robolectric test of the map layer for a plan task, run against a StubServer that
 * answers from the stubs/server files and writes into a temporary folder. The test points the app
 * at the stub, logs in to store user data, syncs, and opens task 5001 on MapActivity2 through
 * PlnexActivity.openMapActivity. It then checks the progress count, the stop markers and the notes
 * dialog, that sending the task's form raises its completed count even after a resync, that
 * completing sends the task id to the stub, and that a form's path opens as a polyline.
 */
package com.welretix.tms.droid.tasker.plnex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.Shown;
import app.resource.StringResources;

import com.google.android.m4b.maps.MapTaps;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.FlowActivityTest;
import com.welretix.tms.droid.tasker.flow.engine.FlowEngine;
import com.welretix.tms.droid.tasker.flow.view.FlowScreenView;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.MapActivity2Test;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;
import com.welretix.tms.droid.tasker.gis.layers.MapLayersTest;
import com.welretix.tms.droid.tasker.plnex.PlnexActivity;
import com.welretix.tms.droid.tasker.plnex.PlnexActivityTest;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lib.common.utils.net.ApiClient;
import platform.api.data.JsonOptions;
import platform.api.data.JsonParser;
import platform.api.data.JsonReader;
import platform.api.data.entity.JsonObject;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlnexUiLayerTest {

    /**
     * The stub server writes what it receives under this folder, which the test reads to confirm
     * the completion reached it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times at 20 ms, about ten seconds, while the flow syncer runs, then idles
     * the main looper so callbacks it posted run; a sync still running after that is not waited
     * for.
     */
    private static void idleWhileSyncing(TaskerApp app) throws InterruptedException {
        for (int i = 0; i < 500 && app.getFlowSyncer().isRunning(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapShowsTheTaskProgressPathAndNotesAndCompletingItReportsItDone() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back for the base URL.
        server = new StubServer(0, new File("stubs/server"), folder.getRoot()).start();
        String base = "http://localhost:" + server.getPort() + "/";
        ServerSettings.getInstance().putString(StringIds.pref_url_base_id, base);
        // The login answer is parsed, and its "user" value is stored as the app's user data before
        // the sync runs.
        JsonObject answer = (JsonObject) new JsonParser(new JsonReader(new JsonOptions()))
                .parse(ApiClient.post(base + "login", "action=login&un=anna&pw=field2024"));
        ServerSettings.getInstance().putString(StringResources.pref_user_data, answer.getValue("user").toString());
        ServerSettings.getInstance().putString(StringIds.pref_ui_language_id, Locale.getDefault().getLanguage());
        TaskerApp app = TaskerApp.getInstance();
        app.getFlowSyncer().sync();
        idleWhileSyncing(app);

        PlnexActivity tasks = Robolectric.buildActivity(PlnexActivity.class).setup().get();
        // Loading with true brings the form definitions, so the map can show form counts.
        PlnexActivity.openMapActivity(tasks, ((PlnexTaskStore) app.getTaskStore()).loadTask(5001, true));
        Intent intent = shadowOf(tasks).getNextStartedActivity();
        MapActivity2 map = Robolectric.buildActivity(MapActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // None of the task's two forms is done yet.
        assertEquals("0/2", ((TextView) map.findViewById(ViewIds.progress_count)).getText().toString());
        // The stops of the task's path, which the sync brought.
        List<LatLng> stops = PlotStore.parsePoints("52.5004,5.7004;52.5012,5.7011;52.5020,5.7018");
        List<LatLng> markers = new ArrayList<>();
        // containsAll lets the map hold markers besides the three stops.
        for (Marker marker : MapTaps.markers(map.getMap())) markers.add(marker.getPosition());
        assertTrue(markers.containsAll(stops));
        // The side bar's notes button shows the task's notes.
        MapLayersTest.tapSideBarItem(map, 202);
        // The notes dialog's text view is the first child of its content view.
        TextView notes = (TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Check for blight", notes.getText().toString());

        // The task's form, sent, counts one more form done.
        FlowActivityTest.prepareTemplates();
        MapLayersTest.tapSideBarItem(map, 203);
        FlowActivity flow = Robolectric.buildActivity(FlowActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The form's current screen is read from the app's flow navigator, cast to FlowEngine.
        FlowScreenView form = (FlowScreenView) ((FlowEngine) app.getFlowNavigator()).getCurrentScreen();
        ((EditText) form.findViewWithTag("plot")).setText("A1");
        // tap moves the clock past ClickGuard, so both Next and Send register although they come
        // right after one another.
        PlnexActivityTest.tap(form.findViewById(FlowEngine.CMD_NEXT));
        PlnexActivityTest.tap(((FlowScreenView) ((FlowEngine) app.getFlowNavigator()).getCurrentScreen()).findViewById(FlowEngine.CMD_SEND));
        assertEquals(1, ((PlnexTaskStore) app.getTaskStore()).loadTask(5001, true).getCompletedFormsCount());
        // The server learnt it with the form: the drawer's Resync keeps the count.
        idleWhileSyncing(app);
        Shown.clickDrawerItem(map, ViewIds.nav_resync);
        idleWhileSyncing(app);
        // The count is unchanged after the resync, so the server's copy agrees with the local one.
        assertEquals(1, ((PlnexTaskStore) app.getTaskStore()).loadTask(5001, true).getCompletedFormsCount());

        // Not all forms are filled in, so completing asks first.
        MapLayersTest.tapSideBarItem(map, 204);
        // Confirms completion in the dialog that asks first.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.bt_complete));
        idleWhileSyncing(app);
        assertTrue(map.isFinishing());
        // The stub wrote the completed task's id to done.txt in the logged-in user's folder.
        assertEquals("5001", new String(Files.readAllBytes(new File(folder.getRoot(), "anna/done.txt").toPath())).trim());

        // A form's path, looked up by its id, shows on the map as a line through its stops.
        flow.openPathOnMap(7001, true, false, null, false);
        MapActivity2 pathMap = MapActivity2Test.open(shadowOf(flow).getNextStartedActivity()).get();
        // The polyline runs through the same three stops, in order.
        assertEquals(stops, MapTaps.polylines(pathMap.getMap()).get(0).getPoints());
    }
}
