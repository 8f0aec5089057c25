/*
 * Gives the layout resource ids the code reads, as constants with the same names as in R.layout,
 * for use with LayoutInflater.inflate or setContentView.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's layout resources: one field per name the code uses, set from R.layout.
 * A field is added with its resource, in name order.
 */
public final class LayoutRes {
    /**
     * These are layout ids, not view ids, so findViewById with them finds nothing.
     */
    public static final int activity_map_layers = R.layout.activity_map_layers;
    public static final int activity_settings2 = R.layout.activity_settings2;
    public static final int add_location_crop_season = R.layout.add_location_crop_season;
    public static final int add_location_language_plot_name = R.layout.add_location_language_plot_name;
    public static final int add_location_layout = R.layout.add_location_layout;
    public static final int add_location_location_item = R.layout.add_location_location_item;
    public static final int alert_list_item = R.layout.alert_list_item;
    public static final int alerts_screen = R.layout.alerts_screen;
    /**
     * Each value is the R.layout id of this build, so it should be read from this field and never
     * stored as a number.
     */
    public static final int collapsible_layout = R.layout.collapsible_layout;
    public static final int confirm_dialog = R.layout.confirm_dialog;
    public static final int drive_info_layout = R.layout.drive_info_layout;
    public static final int fragment_map_layers_settings = R.layout.fragment_map_layers_settings;
    public static final int fragment_settings = R.layout.fragment_settings;
    public static final int gps_status_dialog = R.layout.gps_status_dialog;
    public static final int help_dialog = R.layout.help_dialog;
    public static final int layer_date_item = R.layout.layer_date_item;
    /**
     * A name without a matching layout file would fail to compile, since R.layout would lack that
     * field.
     */
    public static final int map2 = R.layout.map2;
    public static final int map_bottom_action_bar = R.layout.map_bottom_action_bar;
    public static final int map_layers_layer = R.layout.map_layers_layer;
    public static final int map_layers_layer_type = R.layout.map_layers_layer_type;
    public static final int map_plan_and_execute_ui_layer = R.layout.map_plan_and_execute_ui_layer;
    public static final int map_search_layer = R.layout.map_search_layer;
    public static final int map_search_layer_marker_dialog = R.layout.map_search_layer_marker_dialog;
    public static final int map_side_action_bar = R.layout.map_side_action_bar;
    public static final int map_side_navigation = R.layout.map_side_navigation;
    public static final int report_list_item = R.layout.report_list_item;
    public static final int reports_blank_screen = R.layout.reports_blank_screen;
    public static final int sync_dialog_contents = R.layout.sync_dialog_contents;
    public static final int tasks_list = R.layout.tasks_list;
    public static final int tasks_list_card_item = R.layout.tasks_list_card_item;
    public static final int tasks_list_list_item = R.layout.tasks_list_list_item;
    public static final int tasks_no_activities = R.layout.tasks_no_activities;
}
