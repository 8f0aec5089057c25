package com.welretix.tms.droid.tasker.plnex.model;

import android.content.res.Resources;
import android.database.Cursor;

import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.plnex.data.PlnexTaskStore;

import java.text.DateFormat;

/**
 * A plan-and-execute task, read from the row the cursor stands on.
 */
public class PlnexTask {

    public final long id;
    public final String groupId;
    public final String title;
    public final String type;
    public final long plotId;
    public final boolean sent;
    public double distance;

    public PlnexTask(Cursor cursor, MapLayersRepository repository, PlnexTaskStore store, DateFormat dateFormat,
            Resources res, boolean withFormDefs, boolean withPrevReports, boolean withLastReport) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        plotId = cursor.getLong(cursor.getColumnIndexOrThrow("plot_id"));
        sent = cursor.getInt(cursor.getColumnIndexOrThrow("sent")) == 1;
    }
}
