package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's drawable resources: one field per name the code uses, set from R.drawable.
 * A field is added with its resource, in name order.
 */
public final class DrawableRes {
    public static final int ic_sync = R.drawable.ic_sync;
    public static final int ic_sync_error = R.drawable.ic_sync_error;
    public static final int ic_sync_ok = R.drawable.ic_sync_ok;
    public static final int ic_transparent_bg_color = R.drawable.ic_transparent_bg_color;
}
