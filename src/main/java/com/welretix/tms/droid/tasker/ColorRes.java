package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's color resources: one field per name the code uses, set from R.color.
 * A field is added with its resource, in name order.
 */
public final class ColorRes {
    public static final int action_bar_button_badge_color = R.color.action_bar_button_badge_color;
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
    public static final int tasks_progress_done = R.color.tasks_progress_done;
}
