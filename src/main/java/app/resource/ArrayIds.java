/*
 * Copies two log level label array ids from R.array into constants.
 */
package app.resource;

/**
 * Ids of the app's array resources: one field per name the code uses, set from R.array.
 * A field is added with its resource, in name order.
 */
public final class ArrayIds {
    public static final int log_level_lbls = R.array.log_level_lbls;
    public static final int pref_log_level_lbls = R.array.pref_log_level_lbls;
}
