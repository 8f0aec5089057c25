/*
 * Opens an execution task by its activity_id extra. It shows completed against total forms and a
 * button that passes the same id to DriveInfoActivity. The id is kept in a field because the click
 * comes after onCreate.
 */
package com.welretix.tms.droid.tasker.plnex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.LocationPermissionActivity;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

/**
 * An execution task: its title and forms done, and the way to its drive (DriveInfoActivity).
 */
public class ExecutionActivity extends LocationPermissionActivity implements View.OnClickListener {

    private long activityId;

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
        // -1 when the extra is absent; the same value is then passed to DriveInfoActivity.
        activityId = getIntent().getLongExtra("activity_id", -1);
        PlnexTask task = ((PlnexTaskStore) TaskerApp.getInstance().getTaskStore()).loadTask(activityId, true);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(24, 24, 24, 24);
        TextView progress = new TextView(this);
        // The progress string is formatted with the completed count first and the total second,
        // for example 2 and 5.
        progress.setText(getString(StringIds.plnex_task_progress, task.getCompletedFormsCount(), task.getFormsCount()));
        column.addView(progress);
        Button drive = new Button(this);
        drive.setText(StringIds.drive_info);
        drive.setOnClickListener(this);
        column.addView(drive);
        setContentView(column);
        setTitle(task.title);
        initBackAction();
    }

    @Override
    public void onClick(View view) {
        // Only the drive button has this listener, so any click starts DriveInfoActivity.
        startActivity(new Intent(this, DriveInfoActivity.class).putExtra("activity_id", activityId));
    }
}
