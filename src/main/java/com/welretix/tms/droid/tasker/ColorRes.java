/*
 * Gives the color resource ids the code reads, as constants with the same names as in R.color.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's color resources: one field per name the code uses, set from R.color.
 * A field is added with its resource, in name order.
 */
public final class ColorRes {
    /**
     * Each value is the R.color id of this build, so it should be read from this field and never
     * stored as a number.
     */
    public static final int action_bar_button_badge_color = R.color.action_bar_button_badge_color;
    public static final int app_white = R.color.app_white;
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
    public static final int gray_1000 = R.color.gray_1000;
    public static final int lightish_blue = R.color.lightish_blue;
    public static final int map_layers_auto_download_switch_bg = R.color.map_layers_auto_download_switch_bg;
    public static final int map_layers_auto_download_switch_unchecked_bg = R.color.map_layers_auto_download_switch_unchecked_bg;
    public static final int map_layers_selected_text_color = R.color.map_layers_selected_text_color;
    /**
     * A name without a matching color resource would fail to compile, since R.color would lack
     * that field.
     */
    public static final int mbg_500 = R.color.mbg_500;
    public static final int selected_color_state = R.color.selected_color_state;
    public static final int side_nav_bg_selected = R.color.side_nav_bg_selected;
    public static final int side_nav_separator = R.color.side_nav_separator;
    public static final int side_nav_txt_selected = R.color.side_nav_txt_selected;
    public static final int tasks_progress_done = R.color.tasks_progress_done;
    public static final int transparent_gray = R.color.transparent_gray;
}
