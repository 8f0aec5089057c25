/*
 * Gives the icon attribute ids as constants named as in R.attr.
 */
package com.welretix.tms.droid.tasker;

/**
 * Ids of the app's icon theme attributes (each names a drawable in the theme): one field per name
 * the code uses, set from R.attr. A field is added with its resource, in name order.
 */
public final class IconRes {
    /**
     * These are attr ids, not drawable ids; resolving them against the current theme, for example
     * with Theme.resolveAttribute, gives the drawable to load.
     */
    public static final int icGpsStatusDisabled = R.attr.icGpsStatusDisabled;
    public static final int icGpsStatusHighAccuracy = R.attr.icGpsStatusHighAccuracy;
    public static final int icGpsStatusLowAccuracy = R.attr.icGpsStatusLowAccuracy;
    public static final int icGpsStatusNoLocation = R.attr.icGpsStatusNoLocation;
}
