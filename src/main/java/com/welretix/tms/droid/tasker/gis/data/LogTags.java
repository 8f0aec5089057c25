/*
 * Holds the log tag that map-layer code logs under.
 */
package com.welretix.tms.droid.tasker.gis.data;

import app.util.LogTag;

public class LogTags {

    public static final LogTag MAP_LAYERS = new LogTag(3801, "MapLayers");
}
