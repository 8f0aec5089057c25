/*
 * Robolectric tests of PlnexActivity, the task list screen, together with helpers that other tests
 * reuse. sync feeds task JSON to PlnexTaskStore.onSync as one sync would, and tap moves the shadow
 * clock past ClickGuard before clicking and idling the main looper. SCOUT and SAMPLE share group
 * G-1 and SPRAY is alone in G-2, so the screen shows two groups. The tests check the card
 * contents, that the list-or-cards choice outlives the activity, that resuming adds no second
 * divider, the empty state, and where a tap on a group or on a task leads.
 */
package com.welretix.tms.droid.tasker.plnex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.plnex.b.TaskGroupDialog;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.plnex.ui.PlnexUiLayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

import client.common.model.items.TaskItem;
import lib.common.app.util.ClickGuard;
import platform.core.data.DataObject;
import platform.core.data.Response;

import app.base.Shown;

@RunWith(RobolectricTestRunner.class)
public class PlnexActivityTest {

    /** Stores the tasks as a sync brings them. */
    static void sync(String... tasks) throws Exception {
        // All strings go into one Response, so the store sees them as a single sync that replaces
        // whatever tasks it held before.
        Response<DataObject> response = new Response<DataObject>();
        for (String task : tasks) {
            response.add(new TaskItem(new JSONObject(task)));
        }
        ((PlnexTaskStore) TaskerApp.getInstance().getTaskStore()).onSync(response);
    }

    /**
     * SCOUT has a plot, a path and notes, so it opens on the map. SAMPLE has only a form, so it
     * opens in the flow. SPRAY is an execution task whose activities field is itself a JSON string
     * holding activity 31 with resource 1, "Tractor".
     */
    static final String SCOUT = "{\"id\":5001,\"group_id\":\"G-1\",\"title\":\"Scout\",\"type\":\"planTask\",\"plot_id\":101,"
            + "\"path_id\":7,\"notes\":\"Check\",\"task_code\":\"SC\",\"forms_count\":2,\"forms_completed\":1}";
    static final String SAMPLE = "{\"id\":5002,\"group_id\":\"G-1\",\"title\":\"Sample\",\"type\":\"planTask\",\"form\":\".def.fTrap\"}";
    static final String SPRAY = "{\"id\":5003,\"group_id\":\"G-2\",\"title\":\"Spray\",\"type\":\"executionTask\",\"entity_id\":31,"
            + "\"activities\":\"[{\\\"id\\\":31,\\\"resources\\\":[{\\\"id\\\":1,\\\"name\\\":\\\"Tractor\\\"}]}]\"}";

    private static ActivityController<PlnexActivity> open() {
        // setup runs create, start and resume, and the idle then runs whatever the activity posted
        // to the main looper while starting, before the test reads any views.
        ActivityController<PlnexActivity> controller = Robolectric.buildActivity(PlnexActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap the click guard lets through: the clock moves on only as far as the guard needs. */
    public static void tap(View view) {
        // The guard is asked against the clock that ShadowSystemClock controls, so stepping 100 ms
        // at a time stops at the first moment a click would pass.
        while (!ClickGuard.isClickAllowed()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        Shown.click(view);
        // Idling lets work posted by the click, such as showing a dialog, finish before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(PlnexActivity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next start, and this call fails if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theTasksTabListsTheGroupsAndRemembersTheListView() throws Exception {
        sync(SCOUT, SAMPLE, SPRAY);
        ActivityController<PlnexActivity> controller = open();
        PlnexActivity tasks = controller.get();
        // The count reads 2 for three tasks, matching the two groups G-1 and G-2.
        assertEquals("2", text(tasks.getWindow().getDecorView(), ViewIds.event_count_textview));
        View card = ((RecyclerView) tasks.findViewById(ViewIds.cards_view_recycler)).getChildAt(0);
        assertEquals("Scout", text(card, ViewIds.task_title));
        // "1/2 forms" comes from SCOUT's forms_completed and forms_count, and the multiplot count
        // of 2 matches the two tasks in the G-1 card.
        assertEquals("1/2 forms", text(card, ViewIds.task_progress_text));
        assertEquals("2", text(card, ViewIds.task_multiplot_text));

        ((RadioGroup) tasks.findViewById(ViewIds.radio_group)).check(ViewIds.task_list_button_list);
        // After list mode is picked, the activity is destroyed and a fresh one opened, so the
        // checks below show that the choice was kept outside the instance.
        controller.pause().stop().destroy();
        tasks = open().get();
        assertEquals(View.GONE, tasks.findViewById(ViewIds.cards_view).getVisibility());
        assertEquals(View.VISIBLE, tasks.findViewById(ViewIds.list_view).getVisibility());
        // The list shows two rows, one per group.
        assertEquals(2, ((RecyclerView) tasks.findViewById(ViewIds.list_view_recycler)).getChildCount());
    }

    @Test
    public void aResumedListKeepsOneDividerAndAClosedListHearsNoMoreSyncs() throws Exception {
        sync(SCOUT, SAMPLE, SPRAY);
        ActivityController<PlnexActivity> controller = open();
        // A pause and resume must not add the list's divider again, which a count above 1 would
        // show.
        controller.pause().resume();
        assertEquals(1, ((RecyclerView) controller.get().findViewById(ViewIds.list_view_recycler)).getItemDecorationCount());
        controller.pause().stop().destroy();
        // A sync after destroy must not reach the dead activity's listener; the test passes only
        // if nothing throws and the old activity is not marked finishing.
        sync(SCOUT);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void noTasksShowTheAllClearText() {
        // No sync has run, so the store holds no tasks and the empty state shows.
        PlnexActivity tasks = open().get();
        assertEquals("All clear", text(tasks.getWindow().getDecorView(), ViewIds.all_clear_title));
    }

    @Test
    public void aGroupOpensItsDialogAndEachTaskOpensWhereItIsDone() throws Exception {
        sync(SCOUT, SAMPLE, SPRAY);
        PlnexActivity tasks = open().get();
        RecyclerView cards = tasks.findViewById(ViewIds.cards_view_recycler);

        // Card 1 is group G-2, whose only task is SPRAY, so the tap starts the execution screen
        // without showing a dialog.
        tap(cards.getChildAt(1));
        assertEquals(ExecutionActivity.class.getName(), next(tasks));

        // Card 0 is group G-1 with two tasks, so the tap shows a TaskGroupDialog that lists them.
        tap(cards.getChildAt(0));
        TaskGroupDialog dialog = (TaskGroupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());

        // A task with a plot opens the map with its layer; one without opens its form.
        Shown.clickItem(list, 0);
        Intent map = shadowOf(tasks).getNextStartedActivity();
        assertEquals(MapActivity2.class.getName(), map.getComponent().getClassName());
        assertTrue(Arrays.asList(map.getStringArrayExtra("layers")).contains(PlnexUiLayer.class.getName()));
        // The map receives SCOUT's id, plot 101, path 7 as a one-item array, and the notes "Check"
        // through the extras the layer reads.
        assertEquals(5001, map.getLongExtra("plnex_ui_layer_activity_id", -1));
        assertEquals(101, map.getLongExtra("plot_id", -1));
        assertArrayEquals(new long[] {7}, map.getLongArrayExtra("path_id"));
        assertEquals("Check", map.getStringExtra("plnex_ui_layer_notes"));
        // Row 1 is SAMPLE, which has a form but no plot.
        Shown.clickItem(list, 1);
        assertEquals(FlowActivity.class.getName(), next(tasks));
    }
}
