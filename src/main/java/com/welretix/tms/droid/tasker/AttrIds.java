/*
 * Mirrors R.attr under the same name, so the code reads the attr id from this class.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's attr resources: one field per name the code uses, set from R.attr.
 * A field is added with its resource, in name order.
 */
public final class AttrIds {
    public static final int lastSynchronizedText = R.attr.lastSynchronizedText;
}
