/*
 * Robolectric tests that drive the login, map, form and sync screens against a stub server, then
 * check what a sync leaves in the flow store, the session, the sync icon, the error banner and the
 * dialogs. Each test starts its own stub server on a free port and points the server URL setting
 * at it. The background sync runs on its own thread while the main looper only moves when a test
 * idles it, so the helpers alternate sleeping and idling. Forms that reach the server show up as
 * files under a per-user flows folder in the temporary root, which the tests count.
 */
package com.welretix.tms.droid.tasker.sync;

import static com.welretix.tms.droid.tasker.flow.FlowActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.views.ActionBarItem;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.SendStatusFlags.FlowState;
import com.welretix.tms.droid.tasker.flow.engine.FlowEngine;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;
import com.welretix.tms.droid.tasker.login.LoginActivity;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.popups.AlertMessageView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.Shown;
import app.resource.StringResources;
import platform.api.data.entity.User;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;
    private TaskerApp app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub server take any free port, read back through getPort. The temporary
        // folder is its third argument, and sent forms later appear in that folder.
        server = new StubServer(0, new File("stubs/server"), folder.getRoot()).start();
        ServerSettings.getInstance().putString(StringResources.pref_url_base_id, "http://localhost:" + server.getPort() + "/");
        app = TaskerApp.getInstance();
        // The banner is a shared instance that can outlive a test. Hiding it first means later
        // banner assertions only see what this test caused.
        if (AlertMessageView.getInstance() != null) {
            AlertMessageView.getInstance().hide();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in on the login screen and waits for the sync that login starts. */
    private void logIn(String user, String password) throws InterruptedException {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.editUserName)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        Shown.click(login.findViewById(R.id.loginButton));
        // Polls at most 500 times, 10 ms apart (about 5 s), and idles the main looper each round
        // so the login's posted callbacks can run. It stops as soon as the services hold a user.
        for (int i = 0; i < 500 && !app.getServices().hasUser(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Login starts a sync, so the stores are only read once that sync is over.
        awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
        // The map covers the login screen, which stops, so it hears no later login.
        screen.pause().stop();
    }

    private void awaitSync() throws InterruptedException {
        // Waits up to 500 × 20 ms (about 10 s) and never idles the main looper. Reports the sync
        // posts to the main thread therefore stay queued, which the dialog test relies on to step
        // through them one at a time. On timeout it returns quietly and the test's own assertions
        // fail instead.
        for (int i = 0; i < 500 && app.getFlowSyncer().isRunning(); i++) {
            Thread.sleep(20);
        }
    }

    private MapActivity2 openMap() {
        // The tests look for the sync icon in this window's views, so the map is opened with
        // show_action_bar set.
        MapActivity2 map = Robolectric.buildActivity(MapActivity2.class, new Intent().putExtra("show_action_bar", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /**
     * Searches the view tree depth-first and returns the first ActionBarItem showing any of the
     * three sync images, so it finds the icon in whichever state it is. Returns null when there is
     * none.
     */
    private static ActionBarItem syncIcon(View view) {
        if (view instanceof ActionBarItem) {
            int image = ((ActionBarItem) view).getImageId();
            if (image == DrawableRes.ic_sync || image == DrawableRes.ic_sync_ok || image == DrawableRes.ic_sync_error) {
                return (ActionBarItem) view;
            }
        }
        // The instanceof check in the condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ActionBarItem found = syncIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Fills the scouting form from the "+" menu and sends it, as a user does. */
    private void sendScoutingForm(MapActivity2 map) throws InterruptedException {
        // The "+" action starts the form screen from the map, so the map must be the activity
        // whose started intents are read on the next line.
        app.onAddButtonClicked();
        FlowActivity form = Robolectric.buildActivity(FlowActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first item of the form's first list picks the form. The field tagged "plot" is then
        // filled before Next and Send.
        Shown.clickItem((ListView) screen().getChildAt(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen().findViewWithTag("plot")).getText().append("A1");
        Shown.click(screen().findViewById(FlowEngine.CMD_NEXT));
        Shown.click(screen().findViewById(FlowEngine.CMD_SEND));
        // Back on the root menu closes the form.
        form.onBackPressed();
        // Sending starts a sync. The helper waits for it, then idles so its results reach the
        // screens.
        awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginSyncsTheUsersDataAndSendsTheWaitingForm() throws Exception {
        // This form is saved before anyone logs in, so it is already waiting when the login sync
        // runs.
        app.getFlowStore().saveFlow("scouting", "{\"blight\":true}");
        logIn("anna", "field2024");

        assertEquals(1, app.getFlowStore().countFlows(FlowState.SENT));
        // One file in that user's folder is the form the stub server received.
        assertEquals(1, new File(folder.getRoot(), "anna/flows").listFiles().length);
        // What the next screens read: the map's plots, the task list.
        assertEquals(2, new PlotStore(true, -1).getPlotFeatures().length);
        assertEquals(3, ((PlnexTaskStore) app.getTaskStore()).getTasks().length);
        assertEquals(0, app.getSession().getErrorCode());
    }

    @Test
    public void theSyncIconOpensADialogThatFollowsTheProgress() throws Exception {
        logIn("anna", "field2024");
        MapActivity2 map = openMap();
        map.beginSync();
        awaitSync();
        // The sync's reports wait on the main thread. The first spins the icon; a tap on it opens
        // the dialog, which then shows each report as it runs.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Shown.click(syncIcon(map.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SyncDialog);
        TextView percent = (TextView) dialog.findViewById(ViewIds.syncPercentage);
        List<String> shown = new ArrayList<String>();
        // Runs the queued main-thread tasks one by one while the dialog is open, recording each
        // visible percentage the first time it appears. The loop ends when the dialog closes
        // itself at the end of the sync.
        while (dialog.isShowing()) {
            if (percent.getVisibility() == View.VISIBLE && !shown.contains(percent.getText().toString())) {
                shown.add(percent.getText().toString());
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0%", shown.get(0));
        assertEquals("90%", shown.get(shown.size() - 1));
        // The count is of distinct texts, so a percentage repeated by several reports counts once.
        assertEquals(11, shown.size());
    }

    @Test
    public void aStoppedServerShowsTheErrorBannerAndIcon() throws Exception {
        logIn("anna", "field2024");
        MapActivity2 map = openMap();
        app.getFlowStore().saveFlow("scouting", "{}");
        // The form is saved while the server is still up, and the server is stopped only just
        // before the sync begins.
        server.stop();
        map.beginSync();
        awaitSync();
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is marked sent, and the user stays logged in.
        assertEquals(1, app.getFlowStore().countFlows(FlowState.NOT_SENT));
        assertTrue(app.getSession().isAuthenticated());

        assertEquals(DrawableRes.ic_sync_error, syncIcon(map.getWindow().getDecorView()).getImageId());
        assertEquals(102, map.getSyncState());
        AlertMessageView banner = AlertMessageView.getInstance();
        // The banner is attached to the map's root frame, not to a dialog.
        assertEquals(map.getRootFrame(), banner.getParent());
        // Clicking the view at this position inside the banner opens a dialog with the full error
        // text.
        Shown.click(((ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(1)).getChildAt(0));
        TextView body = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.tf_dialog_body);
        assertEquals("Cannot reach the server", body.getText().toString());
    }

    /** Anna's session key goes stale while a form waits, and she syncs from the map. */
    private MapActivity2 syncWithAnExpiredLogin() throws InterruptedException {
        logIn("anna", "field2024");
        User user = app.getServices().getUser();
        // Replacing the stored password and saving the user back to the settings makes the next
        // sync send credentials the stub server refuses.
        user.put("password", "stale");
        ServerSettings.getInstance().putString(StringResources.pref_user_data, user.toString());
        app.getFlowStore().saveFlow("scouting", "{}");
        MapActivity2 map = openMap();
        map.beginSync();
        awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    @Test
    public void anExpiredLoginShowsItsErrorAndGoesBackToLogin() throws Exception {
        MapActivity2 map = syncWithAnExpiredLogin();

        assertEquals(DrawableRes.ic_sync_error, syncIcon(map.getWindow().getDecorView()).getImageId());
        assertTrue(app.getSession().isLoginExpired());
        assertFalse(app.getSession().isAuthenticated());
        AlertMessageView banner = AlertMessageView.getInstance();
        Shown.click(((ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(1)).getChildAt(0));
        TextView body = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.tf_dialog_body);
        assertEquals("Your login has expired, please log in again", body.getText().toString());
        // After the refusal the map starts the login screen and the services no longer hold a
        // user.
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app.getServices().hasUser());
        // Signed out for it, not by a logout: the form waits for her next login, not for another user's.
        assertEquals(1, app.getFlowStore().countFlows(FlowState.NOT_SENT));
        // A different user now logs in. Nothing reaches the server under that user, and that
        // user's store has no waiting form.
        logIn("dora", "dora-pass");
        assertFalse(new File(folder.getRoot(), "dora/flows").exists());
        assertEquals(0, app.getFlowStore().countFlows(FlowState.NOT_SENT));
    }

    @Test
    public void aFormARefusedSessionKeptIsSentAtTheSameUsersNextLogin() throws Exception {
        syncWithAnExpiredLogin();
        logIn("anna", "field2024");
        // Logging in again as the first user sends the form that was kept after the refusal.
        assertEquals(1, new File(folder.getRoot(), "anna/flows").listFiles().length);
    }

    @Test
    public void aFormTheUserLeftUnsentAtLogoutIsNotSentByTheNextUser() throws Exception {
        logIn("anna", "field2024");
        MapActivity2 map = openMap();
        map.beginSync();
        awaitSync();
        // With the server down the form the user sends stays unsent, and logout asks.
        server.stop();
        // Idling runs the sync's queued results after the server is down, and those results
        // rebuild the map.
        shadowOf(Looper.getMainLooper()).idle();
        // The sync built the map again to show what it brought.
        MapActivity2 shown = (MapActivity2) app.getCurrentActivity();
        sendScoutingForm(shown);
        assertEquals(1, app.getFlowStore().countFlows(FlowState.NOT_SENT));
        Shown.clickDrawerItem(shown, ViewIds.nav_logout);
        // Logout asks for confirmation, and bt_complete confirms it.
        Shown.click(ShadowDialog.getLatestDialog().findViewById(ViewIds.bt_complete));
        // The next user's login waits for its own sync.
        assertEquals(0, app.getSession().getLastUpdate());

        // The server is back; the next user logs in and syncs.
        setUp();
        logIn("dora", "dora-pass");
        assertTrue(app.getSession().getLastUpdate() > 0);
        assertFalse(new File(folder.getRoot(), "dora/flows").exists());
    }
}
