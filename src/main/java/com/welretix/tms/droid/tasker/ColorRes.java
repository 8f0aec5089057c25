package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's color resources: one field per name the code uses, set from R.color.
 * A field is added with its resource, in name order.
 */
public final class ColorRes {
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
}
