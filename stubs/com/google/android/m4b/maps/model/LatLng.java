// Stand-in for the m4b maps renderer's LatLng (the renderer can't be had): a point in degrees, latitude
// clamped to -90..90, longitude wrapped into -180..180.
package com.google.android.m4b.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        // A longitude of exactly 180 stays 180 here, where the library gives -180; other values
        // wrap alike, e.g. 190 becomes -170.
        this.longitude = longitude >= -180 && longitude <= 180 ? longitude : longitude - 360 * Math.floor((longitude + 180) / 360);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }
}
