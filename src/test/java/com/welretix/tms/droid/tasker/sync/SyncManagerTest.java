/*
 * Tests how SyncManager turns the session, the age of the last update and error codes into status
 * reports for bound screens. Each report reaches a FlowSyncerTest.Recorder as "badge <status>
 * <message>". Error handling is posted to the main looper, so tests idle it before reading
 * reports. The manager is the app's shared instance, and setUp binds the recorder to it under the
 * tag "test".
 */
package com.welretix.tms.droid.tasker.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.TaskerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.LocationPermissionActivity;
import app.resource.StringResources;
import client.common.model.requests.Request;
import client.common.sync.api.reports.ReportBatch;
import platform.api.data.entity.User;
import platform.core.data.map.DataMap;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private final FlowSyncerTest.Recorder screen = new FlowSyncerTest.Recorder();
    private TaskerApp app;
    private SyncManager manager;

    @Before
    public void setUp() {
        app = TaskerApp.getInstance();
        manager = app.getSyncManager();
        Robolectric.buildActivity(LocationPermissionActivity.class).setup();
        manager.bind(screen, "test");
    }

    /**
     * A stored user with only a login is enough for the session checks here, and no password is
     * set.
     */
    private static void signIn() {
        User user = new User();
        user.setLogin("anna");
        ServerSettings.getInstance().putString(StringResources.pref_user_data, user.toString());
    }

    @Test
    public void statusFollowsTheSessionAndTheAgeOfTheData() {
        signIn();
        // An update 5 minutes old gives status 3 and true. An update 25 hours old gives status 2
        // and false, past the 24-hour mark its message names.
        app.getSession().setLastUpdate(System.currentTimeMillis() - 5 * 60 * 1000L);
        assertTrue(manager.checkSyncStatus());
        assertEquals("badge 3 Last synchronized 5 minutes ago", screen.last());

        app.getSession().setLastUpdate(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertFalse(manager.checkSyncStatus());
        assertEquals("badge 2 Last sync more than 24 hours ago", screen.last());
        // An error status holds until a sync succeeds; a new binder gets it replayed.
        app.releaseServices();
        // The report count stays at 2: the held error status is not reported again.
        assertFalse(manager.checkSyncStatus());
        assertEquals(2, screen.reports.size());
        FlowSyncerTest.Recorder late = new FlowSyncerTest.Recorder();
        // A screen bound later gets the held status replayed at once on bind.
        manager.bind(late, "late");
        assertEquals("badge 2 Last sync more than 24 hours ago", late.last());

        // A sync result of 1 reports status 1, which arrives as the third report.
        manager.onSyncResult(1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("badge 1 Sync failed", screen.reports.get(2));
    }

    @Test
    public void onlySyncErrorCodesCountAndRecoverableOnesAreStatusOne() {
        signIn();
        // Code 5 is not a sync error code, so nothing is reported at all.
        manager.handleError(5, "not a sync error");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.reports.isEmpty());

        manager.handleError(FlowSyncer.SERVER_ERROR, "down");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("badge 2 down", screen.last());

        // resetStatus(0) clears the held error so the next error can report. A TIMEOUT with no
        // message falls back to "Unknown error" at status 1.
        manager.resetStatus(0);
        manager.handleError(FlowSyncer.TIMEOUT, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("badge 1 Unknown error", screen.last());
    }

    @Test
    public void anErrorCodeFromTheSyncEngineIsAnErrorStatus() {
        // No sign-in is needed for an error code posted by the sync engine to be reported.
        manager.postErrorCode(FlowSyncer.TIMEOUT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("badge 1 Unknown error", screen.last());
    }

    @Test
    public void waitingFormsAndReportsMakeTheModuleActive() {
        assertFalse(manager.getState().isActive());
        app.getFlowStore().saveFlow("scouting", "{}");
        manager.syncFlows();
        assertTrue(manager.getState().isActive());

        // Clearing the flows table leaves the report batch as the only pending item, which still
        // makes the module active.
        app.getFlowStore().getDatabase().delete("flows", null);
        ReportBatch batch = new ReportBatch(new Request("dDone"));
        batch.addReports(new DataMap());
        manager.submit(false, batch);
        manager.syncFlows();
        assertTrue(manager.getState().isActive());
        assertEquals(1, app.getSession().countPendingItems());
    }
}
