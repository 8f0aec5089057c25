/*
 * Holds the update interval and minimum distance that LocationProvider.requestUpdates reads, plus
 * fixed per-priority interval values.
 */
package infra.android.base.location;

/**
 * How often and how far apart the location provider is asked for fixes.
 */
public class LocationRequestConfig {

    public enum Priority {
        LOW
    }

    /**
     * Milliseconds between updates, read by LocationProvider when it registers.
     */
    public final long interval;
    public final int minDistance;

    /**
     * @param maxAgeSeconds age after which a fix no longer counts
     * @param minDistance metres the device must move between two updates
     */
    public LocationRequestConfig(int id, Priority priority, int maxAgeSeconds, int numFixes, long interval,
            long fastestInterval, int minDistance) {
        // Only these two arguments are stored; the others are not kept.
        this.interval = interval;
        this.minDistance = minDistance;
    }

    /** Milliseconds between updates at the priority. */
    public static long getIntervalFor(Priority priority) {
        // The same for every priority: one minute.
        return 60000;
    }

    /** The shortest milliseconds between updates at the priority. */
    public static long getFastestIntervalFor(Priority priority) {
        // The same for every priority: ten seconds.
        return 10000;
    }
}
