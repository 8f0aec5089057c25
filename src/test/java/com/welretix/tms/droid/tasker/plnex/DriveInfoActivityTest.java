/*
 * Robolectric tests of the drive info form that an execution task opens. The first test syncs the
 * SPRAY task, opens ExecutionActivity for task 5003 and follows its "Drive info" button to
 * DriveInfoActivity. It then checks that the form refuses to complete until a machine is picked
 * from a floating panel, and that it afterwards starts AgTrackActivity with the chosen resource,
 * hour meter and width. The second test checks that the form finishes at once when its task id or
 * the task's activity cannot be found. The activities read tasks from the app's task store, so
 * each test syncs what it needs before opening them.
 */
package com.welretix.tms.droid.tasker.plnex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.base.Shown;
import app.resource.widgets.FloatingPanel;

import com.welretix.tms.droid.tasker.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DriveInfoActivityTest {

    /**
     * Builds DriveInfoActivity through create, start and resume, with only the "activity_id"
     * extra, which is the same extra the execution screen's intent carries.
     */
    private static DriveInfoActivity open(long activityId) {
        return Robolectric.buildActivity(DriveInfoActivity.class, new Intent().putExtra("activity_id", activityId)).setup().get();
    }

    /**
     * Each form row is a compound view: the row's id finds the wrapper, and text_field inside it
     * is the EditText, so this cast fails if a row's layout changes.
     */
    private static EditText field(View root, int id) {
        return (EditText) root.findViewById(id).findViewById(ViewIds.text_field);
    }

    @Test
    public void driveInfoTakesAMachineHourMeterAndWidthAndStartsTheDrive() throws Exception {
        PlnexActivityTest.sync(PlnexActivityTest.SPRAY);
        ExecutionActivity execution = Robolectric.buildActivity(ExecutionActivity.class,
                new Intent().putExtra("activity_id", 5003L)).setup().get();
        ArrayList<View> buttons = new ArrayList<View>();
        // The button is found by its visible text rather than by an id, so buttons.get(0) is the
        // first view whose text contains "Drive info".
        execution.getWindow().getDecorView().findViewsWithText(buttons, "Drive info", View.FIND_VIEWS_WITH_TEXT);
        Shown.click(buttons.get(0));
        Intent form = shadowOf(execution).getNextStartedActivity();
        assertEquals(5003, form.getLongExtra("activity_id", -1));
        DriveInfoActivity drive = Robolectric.buildActivity(DriveInfoActivity.class, form).setup().get();
        View main = drive.findViewById(ViewIds.main_view);
        field(main, ViewIds.hour_meter).setText("1200");
        // The width is typed with spaces around it, and the "implement" extra below is expected to
        // be "24", so the form trims what it passes on.
        field(main, ViewIds.implement_width).setText(" 24 ");
        // Both numbers are filled in but no machine is chosen yet, so completing must only show
        // the toast and start no activity.
        Shown.click(drive.findViewById(ViewIds.bt_complete));
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(drive).getNextStartedActivity());

        Shown.click(drive.findViewById(ViewIds.resources).findViewById(ViewIds.button));
        FrameLayout root = drive.findViewById(ViewIds.root_view);
        // The machine picker is taken to be the last child added to the root frame, and its list
        // the second child of its first child, so this lookup depends on that layout.
        FloatingPanel panel = (FloatingPanel) root.getChildAt(root.getChildCount() - 1);
        ListView machines = (ListView) ((ViewGroup) panel.getChildAt(0)).getChildAt(1);
        // Robolectric's ListView creates no item views until populateItems runs, so clickItem
        // would find no row before it.
        shadowOf(machines).populateItems();
        Shown.clickItem(machines, 0);
        // "Tractor" is the name of resource 1 in SPRAY's activity 31, shown in the resources row
        // once it is picked.
        assertEquals("Tractor", field(drive.findViewById(ViewIds.resources), ViewIds.main_layout).getText().toString());

        Shown.click(drive.findViewById(ViewIds.bt_complete));
        Intent track = shadowOf(drive).getNextStartedActivity();
        assertEquals(AgTrackActivity.class.getName(), track.getComponent().getClassName());
        // Resource id 1 comes from SPRAY's activities JSON, the hour meter arrives as an int, and
        // the width stays a string.
        assertEquals(1, track.getLongExtra("resourceId", -1));
        assertEquals(1200, track.getIntExtra("startHourMeter", -1));
        assertEquals("24", track.getStringExtra("implement"));
        assertTrue(drive.isFinishing());
        AgTrackActivity tracking = Robolectric.buildActivity(AgTrackActivity.class, track).setup().get();
        ArrayList<View> lines = new ArrayList<View>();
        // Exactly one view on the tracking screen shows the picked machine's name.
        tracking.getWindow().getDecorView().findViewsWithText(lines, "Machine: Tractor", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, lines.size());
    }

    @Test
    public void withoutATaskOrItsActivityTheFormCloses() throws Exception {
        // An id of -1 matches no task, even before any sync.
        assertTrue(open(-1).isFinishing());
        // With entity_id changed to 32, task 5003 points at an activity that its activities list,
        // which holds only id 31, lacks, so the form must close as well.
        PlnexActivityTest.sync(PlnexActivityTest.SPRAY.replace("\"entity_id\":31", "\"entity_id\":32"));
        assertTrue(open(5003).isFinishing());
    }
}
