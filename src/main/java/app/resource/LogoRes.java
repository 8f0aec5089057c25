package app.resource;

/**
 * Ids of the app's drawable resources: one field per name the code uses, set from R.drawable.
 * A field is added with its resource, in name order.
 */
public final class LogoRes {
}
