package app.resource;

/**
 * Ids of the app's layout resources: one field per name the code uses, set from R.layout.
 * A field is added with its resource, in name order.
 */
public final class LayoutIds {
    public static final int login_screen_ng = R.layout.login_screen_ng;
}
