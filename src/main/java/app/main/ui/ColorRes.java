/*
 * Copies the two tab item colors, selected and deselected, from R.color into constants.
 */
package app.main.ui;

import com.welretix.tms.droid.tasker.R;

/**
 * Ids of the app's color resources: one field per name the code uses, set from R.color.
 * A field is added with its resource, in name order.
 */
public final class ColorRes {
    public static final int tabs_item_deselected = R.color.tabs_item_deselected;
    public static final int tabs_item_selected = R.color.tabs_item_selected;
}
