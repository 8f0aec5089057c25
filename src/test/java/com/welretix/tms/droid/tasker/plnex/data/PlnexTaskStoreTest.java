/*
 * Robolectric tests of PlnexTaskStore, the store that TaskerApp provides. setUp counts the store's
 * refresh callbacks, so a test can see how many times a sync notified listeners. The tests cover
 * sync replacing the stored tasks, the task count leaving out sent tasks, grouping, the empty
 * store, and loadTask throwing for a missing id. They also show that saved and deleted reports
 * change the forms_completed column, and that loaded tasks count their forms and know each path
 * stop's status.
 */
package com.welretix.tms.droid.tasker.plnex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.plnex.group.TaskGroup;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import client.common.model.items.TaskItem;
import client.common.sync.api.RefreshListener;
import platform.core.data.DataObject;
import platform.core.data.Response;
import platform.core.data.map.DataMap;

@RunWith(RobolectricTestRunner.class)
public class PlnexTaskStoreTest {

    private PlnexTaskStore store;
    /**
     * Counts onRefresh calls from the listener that setUp adds.
     */
    private int refreshes;

    @Before
    public void setUp() {
        store = (PlnexTaskStore) TaskerApp.getInstance().getTaskStore();
        store.addRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
    }

    /**
     * Like PlnexActivityTest.sync, but returns the Response so the test passes it to onSync
     * itself.
     */
    private static Response<DataObject> tasks(String... json) throws Exception {
        Response<DataObject> response = new Response<DataObject>();
        for (String item : json) {
            response.add(new TaskItem(new JSONObject(item)));
        }
        return response;
    }

    private long[] ids(PlnexTask[] tasks) {
        long[] ids = new long[tasks.length];
        // Ids in the order the store returns the tasks.
        for (int i = 0; i < tasks.length; i++) ids[i] = tasks[i].id;
        return ids;
    }

    @Test
    public void syncReplacesTheStoredTasksAndNotifiesOncePerSync() throws Exception {
        store.onSync(tasks("{\"id\":1,\"group_id\":\"G\"}", "{\"id\":2,\"group_id\":\"G\"}", "{\"id\":3}"));
        // The second sync drops task 1, keeps task 2 now marked sent and task 3, and adds task 4;
        // each sync fires one refresh, so the total is 2.
        store.onSync(tasks("{\"id\":2,\"group_id\":\"G\",\"sent\":true}", "{\"id\":3}", "{\"id\":4,\"group_id\":\"G\"}"));

        assertEquals(2, refreshes);
        // Task 1 is gone, so a sync replaces the stored tasks rather than merging with them.
        assertArrayEquals(new long[] {2, 3, 4}, ids(store.getTasks()));
        // The task count leaves out tasks whose report was sent.
        assertEquals(2, store.getTaskCount());
        List<TaskGroup> groups = TaskGroup.fromTasks(store.getTasks());
        // Tasks 2 and 4 share group G, and task 3 has no group and stands alone, giving two groups
        // with two tasks in the first.
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).getTasks().size());
    }

    @Test
    public void noTasksGiveNullAndAMissingTaskThrows() throws Exception {
        // Before any sync, getTasks returns null rather than an empty array.
        assertNull(store.getTasks());
        assertEquals(0, store.getTaskCount());
        try {
            // A missing id does not give null: loadTask reads an empty cursor and throws
            // CursorIndexOutOfBoundsException.
            store.loadTask(9, true);
            throw new AssertionError("no exception");
        } catch (CursorIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void savedAndDeletedReportsMoveTheProgress() throws Exception {
        store.onSync(tasks("{\"id\":7,\"forms_count\":3}"));
        DataMap report = new DataMap();
        // The report names task 7, stop 70, and the task's completed form count at the time of the
        // report.
        report.putLong("activity_id", 7);
        report.putLong("path_stop_id", 70);
        report.putLong("activity_forms_completed_count", 2);
        store.onReportSaved(report);
        // Saving copies the report's count, 2, into the task's forms_completed.
        assertEquals(2, completed(7));

        store.onReportDeleted(report);
        // Deleting the same report takes forms_completed back to 0.
        assertEquals(0, completed(7));
    }

    @Test
    public void aLoadedTaskCountsItsFormsOnlyWithTheirDefinitionsAndKnowsItsStops() throws Exception {
        store.onSync(tasks("{\"id\":7,\"forms_count\":3}"));
        DataMap report = new DataMap();
        report.putLong("activity_id", 7);
        report.putLong("path_stop_id", 70);
        report.putLong("activity_forms_completed_count", 2);
        store.onReportSaved(report);

        // With true the task is loaded with its form definitions and counts the 3 forms from the
        // sync; with false its form count is 0.
        PlnexTask task = store.loadTask(7, true);
        assertEquals(3, task.getFormsCount());
        assertEquals(0, store.loadTask(7, false).getFormsCount());
        // Two of three forms are done, so not all forms are complete.
        assertFalse(task.isAllFormsCompleted());
        // Statuses are keyed "taskId:stopId", so the report at stop 70 makes "7:70" completed and
        // current, while stop 71, never reported, has no status.
        assertTrue(task.getStatus("7:70").isCompleted());
        assertSame(task.getStatus("7:70"), task.getCurrentStatus());
        assertNull(task.getStatus("7:71"));
    }

    private int completed(long id) {
        // The returned cursor is read directly, so it is taken to sit on the task's row; it is
        // closed in finally even when the column is missing.
        Cursor c = store.getTaskCursor(id);
        try {
            return c.getInt(c.getColumnIndexOrThrow("forms_completed"));
        } finally {
            c.close();
        }
    }
}
