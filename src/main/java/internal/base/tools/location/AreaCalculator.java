/*
 * Computes the area of a ring of latitude/longitude points on a spherical earth, optionally
 * divided by a unit factor.
 */
package internal.base.tools.location;

import app.util.units.AreaUnit;

import com.welretix.tms.droid.tasker.location.LocationPoint;

import java.util.List;

/**
 * The area of a polygon on the earth, taken as a sphere of the mean radius, in square metres or in
 * the unit given.
 */
public class AreaCalculator {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371009;

    private final List<LocationPoint> points;
    /**
     * Divisor applied to the square-metre result; 1 leaves square metres.
     */
    private double factor = 1;

    public AreaCalculator(List<LocationPoint> points) {
        this.points = points;
    }

    public AreaCalculator withUnits(AreaUnit unit) {
        factor = unit.factor;
        // Returns this so it can be chained before area().
        return this;
    }

    /**
     * null for fewer than three points. The ring may repeat its first point at the end.
     */
    public Double area() {
        if (points.size() < 3) {
            return null;
        }
        // Sum of the signed areas of the spherical triangles each edge makes with the south pole.
        double total = 0;
        // Starting from the last point closes the ring; a repeated first point only adds a
        // zero-length edge, which contributes nothing.
        LocationPoint previous = points.get(points.size() - 1);
        for (LocationPoint point : points) {
            // Tangent of half the colatitude of each end of the edge.
            double tan1 = Math.tan((Math.PI / 2 - Math.toRadians(previous.latitude)) / 2);
            double tan2 = Math.tan((Math.PI / 2 - Math.toRadians(point.latitude)) / 2);
            double deltaLon = Math.toRadians(point.longitude - previous.longitude);
            // Signed area of the triangle the edge forms with the pole; edges traversed in the
            // opposite direction cancel, leaving the enclosed area.
            total += 2 * Math.atan2(tan1 * tan2 * Math.sin(deltaLon), 1 + tan1 * tan2 * Math.cos(deltaLon));
            previous = point;
        }
        // Taking the absolute value gives the same positive area for either winding direction.
        return Math.abs(total) * EARTH_RADIUS * EARTH_RADIUS / factor;
    }
}
