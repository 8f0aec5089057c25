/*
 * Groups tasks by group id in a single pass over the array. A LinkedHashMap returns the groups in
 * the order each group's first task appeared, and each group's list keeps its tasks in array
 * order.
 */
package com.welretix.tms.droid.tasker.plnex.group;

import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tasks sharing a group id, in the order the first of each group came.
 */
public class TaskGroup {

    private final String key;
    private final List<PlnexTask> tasks = new ArrayList<PlnexTask>();

    public TaskGroup(String key) {
        this.key = key;
    }

    /**
     * A task without a group id makes a group of its own. null gives no groups.
     */
    public static List<TaskGroup> fromTasks(PlnexTask[] tasks) {
        Map<String, TaskGroup> groups = new LinkedHashMap<String, TaskGroup>();
        if (tasks != null) {
            for (PlnexTask task : tasks) {
                // A task with no group id gets the key "#" plus its own id, so it forms a group of
                // its own: task 7 with no group becomes "#7".
                String key = task.groupId != null ? task.groupId : "#" + task.id;
                TaskGroup group = groups.get(key);
                if (group == null) {
                    groups.put(key, group = new TaskGroup(key));
                }
                group.tasks.add(task);
            }
        }
        return new ArrayList<TaskGroup>(groups.values());
    }

    public String getKey() {
        return key;
    }

    public List<PlnexTask> getTasks() {
        // Returns the live list rather than a copy, so a caller that changes it changes the group.
        return tasks;
    }
}
