/*
 * Lays one GroundOverlay per image item over its bounds, all at one z index, and keeps the
 * overlays so clear can take them off the map. hide and remove do the same as clear.
 */
package com.welretix.tms.droid.tasker.gis.layers.tiles.overlays;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.GroundOverlay;
import com.google.android.m4b.maps.model.GroundOverlayOptions;
import com.welretix.tms.droid.tasker.gis.layers.ImageFile;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded map images laid over the map, each over the bounds it covers.
 */
public class ImageOverlay {

    private final float zIndex;
    private final GoogleMap map;
    /**
     * Groups of image items; a null group throws when iterated.
     */
    private final LegendItem[][] images;
    private final List<GroundOverlay> overlays = new ArrayList<>();

    public ImageOverlay(LayerHost host, float zIndex, GoogleMap map, LegendItem[][] images) {
        this.zIndex = zIndex;
        this.map = map;
        this.images = images;
    }

    /**
     * Lays the images anew; throws IllegalStateException when an image's file can't be read.
     */
    public void redraw() {
        // Each redraw removes the old overlays and decodes every file again.
        clear();
        for (LegendItem[] group : images) {
            for (LegendItem item : group) {
                // Every item must be an ImageFile, or the cast throws.
                ImageFile image = (ImageFile) item;
                Bitmap bitmap = BitmapFactory.decodeFile(image.path);
                if (bitmap == null) {
                    // The throw leaves the images laid before this one on the map.
                    throw new IllegalStateException("No image file " + image);
                }
                // The image is stretched to fit the item's bounds.
                overlays.add(map.addGroundOverlay(new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .positionFromBounds(image.bounds).zIndex(zIndex)));
            }
        }
    }

    public void clear() {
        for (GroundOverlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    public void hide() {
        clear();
    }

    public void remove() {
        clear();
    }
}
