/*
 * Builds one task from the row the given cursor is already positioned on, and neither moves nor
 * closes that cursor. Plain columns are copied, and the "data" column is parsed with DataMap.parse
 * to supply the entity id, the form ref and the repositories. The distance comes from the device's
 * last GPS fix. A second cursor from the store then fills the per-stop statuses. openReport later
 * turns a task and an optional stop status into a FlowNode that carries the report fields, and
 * opens it on the current activity.
 */
package com.welretix.tms.droid.tasker.plnex.model;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import app.core.flow.client.navigation.FlowNode;

import c.c.b.e.ActivityRepository;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;

import lib.common.model.ref.FlowRef;

import platform.core.data.map.DataMap;

import app.resource.AppManager;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A plan-and-execute task, read from the row the cursor stands on, with the progress of the stops
 * on its path that reports saved on the device marked.
 */
public class PlnexTask {

    /**
     * The progress of one stop on the task's path.
     */
    public static class TaskStatus {

        public final long stopId;
        private final boolean completed;

        TaskStatus(long stopId, boolean completed) {
            this.stopId = stopId;
            this.completed = completed;
        }

        public boolean isCompleted() {
            return completed;
        }
    }

    public final long id;
    /** The id of the task's activity on the server; reports carry it. */
    public final long activityId;
    public final String groupId;
    public final String title;
    public final String type;
    public final String notes;
    public final String taskCode;
    public final String taskType;
    public final long plotId;
    public final boolean sent;
    /** Metres from the device's last known location; 0 when either place is unknown. */
    public double distance;
    /** Tasks carry no icon of their own (-1), so the layout's default shows. */
    public final int iconResId = -1;
    /** The activity record an execution task runs, -1 for other tasks. */
    public final long entityId;
    /** The task's own data, and the activities with their resources that it holds. */
    public final ActivityRepository taskData, activityData;
    /** The form the task is reported with (a flow ref such as ".def.fScouting"), or null. */
    public final String formRef;
    private final long pathId;
    private final int formsCount;
    private final int completedFormsCount;
    /**
     * Keyed by the task's own id, a colon and the stop id, so task 12, stop 5 gives "12:5".
     * getStatus only finds entries with keys built the same way.
     */
    private final Map<String, TaskStatus> statuses = new HashMap<String, TaskStatus>();
    /**
     * The status from the last row the stops cursor returned, so it depends on that cursor's
     * order. It stays null when the task has no stop rows.
     */
    private TaskStatus currentStatus;

