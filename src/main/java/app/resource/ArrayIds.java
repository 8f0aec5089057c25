package app.resource;

/**
 * Ids of the app's array resources: one field per name the code uses, set from R.array.
 * A field is added with its resource, in name order.
 */
public final class ArrayIds {
}
