/*
 * Holds one style resource id, datePicker, read from the generated R.style at class load.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's style resources: one field per name the code uses, set from R.style.
 * A field is added with its resource, in name order.
 */
public final class Styles {
    public static final int datePicker = R.style.datePicker;
}
