/*
 * Copies one dialog style id from R.style into a constant.
 */
package app.resource;

/**
 * Ids of the app's style resources: one field per name the code uses, set from R.style.
 * A field is added with its resource, in name order.
 */
public final class StyleIds {
    public static final int Utils_LogLevel_Dialog = R.style.Utils_LogLevel_Dialog;
}
