/*
 * Holds the log tags, each an id number and a label, named for BaseDbHelper's insert, update,
 * delete and deleteTables.
 */
package com.welretix.tms.droid.tasker.gis.properties;

import app.util.LogTag;

public class DbLogTags {

    public static final LogTag INSERT = new LogTag(3501, "BaseDbHelper.insert");

    public static final LogTag UPDATE = new LogTag(3502, "BaseDbHelper.update");

    public static final LogTag DELETE = new LogTag(3503, "BaseDbHelper.delete");

    public static final LogTag DELETE_TABLES = new LogTag(3504, "BaseDbHelper.deleteTables");
}
