/*
 * Keeps plan-and-execute tasks in a local database and hands them to the app as cursors, id lists
 * or built PlnexTask objects. The database is created in onOpen and closed and nulled in onClose,
 * so every query and update method only works between those two calls. onSync makes the stored
 * tasks match a sync response: each task item is saved, each stored id missing from the response
 * is deleted, and registered refresh listeners are then notified once. Report callbacks update
 * activity-level or stop-level progress rows in the same database.
 */
package com.welretix.tms.droid.tasker.plnex.data;

import android.content.res.Resources;
import android.database.Cursor;

import client.common.app.store.BaseStore;
import client.common.model.items.TaskItem;
import client.common.sync.api.TaskCallback;
import client.common.sync.api.RefreshListener;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.plnex.model.PlnexTask;
import com.welretix.tms.droid.tasker.plnex.search.PlnexSearchMapLayer;

import platform.core.data.DataObject;
import platform.core.data.Response;
import platform.core.data.map.DataMap;

import app.resource.AppManager;
import app.resource.util.MapStyle;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class PlnexTaskStore extends BaseStore 
    implements TaskCallback {
    
    /**
     * Null before onOpen and after onClose; every other member dereferences it without a check.
     */
    private PlnexTaskDb db;
    
    @Override
    protected void onOpen() {
        
        super.onOpen();
        
        db = new PlnexTaskDb(getContext());
    }
    
    @Override
    protected void onClose() {
    
        super.onClose();
        
        db.close();
        db = null;
    }

    /**
     * Walks every row of the id cursor; an empty cursor gives an empty list, and the cursor is
     * closed in finally even if reading a row throws.
     */
    public List<Long> getTaskIds() {
        Cursor cursor = db.queryTaskIds();
        List<Long> taskIds = new ArrayList<Long>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    taskIds.add(PlnexTaskDb.readId(cursor));
                }
                while (cursor.moveToNext());
            }
        }
        finally {
            cursor.close();
        }
        
        return taskIds;
    }
    
    public PlnexTask[] getTasks() {        
        return loadTasks(true, true, false, true);        
    }
    
    /**
     * Builds one task per row of the all-tasks cursor and inserts each at the position that keeps
     * the list ordered by distance, an insertion sort done while reading. The result is an array
     * of the successfully built tasks, or null (not an empty array) when the cursor has no rows.
     */
    public PlnexTask[] loadTasks(boolean sortByDistanceAsc, boolean withFormDefs, boolean withPrevReports, boolean withLastReport) {
        
        ArrayList<PlnexTask> tasks = new ArrayList<PlnexTask>(5);
        
        MapLayersRepository layersRepository = AppManager.getInstance().getService(MapLayersRepository.class);
        Cursor cursor = getAllTasksCursor();

        try {
            if (cursor.getCount() == 0) {
                // The finally block still closes the cursor on this early return.
                return null;
            }
            
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(TaskerApp.getInstance()); 
            Resources res = TaskerApp.getInstance().getResources();
            
            if (cursor.moveToFirst()) {
                do {
    
                    PlnexTask task;
    
                    try {
                        
                        task = createTask(cursor, layersRepository, dateFormat, res, withFormDefs, withPrevReports, withLastReport);
                    }
                    catch (Throwable err) {
                        err.printStackTrace();
                        // Inside a do-while, continue jumps to the moveToNext() condition, so a
                        // row whose task fails to build is logged and skipped while the loop still
                        // advances.
                        continue;
                    }
    
                    int pos = 0;
    
                    // Ascending order
                    if(sortByDistanceAsc) {
                        // Find the insertion point that keeps the list
                        // sorted in asc order. 
                        while (pos < tasks.size()) {
                            PlnexTask at = tasks.get(pos);
                            // Using <= moves past equal distances, so ties keep cursor order; e.g.
                            // list distances [1, 3, 3] and a new task at 3 gives pos 3, appending
                            // it after both 3s.
                            if (at.distance <= task.distance)
                                pos++;
                            else
                                break;
                        }
                        // Desc order
                    } else {
                        // Find the insertion point that keeps the list
                        // sorted in desc order. 
                        while (pos < tasks.size()) {
                            PlnexTask at = tasks.get(pos);
                            // Same tie rule in descending order; e.g. list [5, 2] and a new task
                            // at 2 passes both entries and is appended at index 2.
                            if (at.distance >= task.distance)
                                pos++;
                            else
                                break;
                        }
                    }
                    tasks.add(pos, task);
    
                } while (cursor.moveToNext());
    
            }
    
            return tasks.toArray(new PlnexTask[tasks.size()]);
        }
        finally {
            cursor.close();
        }
    }
    
    private PlnexTask createTask(Cursor cursor, MapLayersRepository layersRepository, DateFormat dateFormat, Resources res, boolean withFormDefs, boolean withPrevReports, boolean withLastReport) {
        return new PlnexTask(cursor, layersRepository, this, dateFormat, res, withFormDefs, withPrevReports, withLastReport);
    }

    /**
     * Returns the same query as getTaskCursorById.
     */
    public Cursor getTaskCursor(long taskId) {
        return db.queryTask(taskId);
    }

    public Cursor getStopsCursor(long taskId) {
        return db.queryStops(taskId);
    }

    public Cursor getAllTasksCursor() {
        return db.queryAllTasks();
    }
    
    public Cursor getTaskCursorById(long taskId) {
        return db.queryTask(taskId);
    }

    /**
     * The task is built from the cursor as returned, without moving it to a row;
     * PlnexUiLayer.onResume handles a CursorIndexOutOfBoundsException raised through this call. No
     * previous or last reports are loaded.
     */
    public PlnexTask loadTask(long taskId, boolean includeFormDefs) {
        
        Cursor cursor = getTaskCursor(taskId);
        
        try {
            
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(TaskerApp.getInstance()); 
            return createTask(cursor,
                AppManager.getInstance().getService(MapLayersRepository.class),
                dateFormat,
                TaskerApp.getInstance().getResources(),
                includeFormDefs,
                false,
                false);
        }
        finally {
            cursor.close();
        }
    }
    
    public void unregisterListener(RefreshListener listener) {
        
        db.unregisterListener(listener);
    }
    
    @Override
    public void clearAll() {
        db.deleteAll();        
    }
    
    @Override
    public void addRefreshListener(RefreshListener listener) {
        db.registerListener(listener);
    }

    @Override
    public void removeRefreshListener(RefreshListener listener) {
        db.unregisterListener(listener);
    }

    @Override
    public void onReportDeleted(DataMap taskReport) {
        
        // Clears the stored progress of the activity named by the report's activity_id.
        long actId = taskReport.getLong("activity_id");
        db.clearActivityProgress(actId);
    }

    @Override
    public int getTaskCount() {
        // Looks up the store service instead of using this instance, loads all tasks with getTasks
        // and counts what filterTasks keeps.
        return PlnexSearchMapLayer.filterTasks(
            AppManager.getInstance()
            .getService(PlnexTaskStore.class)
            .getTasks())
            .size();
    }

    @Override
    public void onReportSaved(DataMap taskReport) {
        
        long activityId = taskReport.getLong("activity_id");
        
        Long stopId = taskReport.getLong("path_stop_id");
        int completedFormsCount = taskReport.getInt("activity_forms_completed_count");

        // A report tied to a stop updates that stop's progress and stores the serialized report;
        // otherwise only the activity's completed-forms count is written.
        if (stopId != null) {
            db.updateStopProgress(activityId, stopId, true, completedFormsCount, taskReport.serialize(true));
        }
        else {
            db.updateActivityProgress(activityId, completedFormsCount);
        }
    }
    
    @Override
