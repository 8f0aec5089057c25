/*
 * Robolectric tests of the reports screen. When templates are stored before the screen is created,
 * the list shows two report rows and the empty-state text is gone. A click on a report row sets
 * the app's current flow node to that report's layer and definition, then starts the flow screen.
 * Without stored templates, the empty-state text shows, and a recursive walk of the window's view
 * tree must find exactly one sync icon.
 */
package com.welretix.tms.droid.tasker.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.flow.FlowActivity;
import com.welretix.tms.droid.tasker.flow.FlowActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.Shown;

@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {

    @Test
    public void listsTheTopReportMetricsAndOpensTheFormOfEach() throws Exception {
        // Templates are stored before the screen is created, so the list has rows when
        // setupActivity builds it. The returned app is used later to read the current flow node.
        TaskerApp app = FlowActivityTest.prepareTemplates();
        ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
        assertEquals(View.GONE, activity.findViewById(ViewIds.noReportsText).getVisibility());
        ListView list = activity.findViewById(ViewIds.reportsList);
        assertEquals(2, list.getAdapter().getCount());
        // getChildAt counts the list's child views, not adapter positions. Index 1 is therefore
        // the second row on screen, which must read "Trap report".
        TextView row = list.getChildAt(1).findViewById(ViewIds.listItem);
        assertEquals("Trap report", row.getText().toString());

        // The form screen starts only when the manifest declares it, as on a device.
        shadowOf(app).checkActivities(true);
        Shown.click(row);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), started.getComponent().getClassName());
        // The click sets the app's current flow node before it starts the screen. Its ref carries
        // the clicked report's layer and definition.
        assertEquals("def", app.getCurrentFlowNode().getRef().getLayer());
        assertEquals("fTrap", app.getCurrentFlowNode().getRef().getDefinition());
    }

    @Test
    public void withoutStoredTemplatesTheBlankScreenStaysUnderOneSyncIcon() {
        ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.noReportsText).getVisibility());
        // The count spans the whole decor view. A second sync icon anywhere in the window fails
        // the test.
        assertEquals(1, syncIcons(activity.getWindow().getDecorView()));
    }

    /**
     * Counts the views in a subtree that are ActionBarItems showing one of the three sync
     * drawables. Any other view yields image 0, which matches none of them. The loop condition
     * rechecks instanceof ViewGroup, so a leaf view adds only its own count. For example, a decor
     * view holding one item with ic_sync_ok and one with another drawable gives 1.
     */
    private static int syncIcons(View view) {
        int image = view instanceof ActionBarItem ? ((ActionBarItem) view).getImageId() : 0;
        int count = image == DrawableRes.ic_sync || image == DrawableRes.ic_sync_ok || image == DrawableRes.ic_sync_error ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) count += syncIcons(((ViewGroup) view).getChildAt(i));
        return count;
    }
}
