package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's dimen resources: one field per name the code uses, set from R.dimen.
 * A field is added with its resource, in name order.
 */
public final class DimenRes {
    public static final int extra_x_x_x_high_padding = R.dimen.extra_x_x_x_high_padding;
    public static final int map_bottom_action_bar_half_height = R.dimen.map_bottom_action_bar_half_height;
    public static final int map_bottom_action_bar_height = R.dimen.map_bottom_action_bar_height;
    public static final int medium_icon_size = R.dimen.medium_icon_size;
    public static final int mid_padding = R.dimen.mid_padding;
    public static final int min_2dp_padding = R.dimen.min_2dp_padding;
    public static final int min_padding = R.dimen.min_padding;
}
