// Compile-only placeholder for com.welretix.tms.droid.tasker.gis.layers.MapLayerImagesDownloadService, named by classes already in the
// build, until the issue that owns it brings the real class in; that developer deletes this file in
// the same commit. pending/ is empty at the end.
package com.welretix.tms.droid.tasker.gis.layers;

import android.content.Context;

public class MapLayerImagesDownloadService {

    public static void ensureScheduled(Context context) {
    }

    public static void stopWifiDownload(Context context) {
    }
}
