/*
 * Gives the dimen resource ids the code reads, as constants with the same names as in R.dimen.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's dimen resources: one field per name the code uses, set from R.dimen.
 * A field is added with its resource, in name order.
 */
public final class DimenRes {
    /**
     * These are resource ids, not sizes; getResources().getDimension or getDimensionPixelSize
     * turns them into pixels.
     */
    public static final int date_item_height = R.dimen.date_item_height;
    public static final int date_item_large = R.dimen.date_item_large;
    public static final int date_item_small = R.dimen.date_item_small;
    public static final int extra_x_x_x_high_padding = R.dimen.extra_x_x_x_high_padding;
    public static final int map_bottom_action_bar_half_height = R.dimen.map_bottom_action_bar_half_height;
    public static final int map_bottom_action_bar_height = R.dimen.map_bottom_action_bar_height;
    public static final int medium_icon_size = R.dimen.medium_icon_size;
    public static final int mid_padding = R.dimen.mid_padding;
    public static final int min_2dp_padding = R.dimen.min_2dp_padding;
    public static final int min_padding = R.dimen.min_padding;
    public static final int navigation__destination_marker_icon_size = R.dimen.navigation__destination_marker_icon_size;
    /**
     * A name without a matching dimen resource would fail to compile, since R.dimen would lack
     * that field.
     */
    public static final int one_dp = R.dimen.one_dp;
    public static final int side_button_size = R.dimen.side_button_size;
    public static final int small_text_12 = R.dimen.small_text_12;
}
