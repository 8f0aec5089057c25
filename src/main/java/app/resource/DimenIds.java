package app.resource;

/**
 * Ids of the app's dimen resources: one field per name the code uses, set from R.dimen.
 * A field is added with its resource, in name order.
 */
public final class DimenIds {
}
