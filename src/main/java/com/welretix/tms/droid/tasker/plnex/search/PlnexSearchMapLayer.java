/*
 * Keeps the tasks whose sent flag is false, in array order, in a new list the caller may change;
 * the array itself is left as it is.
 */
package com.welretix.tms.droid.tasker.plnex.search;

import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Task search on the map.
 */
public class PlnexSearchMapLayer {

    /**
     * The tasks still to be done: those whose report was not sent. null gives an empty list.
     */
    public static List<PlnexTask> filterTasks(PlnexTask[] tasks) {
        List<PlnexTask> open = new ArrayList<PlnexTask>();
        if (tasks != null) {
            for (PlnexTask task : tasks) {
                if (!task.sent) {
                    open.add(task);
                }
            }
        }
        return open;
    }
}
