/*
 * Gives the drawable resource ids the code reads, as constants with the same names as in
 * R.drawable. Several names come as a base entry and a twin ending in _selected or _clicked, two
 * ids that can be passed together as the resting and pressed images of ImageViewButton and
 * ActionBarItem.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's drawable resources: one field per name the code uses, set from R.drawable.
 * A field is added with its resource, in name order.
 */
public final class DrawableRes {
    /**
     * Each value is the R.drawable id of this build, so it should be read from this field and
     * never stored as a number or saved between runs.
     */
    public static final int action_bar_search = R.drawable.action_bar_search;
    public static final int add_location_location_mark = R.drawable.add_location_location_mark;
    public static final int crop_and_variety_image = R.drawable.crop_and_variety_image;
    public static final int crop_bg = R.drawable.crop_bg;
    public static final int date_item_bg = R.drawable.date_item_bg;
    public static final int date_item_bg_selected = R.drawable.date_item_bg_selected;
    /**
     * ic_about and ic_about_selected are one such pair: the first for the resting image, the
     * second for ImageViewButton's pressed image, which is shown only while the button is touched.
     */
    public static final int ic_about = R.drawable.ic_about;
    public static final int ic_about_selected = R.drawable.ic_about_selected;
    public static final int ic_cancel = R.drawable.ic_cancel;
    public static final int ic_collapse_chevron = R.drawable.ic_collapse_chevron;
    public static final int ic_contact_support = R.drawable.ic_contact_support;
    public static final int ic_contact_support_selected = R.drawable.ic_contact_support_selected;
    public static final int ic_current_location = R.drawable.ic_current_location;
    public static final int ic_current_location_selected = R.drawable.ic_current_location_selected;
    public static final int ic_done = R.drawable.ic_done;
    public static final int ic_dots_vertical = R.drawable.ic_dots_vertical;
    public static final int ic_dots_vertical_selected = R.drawable.ic_dots_vertical_selected;
    public static final int ic_error_general = R.drawable.ic_error_general;
    public static final int ic_expand_chevron = R.drawable.ic_expand_chevron;
    public static final int ic_expand_collapse = R.drawable.ic_expand_collapse;
    public static final int ic_filter_updated = R.drawable.ic_filter_updated;
    public static final int ic_filter_updated_selected = R.drawable.ic_filter_updated_selected;
    public static final int ic_focus_centered = R.drawable.ic_focus_centered;
    public static final int ic_focus_centered_selected = R.drawable.ic_focus_centered_selected;
    public static final int ic_gps_icon = R.drawable.ic_gps_icon;
    public static final int ic_gps_icon_selected = R.drawable.ic_gps_icon_selected;
    /**
     * ic_gps_no_connection has no _selected twin, so as a button image it would get a pressed id
     * below 1, which turns off the swap in onTouchEvent.
     */
    public static final int ic_gps_no_connection = R.drawable.ic_gps_no_connection;
    public static final int ic_logout = R.drawable.ic_logout;
    public static final int ic_mail = R.drawable.ic_mail;
    public static final int ic_map_legend_item_sensor = R.drawable.ic_map_legend_item_sensor;
    public static final int ic_map_legend_item_trap = R.drawable.ic_map_legend_item_trap;
    public static final int ic_map_legend_plots = R.drawable.ic_map_legend_plots;
    public static final int ic_pinned = R.drawable.ic_pinned;
    public static final int ic_plus = R.drawable.ic_plus;
    public static final int ic_resync_new = R.drawable.ic_resync_new;
    public static final int ic_sensor_marker = R.drawable.ic_sensor_marker;
    public static final int ic_stack = R.drawable.ic_stack;
    public static final int ic_stack_selected = R.drawable.ic_stack_selected;
    /**
     * ic_sync, ic_sync_error and ic_sync_ok are three separate drawables, and a caller picks one
     * by id through setImageResource or ImageViewButton.setImageId.
     */
    public static final int ic_sync = R.drawable.ic_sync;
    public static final int ic_sync_error = R.drawable.ic_sync_error;
    public static final int ic_sync_ok = R.drawable.ic_sync_ok;
    public static final int ic_tool = R.drawable.ic_tool;
    public static final int ic_tool_selected = R.drawable.ic_tool_selected;
    public static final int ic_transparent_bg_color = R.drawable.ic_transparent_bg_color;
    public static final int ic_trap_mark = R.drawable.ic_trap_mark;
    public static final int ic_user_icon = R.drawable.ic_user_icon;
    public static final int ic_web_icons_menu_managment_growers = R.drawable.ic_web_icons_menu_managment_growers;
    public static final int ic_web_icons_menu_managment_plots = R.drawable.ic_web_icons_menu_managment_plots;
    public static final int ic_web_icons_menu_managment_sensors = R.drawable.ic_web_icons_menu_managment_sensors;
    public static final int ic_web_icons_menu_managment_traps = R.drawable.ic_web_icons_menu_managment_traps;
    public static final int ic_whatsapp = R.drawable.ic_whatsapp;
    public static final int map_complete_task_pressed = R.drawable.map_complete_task_pressed;
    public static final int map_navigation_on_map_button = R.drawable.map_navigation_on_map_button;
    public static final int map_navigation_side_bar_cancel_button = R.drawable.map_navigation_side_bar_cancel_button;
    /**
     * The map_plnex entries pair their base names with _clicked twins rather than _selected;
     * either twin fills the pressed-image argument in the same way.
     */
    public static final int map_plnex_notes_from_server = R.drawable.map_plnex_notes_from_server;
    public static final int map_plnex_notes_from_server_clicked = R.drawable.map_plnex_notes_from_server_clicked;
    public static final int map_plnex_ui_edit_button = R.drawable.map_plnex_ui_edit_button;
    public static final int map_plnex_ui_edit_button_clicked = R.drawable.map_plnex_ui_edit_button_clicked;
    /**
     * A name without a matching drawable file would fail to compile, since R.drawable would lack
     * that field.
     */
    public static final int map_ui_complete_task = R.drawable.map_ui_complete_task;
    public static final int ndvi_sentinal_2_image = R.drawable.ndvi_sentinal_2_image;
    public static final int rounded_white_bg_small_radius = R.drawable.rounded_white_bg_small_radius;
    public static final int task_complete_check_mark = R.drawable.task_complete_check_mark;
    public static final int type_item_bg_selected = R.drawable.type_item_bg_selected;
}
