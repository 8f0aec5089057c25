package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's dimen resources: one field per name the code uses, set from R.dimen.
 * A field is added with its resource, in name order.
 */
public final class DimenRes {
    public static final int min_2dp_padding = R.dimen.min_2dp_padding;
    public static final int min_padding = R.dimen.min_padding;
}
