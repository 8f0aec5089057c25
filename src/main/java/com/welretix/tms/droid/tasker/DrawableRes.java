package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's drawable resources: one field per name the code uses, set from R.drawable.
 * A field is added with its resource, in name order.
 */
public final class DrawableRes {
    public static final int ic_cancel = R.drawable.ic_cancel;
    public static final int ic_dots_vertical = R.drawable.ic_dots_vertical;
    public static final int ic_dots_vertical_selected = R.drawable.ic_dots_vertical_selected;
    public static final int ic_gps_no_connection = R.drawable.ic_gps_no_connection;
    public static final int ic_sync = R.drawable.ic_sync;
    public static final int ic_sync_error = R.drawable.ic_sync_error;
    public static final int ic_sync_ok = R.drawable.ic_sync_ok;
    public static final int ic_transparent_bg_color = R.drawable.ic_transparent_bg_color;
    public static final int map_complete_task_pressed = R.drawable.map_complete_task_pressed;
    public static final int map_plnex_notes_from_server = R.drawable.map_plnex_notes_from_server;
    public static final int map_plnex_notes_from_server_clicked = R.drawable.map_plnex_notes_from_server_clicked;
    public static final int map_plnex_ui_edit_button = R.drawable.map_plnex_ui_edit_button;
    public static final int map_plnex_ui_edit_button_clicked = R.drawable.map_plnex_ui_edit_button_clicked;
    public static final int map_ui_complete_task = R.drawable.map_ui_complete_task;
    public static final int task_complete_check_mark = R.drawable.task_complete_check_mark;
}
