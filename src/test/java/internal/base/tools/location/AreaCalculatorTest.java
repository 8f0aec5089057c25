/*
 * Tests AreaCalculator on spherical polygons built from latitude and longitude pairs. The area
 * comes out in square metres by default, or in the unit passed to withUnits, and it is null for
 * fewer than three points.
 */
package internal.base.tools.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.util.units.AreaUnit;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.gis.layers.geometry.PolygonUtils;
import com.welretix.tms.droid.tasker.location.LocationPoint;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class AreaCalculatorTest {

    /**
     * Reads the arguments as latitude, longitude pairs, so an odd count would index past the end.
     * Arrays.asList wraps the single ring into the list of rings that toLocationPoints takes.
     */
    private static ArrayList<LocationPoint> ring(double... latLons) {
        ArrayList<LatLng> ring = new ArrayList<>();
        for (int i = 0; i < latLons.length; i += 2) {
            ring.add(new LatLng(latLons[i], latLons[i + 1]));
        }
        return PolygonUtils.toLocationPoints(new ArrayList<>(Arrays.asList(ring)));
    }

    @Test
    public void areaOnTheSphereInTheUnitAsked() {
        // The triangle from the equator to the pole over a quarter of the longitudes is an eighth
        // of the sphere.
        double expected = Math.PI * 6371009.0 * 6371009.0 / 2;
        assertEquals(expected, new AreaCalculator(ring(0, 0, 0, 90, 90, 0)).area(), expected * 1e-9);
        // Closed by repeating the first point, and wound the other way: the same area.
        ArrayList<LocationPoint> closed = ring(0, 0, 90, 0, 0, 90, 0, 0);
        // A hectare is 10,000 m². A tolerance of expected × 1e-13 is the same relative 1e-9
        // applied to the hectare value.
        assertEquals(expected / 10000, new AreaCalculator(closed).withUnits(AreaUnit.HECTARE).area(), expected * 1e-13);
        // Two points enclose no area, so the result is null rather than 0.
        assertNull(new AreaCalculator(ring(0, 0, 0, 1)).area());
    }
}
