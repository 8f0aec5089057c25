/*
 * Copies three layout ids from R.layout into constants: a spinner item, a log entry dialog and a
 * login screen.
 */
package app.resource;

/**
 * Ids of the app's layout resources: one field per name the code uses, set from R.layout.
 * A field is added with its resource, in name order.
 */
public final class LayoutIds {
    public static final int custom_spinner_item = R.layout.custom_spinner_item;
    public static final int log_entry_dialog = R.layout.log_entry_dialog;
    public static final int login_screen_ng = R.layout.login_screen_ng;
}
