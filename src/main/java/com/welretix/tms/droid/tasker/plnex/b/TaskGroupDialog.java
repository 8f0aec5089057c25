/*
 * Dialog that lists a group's task titles in a ListView. The titles and the tasks list are filled
 * in the same order, so a tapped row's position picks its task. setGroup can be called again to
 * refresh the list while the dialog is open.
 */
package com.welretix.tms.droid.tasker.plnex.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.plnex.ExecutionActivity;
import com.welretix.tms.droid.tasker.plnex.PlnexActivity;
import com.welretix.tms.droid.tasker.plnex.group.TaskGroup;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

import java.util.List;

/**
 * The tasks of a group, by title. A tap opens the task as the task list opens a single one: an
 * execution task in ExecutionActivity, a task with a plot on the map, any other directly.
 */
public class TaskGroupDialog extends Dialog implements AdapterView.OnItemClickListener {

    private final Activity activity;
    private final ArrayAdapter<String> titles;
    /**
     * Replaced on each setGroup; row positions index into it.
     */
    private List<PlnexTask> tasks;

    public TaskGroupDialog(Activity activity, TaskGroup group) {
        super(activity);
        this.activity = activity;
        setTitle(StringIds.task_list);
        titles = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        ListView list = new ListView(activity);
        list.setAdapter(titles);
        list.setOnItemClickListener(this);
        setContentView(list);
        setGroup(group);
    }

    /**
     * Shows the group as it is now, after the tasks were loaded again.
     */
    public void setGroup(TaskGroup group) {
        tasks = group.getTasks();
        // ArrayAdapter refreshes the list on clear and add by default, so no explicit notify is
        // needed.
        titles.clear();
        for (PlnexTask task : tasks) {
            titles.add(task.title);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlnexTask task = tasks.get(position);
        // The type is checked first, so an execution task opens ExecutionActivity even when it has
        // a plot.
        if ("executionTask".equals(task.type)) {
            activity.startActivity(new Intent(activity, ExecutionActivity.class).putExtra("activity_id", task.id));
        } else if (task.plotId != -1) {
            // Reached only by tasks whose plot id is not -1.
            PlnexActivity.openMapActivity(activity, task);
        } else {
            PlnexTask.start(task, null, true);
        }
    }
}
