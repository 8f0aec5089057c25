// Stand-in for the m4b maps renderer's CameraUpdateFactory (the renderer can't be had).
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return newLatLngZoom(latLng, Float.NaN);
    }

    /** A NaN zoom keeps the current one. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
            }
        };
    }

    /** The largest zoom at which the bounds fit the view less the padding on each side, centred, north up. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                double scale = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                        Math.max(1, height - 2 * padding) / (south - north)) / (Projection.TILE_SIZE * density);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) * 180 - 180);
                return new CameraPosition(center, (float) (Math.log(scale) / Math.log(2)), 0, 0);
            }
        };
    }
}
