/*
 * SQLite store of downloaded plan-and-execute tasks in two tables. tasks keeps summary columns
 * plus the full item in data. stops keeps one row per task and stop, keyed by both ids. Progress
 * writes go through updateActivityProgress, which notifies listeners after changing
 * forms_completed, so updateStopProgress and clearActivityProgress also notify exactly once.
 */
package com.welretix.tms.droid.tasker.plnex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import client.common.model.items.TaskItem;

import com.welretix.tms.droid.tasker.gis.properties.BaseDbHelper;
import com.welretix.tms.droid.tasker.plnex.PlnexErrors;

import app.resource.util.MapStyle;
import app.util.Logger;

/**
 * The plan-and-execute tasks that sync downloaded (one row per activity), with the progress of
 * their forms and path stops.
 */
public class PlnexTaskDb extends BaseDbHelper {

    /**
     * Table names, visible to the rest of the package.
     */
    static final String TASKS = "tasks", STOPS = "stops";

    public PlnexTaskDb(Context context) {
        // Schema version 1; raising it runs onUpgrade, which wipes both tables.
        super(context, "plnex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY, group_id TEXT, title TEXT, type TEXT, "
                + "task_code TEXT, task_type TEXT, plot_id INTEGER, path_id INTEGER, notes TEXT, lat REAL, lon REAL, "
                + "forms_count INTEGER, forms_completed INTEGER, sent INTEGER, data TEXT)");
            // The composite key allows one row per stop of each task.
            db.execSQL("CREATE TABLE stops (activity_id INTEGER, stop_id INTEGER, done INTEGER, report TEXT, "
                + "PRIMARY KEY (activity_id, stop_id))");
        } catch (SQLException e) {
            Logger.error(PlnexErrors.ERROR_ON_CREATE, e);
            // Rethrown after logging so that opening the database still fails.
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops rather than migrates, so downloaded tasks and saved stop reports are
            // discarded.
            db.execSQL("DROP TABLE IF EXISTS tasks");
            db.execSQL("DROP TABLE IF EXISTS stops");
            onCreate(db);
        } catch (SQLException e) {
            Logger.error(PlnexErrors.ERROR_ON_UPGRADE, e);
            throw e;
        }
    }

    public static Long readId(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks _id, for
        // example with a projection that leaves it out.
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    public Cursor queryTaskIds() {
        return query(TASKS, new String[] {"_id"}, null, null);
    }

    /**
     * The task's stop rows, in the order their reports were saved.
     */
    public Cursor queryStops(long activityId) {
        // Ordered by SQLite's rowid, which grows as rows are added.
        return getReadableDatabase().query(STOPS, null, "activity_id = ?", new String[] {Long.toString(activityId)},
            null, null, "rowid");
    }

    public Cursor queryAllTasks() {
        return query(TASKS, null, null, null);
    }

    /**
     * The cursor stands on the task's row; reading it throws CursorIndexOutOfBoundsException when
     * there is no such task.
     */
    public Cursor queryTask(long taskId) {
        Cursor cursor = query(TASKS, null, "_id = ?", new String[] {Long.toString(taskId)});
        // The cursor is returned even when empty; moveToFirst just returns false then.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Stores a downloaded task, replacing the stored one with its id. The item's own JSON is kept
     * whole in the data column.
     */
    public void saveTask(TaskItem item, MapStyle[] mapStyles) {
        ContentValues values = new ContentValues();
        values.put("_id", item.getId());
        values.put("group_id", item.getString("group_id"));
        values.put("title", item.getString("title"));
        values.put("type", item.getString("type"));
        values.put("task_code", item.getString("task_code"));
        values.put("task_type", item.getString("task_type"));
        // -1 stands for no plot or path, so readers test against -1 rather than null.
        values.put("plot_id", item.has("plot_id") ? item.getLong("plot_id") : -1L);
        values.put("path_id", item.has("path_id") ? item.getLong("path_id") : -1L);
        values.put("notes", item.getString("notes"));
        // Coordinates arrive as text; the REAL column affinity stores numeric text as a number.
        values.put("lat", item.getString("lat"));
        values.put("lon", item.getString("lon"));
        values.put("forms_count", item.getInt("forms_count"));
        values.put("forms_completed", item.getInt("forms_completed"));
        // Booleans are stored as 1 or 0.
        values.put("sent", item.getBoolean("sent") ? 1 : 0);
        values.put("data", item.serialize(false));
        // A -1 row id means the insert failed; it is only logged.
        if (insertRow(TASKS, values) == -1) {
            Logger.error(PlnexErrors.ERROR_ACTIVITY_INSERT, "Task " + item.getId() + " not stored");
        }
    }

    public void deleteTask(Long taskId) {
        // Removes the stops too, so no progress of a deleted task remains.
        deleteRows(TASKS, "_id = ?", new String[] {taskId.toString()});
        deleteRows(STOPS, "activity_id = ?", new String[] {taskId.toString()});
    }

    public void deleteAll() {
        try {
            // Both tables are emptied in one try, so a failure on the first skips the second.
            // Listeners are told either way.
            clearTable(TASKS);
            clearTable(STOPS);
            Logger.info(PlnexErrors.DONE_SQL_DELETE_ALL, "Tasks deleted");
        } catch (SQLException e) {
            Logger.error(PlnexErrors.ERROR_SQL_DELETE_ALL, e);
        }
        notifyListeners();
    }

    public void updateActivityProgress(long activityId, int formsCompleted) {
        ContentValues values = new ContentValues();
        values.put("forms_completed", formsCompleted);
        updateRows(TASKS, values, "_id = ?", new String[] {Long.toString(activityId)});
        notifyListeners();
    }

    /**
     * Writes the stop's done flag and report, then sets the task's completed form count. The
     * caller supplies that count; this method doesn't work it out.
     */
    public void updateStopProgress(long activityId, Long stopId, boolean done, int formsCompleted, String report) {
        ContentValues values = new ContentValues();
        values.put("activity_id", activityId);
        values.put("stop_id", stopId);
        values.put("done", done ? 1 : 0);
        values.put("report", report);
        insertRow(STOPS, values);
        updateActivityProgress(activityId, formsCompleted);
    }

    public void clearActivityProgress(long activityId) {
        // Deletes every stop row of the task and resets its form count to 0, notifying once.
        deleteRows(STOPS, "activity_id = ?", new String[] {Long.toString(activityId)});
        updateActivityProgress(activityId, 0);
    }
}
