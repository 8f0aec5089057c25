/*
 * Copies six dimen ids from R.dimen into constants: paddings, heights, a border width and a text
 * size.
 */
package app.resource;

/**
 * Ids of the app's dimen resources: one field per name the code uses, set from R.dimen.
 * A field is added with its resource, in name order.
 */
public final class DimenIds {
    public static final int alert_message_view_padding_top = R.dimen.alert_message_view_padding_top;
    public static final int floating_button_border_width = R.dimen.floating_button_border_width;
    /**
     * The same min_padding that ActionBarManager reads as R.dimen.min_padding for its bar and
     * title padding.
     */
    public static final int min_padding = R.dimen.min_padding;
    public static final int tabs_manager_height = R.dimen.tabs_manager_height;
    public static final int tabs_padding = R.dimen.tabs_padding;
    public static final int tiny_text = R.dimen.tiny_text;
}
