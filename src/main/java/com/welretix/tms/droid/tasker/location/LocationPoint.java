/*
 * Immutable latitude and longitude pair, the point form that AreaCalculator and boundingCircle
 * take instead of LatLng.
 */
package com.welretix.tms.droid.tasker.location;

/**
 * One vertex of a location's outline, in degrees.
 */
public class LocationPoint {

    public final double latitude;
    public final double longitude;

    public LocationPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
