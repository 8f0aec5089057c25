/*
 * Read-only drive summary. It loads the task named by activity_id and finds the machine's name by
 * matching the resourceId extra against every resource of every task activity. It then lists the
 * title, machine, starting hour meter and implement width as plain text rows. Apart from the task
 * itself, every value comes from intent extras set by the opening screen.
 */
package com.welretix.tms.droid.tasker.plnex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.LocationPermissionActivity;
import app.util.Logger;

import c.c.b.e.ActivityRecord;
import c.c.b.e.ResourceRecord;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

/**
 * The drive of an execution task, with what DriveInfoActivity took: the machine (a resource of
 * the task's activities), the hour meter at the start and the implement width.
 */
public class AgTrackActivity extends LocationPermissionActivity {

    @Override
    public boolean usesThemedActionBar() {
        return true;
    }

    @Override
    public boolean usesTabs() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PlnexTask task = ((PlnexTaskStore) TaskerApp.getInstance().getTaskStore())
            .loadTask(intent.getLongExtra("activity_id", -1), false);
        long resourceId = intent.getLongExtra("resourceId", -1);
        String machine = null;
        // Every resource is checked, so if several carry the id, the last one's name wins.
        for (ActivityRecord activity : task.activityData.getActivities()) {
            for (ResourceRecord resource : activity.getResources()) {
                if (resource.getId() == resourceId) {
                    machine = resource.getName();
                }
            }
        }
        // A missing machine is logged with the task id, and the screen is still built.
        if (machine == null) {
            Logger.error(PlnexErrors.ERROR_EXECUTION_RESOURCE_NOT_FOUND, "Resource " + resourceId + " of task " + task.id);
        }

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        addLine(column, task.title);
        addLine(column, getString(StringIds.machine) + ": " + machine);
        // 0 when the extra is absent.
        addLine(column, getString(StringIds.hour_meter) + ": " + intent.getIntExtra("startHourMeter", 0));
        // The width label is a format string whose placeholder takes the unit "m"; the implement
        // extra is appended as text.
        addLine(column, String.format(getString(StringIds.implement_width), "m") + ": " + intent.getStringExtra("implement"));
        setContentView(column);
        setTitle(StringIds.ag_track);
        initBackAction();
    }

    /**
     * Adds one text row with a fixed size and padding; rows appear in the order of the calls.
     */
    private void addLine(LinearLayout column, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        line.setTextSize(18);
        line.setPadding(24, 12, 24, 12);
        column.addView(line);
    }
}
