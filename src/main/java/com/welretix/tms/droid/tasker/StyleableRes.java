package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's styleable resources: one field per name the code uses, set from R.styleable.
 * A field is added with its resource, in name order. The styleable itself is an int[].
 */
public final class StyleableRes {
}
