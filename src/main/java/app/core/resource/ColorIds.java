/*
 * Copies two color resource ids from R.color into constants, so code refers to them through this
 * class.
 */
package app.core.resource;

import com.welretix.tms.droid.tasker.R;

/**
 * Ids of the app's color resources: one field per name the code uses, set from R.color.
 * A field is added with its resource, in name order.
 */
public final class ColorIds {
    public static final int alert_message_view_background_color = R.color.alert_message_view_background_color;
    public static final int white = R.color.white;
}
