// Stand-in for the m4b maps renderer's BitmapDescriptorFactory (the renderer can't be had).
package com.google.android.m4b.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * The bitmap is dropped, where the library's descriptor wraps it as the image that gets drawn.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
