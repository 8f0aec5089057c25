/*
 * Copies three drawable resource ids from R.drawable into constants: two close icons and an alert
 * background, reached through this class.
 */
package app.core.resource;

import com.welretix.tms.droid.tasker.R;

/**
 * Ids of the app's drawable resources: one field per name the code uses, set from R.drawable.
 * A field is added with its resource, in name order.
 */
public final class DrawableIds {
    public static final int ic_close_alert_blue = R.drawable.ic_close_alert_blue;
    public static final int ic_close_white = R.drawable.ic_close_white;
    public static final int rounded_alert_message_view_bg = R.drawable.rounded_alert_message_view_bg;
}