public void onSync (
            Response<DataObject> response) {

        // Collect the stored task ids; those missing from the response are deleted below
        Cursor cur = db.queryTaskIds();
        ArrayList<Long> taskIds = new ArrayList<Long>();
        try {
            if (cur.moveToFirst()) {
                do {
                    taskIds.add(PlnexTaskDb.readId(cur));
                } while (cur.moveToNext());
            }
        }
        finally {
            cur.close();
        }
        
        // Fetched once and passed to every saveTask call in the loop.
        MapStyle[] mapStyles = LegendItem.getMapStyles();
        
        for (DataObject item : response.getItems()) {
            
            // Filter item
            if (item instanceof TaskItem) {

                TaskItem taskItem = (TaskItem) item;
                
                // Removing each id found in the response leaves only ids that are stored but no
                // longer sent; e.g. stored [1, 2, 3] and response tasks 2 and 4 saves 2 and 4,
                // then deletes 1 and 3.
                int existingIdx = taskIds.indexOf(taskItem.getId());
                if (existingIdx != -1) {
                    taskIds.remove(existingIdx);
                }
                db.saveTask(taskItem, mapStyles);
            }
        }
        
        for (Long deleteTaskId : taskIds) {
            db.deleteTask(deleteTaskId);
        }

        // Listeners are notified once, after all saves and deletes are done.
        db.notifyListeners();
    }

}
