/*
 * Computes a fix's quality summary once, at construction, from the sample and the latest satellite
 * status. The accuracy radius picks a Quality class. The satellites used in the fix build a 4×4
 * normal matrix from their line-of-sight directions plus a clock term, and the diagonal of its
 * inverse gives the five dilution-of-precision values. Without a status, or with fewer than four
 * satellites used, the DOPs stay NaN, and without a status the satellite count comes from the
 * provider's extra.
 */
package gps.core.track.fix;

import android.location.GnssStatus;

/**
 * Quality of a fix: its accuracy class, the satellites used and the dilutions of precision of their
 * geometry.
 */
public class FixInfo {

    public enum Quality {
        /**
         * The order matters: it lines up with QUALITY_RADIUS by index, and isAccurate compares
         * ordinals, with better classes first.
         */
        HIGHEST, HIGH, MED, LOW, NONE
    }

    /** Upper accuracy radius in metres of HIGHEST, HIGH, MED and LOW. */
    private static final float[] QUALITY_RADIUS = {3, 10, 25, 100};
    /** A fix older than this, in seconds, is never accurate. */
    private static final int MAX_ACCURATE_AGE = 30;

    private final int count;
    private final Quality quality;
    /** PDOP, HDOP, VDOP, TDOP and GDOP; NaN while fewer than four satellites are used. */
    private final double[] dops = {Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN};

    /**
     * @param status the last satellite status, or null when none was reported
     */
    public FixInfo(LayerEvent location, GnssStatus status) {
        quality = qualityOf(location);
        int used = 0;
        double[][] normal = new double[4][4];
        // status is tested in the loop condition, so a null status skips the loop entirely.
        for (int i = 0; status != null && i < status.getSatelliteCount(); i++) {
            if (!status.usedInFix(i)) {
                continue;
            }
            used++;
            double elevation = Math.toRadians(status.getElevationDegrees(i));
            double azimuth = Math.toRadians(status.getAzimuthDegrees(i));
            // A unit vector toward the satellite in east, north and up components, plus 1 for the
            // receiver clock. A satellite straight overhead gives (0, 0, 1, 1).
            double[] row = {Math.cos(elevation) * Math.sin(azimuth), Math.cos(elevation) * Math.cos(azimuth),
                    Math.sin(elevation), 1};
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 4; c++) {
                    // Accumulates H transposed times H, one rank-one term per satellite.
                    normal[r][c] += row[r] * row[c];
                }
            }
        }
        // With a status, the count is the satellites actually used, which may be 0; only without a
        // status is the provider's extra read.
        count = status != null ? used : location.getSatelliteCount();
        // Four unknowns (three position axes and the clock) need at least four satellites.
        double[] q = used >= 4 ? diagonalOfInverse(normal) : null;
        if (q != null) {
            // q holds the east, north, up and clock variances. Example: q = {1, 1, 2, 0.25} gives
            // PDOP 2, HDOP sqrt(2), VDOP sqrt(2), TDOP 0.5 and GDOP sqrt(4.25).
            dops[0] = Math.sqrt(q[0] + q[1] + q[2]);
            dops[1] = Math.sqrt(q[0] + q[1]);
            dops[2] = Math.sqrt(q[2]);
            dops[3] = Math.sqrt(q[3]);
            dops[4] = Math.sqrt(q[0] + q[1] + q[2] + q[3]);
        }
    }

    static Quality qualityOf(LayerEvent location) {
        float radius = location.getAccuracy();
        // An unknown accuracy (0) skips the loop and gives NONE, and so does any radius over 100
        // m. Example: 7 m fails the 3 m bound and passes the 10 m one, giving HIGH.
        for (int i = 0; radius > 0 && i < QUALITY_RADIUS.length; i++) {
            if (radius <= QUALITY_RADIUS[i]) {
                return Quality.values()[i];
            }
        }
        return Quality.NONE;
    }

    /** Gauss-Jordan inversion; null when the satellites' geometry is degenerate. */
    private static double[] diagonalOfInverse(double[][] m) {
        int n = m.length;
        // Augments m with the identity matrix; after elimination the right half holds the inverse.
        double[][] a = new double[n][2 * n];
        for (int r = 0; r < n; r++) {
            System.arraycopy(m[r], 0, a[r], 0, n);
            a[r][n + r] = 1;
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int r = col + 1; r < n; r++) {
                // Partial pivoting: the row with the largest magnitude in the column is swapped up
                // to limit rounding error.
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            // A pivot this close to zero means the matrix is singular to working precision.
            if (Math.abs(a[pivot][col]) < 1e-12) {
                return null;
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            for (int r = 0; r < n; r++) {
                // For the pivot row, the factor 1 - 1/p scales the row to a leading 1; every other
                // row subtracts a multiple that clears its entry in this column. Example: for m =
                // diag(2, 4), row 0 becomes [1, 0 | 0.5, 0] and row 1 becomes [0, 1 | 0, 0.25], so
                // the diagonal is {0.5, 0.25}.
                double factor = r == col ? 1 - 1 / a[col][col] : a[r][col] / a[col][col];
                for (int c = 2 * n - 1; c >= 0; c--) {
                    a[r][c] -= factor * a[col][c];
                }
            }
        }
        double[] diagonal = new double[n];
        for (int r = 0; r < n; r++) {
            // Only the diagonal is returned, since the DOPs need only the variances.
            diagonal[r] = a[r][n + r];
        }
        return diagonal;
    }

    /**
     * True when the fix is at most MAX_ACCURATE_AGE seconds old and its accuracy class is HIGH or
     * better.
     */
    public boolean isAccurate(LayerEvent location, int ageSeconds) {
        // Reads the accuracy of the location passed in, not this object's stored quality. Example:
        // 8 m at 20 s passes; 8 m at 31 s fails, and 15 m fails at any age.
        return location != null && ageSeconds <= MAX_ACCURATE_AGE && qualityOf(location).compareTo(Quality.HIGH) <= 0;
    }

    /** Satellites used for the fix. */
    public int getCount() {
        return count;
    }

    public Quality getQuality() {
        return quality;
    }

    public double getPdop() {
        return dops[0];
    }

    public double getHdop() {
        return dops[1];
    }

    public double getVdop() {
        return dops[2];
    }

    public double getTdop() {
        return dops[3];
    }

    public double getGdop() {
        return dops[4];
    }
}
