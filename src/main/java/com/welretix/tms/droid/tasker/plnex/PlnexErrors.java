/*
 * Holds the log tags used by the task module, each pairing a numeric code with a message. The
 * 3601–3605 codes carry database messages, 3610 a UI-layer message, and 3620 and 3630
 * execution-task messages.
 */
package com.welretix.tms.droid.tasker.plnex;

import app.util.LogTag;

public class PlnexErrors {

    public static final LogTag ERROR_ON_CREATE = new LogTag(3601, "PlnexDB.onCreate_Error");

    public static final LogTag ERROR_ON_UPGRADE = new LogTag(3602, "PlnexDB.onUpgrade_Error");

    public static final LogTag ERROR_ACTIVITY_INSERT = new LogTag(3603, "PlnexDB.Activity_Insert_Error");

    public static final LogTag ERROR_SQL_DELETE_ALL = new LogTag(3604, "PlnexDB.Sql_Delete_All_Error");

    /**
     * Sits among the error tags but carries a completion message for the delete-all step.
     */
    public static final LogTag DONE_SQL_DELETE_ALL = new LogTag(3605, "PlnexDB.Sql_Delete_All_Done");

    public static final LogTag ERROR_UI_LAYER_INSTANTIATE = new LogTag(3610, "PlnexUiLayer.instantiate_object_error");

    public static final LogTag ERROR_EXECUTION_RESOURCE_NOT_FOUND = new LogTag(3620, "Plnex execution task resource not found error");

    public static final LogTag ERROR_EXECUTION_EXPRESSION = new LogTag(3630, "Plnex execution task expression evaluated to exception");

}
