/*
 * Renders a drawable resource into a single-colour bitmap for use as a marker icon; each call
 * builds a new bitmap.
 */
package com.welretix.tms.droid.tasker.gis.layers.marker.icon;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.welretix.tms.droid.tasker.TaskerApp;

import app.resource.util.BitmapUtils;

/**
 * Marker icons in one colour.
 */
public class BitmapTinter {

    /**
     * A new bitmap of the drawable at its own size, every opaque pixel in the colour.
     */
    public static Bitmap tint(int color, int drawableRes) {
        // mutate keeps the filter off other drawables loaded from the same resource.
        Drawable drawable = TaskerApp.getInstance().getResources().getDrawable(drawableRes).mutate();
        // SRC_IN keeps the drawable's alpha and replaces every colour with the given one.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return BitmapUtils.toBitmap(drawable, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
}