    /**
     * Without form definitions the task counts no forms. The stop statuses are always read; the
     * last report saved is the current one.
     */
    public PlnexTask(Cursor cursor, MapLayersRepository repository, PlnexTaskStore store, DateFormat dateFormat,
            Resources res, boolean withFormDefs, boolean withPrevReports, boolean withLastReport) {
        // Every column is looked up by name with getColumnIndexOrThrow, so a cursor missing any of
        // them throws IllegalArgumentException instead of yielding defaults.
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // activityId is the row's own _id, so reports and status keys use the same number.
        activityId = id;
        groupId = string(cursor, "group_id");
        title = string(cursor, "title");
        type = string(cursor, "type");
        notes = string(cursor, "notes");
        taskCode = string(cursor, "task_code");
        taskType = string(cursor, "task_type");
        plotId = cursor.getLong(cursor.getColumnIndexOrThrow("plot_id"));
        pathId = cursor.getLong(cursor.getColumnIndexOrThrow("path_id"));
        // Only the integer 1 counts as sent; any other value reads as not sent.
        sent = cursor.getInt(cursor.getColumnIndexOrThrow("sent")) == 1;
        // With withFormDefs false, formsCount is 0, and isAllFormsCompleted then reports true,
        // since 0 >= 0.
        formsCount = withFormDefs ? cursor.getInt(cursor.getColumnIndexOrThrow("forms_count")) : 0;
        // Read whatever withFormDefs is, so this column must exist in every cursor passed in.
        completedFormsCount = cursor.getInt(cursor.getColumnIndexOrThrow("forms_completed"));
        DataMap data = DataMap.parse(string(cursor, "data"));
        entityId = data.has("entity_id") ? data.getLong("entity_id") : -1;
        // Both fields refer to the one repository built on the same DataMap, so they always see
        // the same data.
        taskData = activityData = new ActivityRepository(data);
        formRef = data.getString("form");
        // The distance is computed only when both coordinates are non-null; otherwise it keeps its
        // default of 0.
        int lat = cursor.getColumnIndexOrThrow("lat"), lon = cursor.getColumnIndexOrThrow("lon");
        if (!cursor.isNull(lat) && !cursor.isNull(lon)) {
            distance = distanceFromDevice(cursor.getDouble(lat), cursor.getDouble(lon));
        }
        // The stops cursor is closed in the finally block, even when a missing column makes
        // getColumnIndexOrThrow throw partway through.
        Cursor stops = store.getStopsCursor(id);
        try {
            while (stops.moveToNext()) {
                long stopId = stops.getLong(stops.getColumnIndexOrThrow("stop_id"));
                // A stop counts as completed only when its done column is exactly 1.
                currentStatus = new TaskStatus(stopId, stops.getInt(stops.getColumnIndexOrThrow("done")) == 1);
                // A repeated stop_id overwrites the earlier map entry, while currentStatus still
                // follows the last row read.
                statuses.put(id + ":" + stopId, currentStatus);
            }
        } finally {
            stops.close();
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // Returns null for SQL NULL, checked with isNull, instead of whatever getString would
        // return for it.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static double distanceFromDevice(double lat, double lon) {
        TaskerApp app = TaskerApp.getInstance();
        // Without fine-location permission this returns 0 before the location service is touched.
        // A distance of 0 can therefore mean no permission, no fix, or a task at the device's own
        // position.
        if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        // Uses only the GPS provider's last cached fix and requests no new one, so the distance
        // can be stale.
        Location here = AppManager.getInstance().getLocationService().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (here == null) {
            return 0;
        }
        float[] result = new float[1];
        // With a one-element array, distanceBetween writes just the distance in metres into
        // result[0].
        Location.distanceBetween(here.getLatitude(), here.getLongitude(), lat, lon, result);
        return result[0];
    }

    /**
     * Opens the task's form from the current screen; a task without one has nothing to open.
     */
    public static void start(PlnexTask task, TaskStatus status, boolean newReport) {
        openReport(task, status, newReport);
    }

    /**
     * Opens the task's form from the current screen, for a new report or for the stop in
     * progress (status): the same form either way. Once sent, it counts as one more form done
     * (and marks the stop done).
     */
    public static void openReport(PlnexTask task, TaskStatus status, boolean hasStatus) {
        // A task with no form ref opens nothing and raises no error.
        if (task.formRef != null) {
            TaskerApp app = TaskerApp.getInstance();
            FlowNode node = new FlowNode(new FlowRef(task.formRef));
            // Each call starts from a fresh map from getReport, so the fields added here never
            // stay on the task.
            node.taskReport = task.getReport();
            node.taskReport.putLong("activity_id", task.activityId);
            if (status != null) {
                // The stop id goes into the report only when a status is given.
                node.taskReport.putLong("path_stop_id", status.stopId);
            }
            // One more than the count read from the cursor: 2 completed forms are sent as 3, the
            // count after this report.
            node.taskReport.putLong("activity_forms_completed_count", task.completedFormsCount + 1);
            app.openFlowNode(node, app.getCurrentActivity());
        }
    }

    public long getPathId() {
        return pathId;
    }

    public int getFormsCount() {
        return formsCount;
    }

    public int getCompletedFormsCount() {
        return completedFormsCount;
    }

    public boolean isAllFormsCompleted() {
        // Uses >= so a task with no forms counted reads as complete, and extra reports never make
        // it incomplete.
        return completedFormsCount >= formsCount;
    }

    /**
     * The status of the stop with the key "activityId:stopId", or null when no report marked it.
     */
    public TaskStatus getStatus(String key) {
        // A bare stop id finds nothing; the key must include the task id, as in "12:5".
        return statuses.get(key);
    }

    public boolean hasCurrentStatus() {
        return currentStatus != null;
    }

    public TaskStatus getCurrentStatus() {
        return currentStatus;
    }

    /**
     * The task's plan report: its group and code, to which the sender adds what it reports.
     */
    public DataMap getReport() {
        DataMap report = new DataMap();
        // groupId and taskCode are put as they are, and either may be null when its column was
        // NULL.
        report.putString("group_id", groupId);
        report.putString("task_code", taskCode);
        return report;
    }

    /**
     * How many of the task's forms are filled in.
     */
    public DataMap getFormsSummary() {
        DataMap summary = new DataMap();
        // The int counts are widened and stored as longs.
        summary.putLong("activity_forms_count", formsCount);
        summary.putLong("activity_forms_completed_count", completedFormsCount);
        return summary;
    }
}
