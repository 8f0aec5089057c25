/*
 * Bundles one sample, its FixInfo and the plot lookup result with the provider's tracking counters
 * into an immutable snapshot, so a status screen can render from a single object. Nothing is
 * derived at construction. Only getWarmupFixes computes anything: it caps the update count at the
 * warm-up target.
 */
package gps.core.track.fix;

/**
 * The provider's current fix: the sample, its quality, the plot it falls in and how long the
 * provider has been tracking.
 */
public class LocationFix {

    private final LayerEvent location;
    private final FixInfo fixInfo;
    private final String description;
    private final boolean inside;
    /**
     * Boxed so that null can mean no plot, since 0 is a real distance.
     */
    private final Double distanceFromCenter;
    /**
     * Milliseconds, stored as the caller gives them without checks.
     */
    private final long trackRunningTime;
    private final int trackUpdates;
    private final int warmupTarget;

    /**
     * @param description name of the plot the fix is in or nearest to, null when there is none
     * @param distanceFromCenter metres from that plot's centre, null when there is none
     */
    public LocationFix(LayerEvent location, FixInfo fixInfo, String description, boolean inside,
            Double distanceFromCenter, long trackRunningTime, int trackUpdates, int warmupTarget) {
        this.location = location;
        this.fixInfo = fixInfo;
        this.description = description;
        this.inside = inside;
        this.distanceFromCenter = distanceFromCenter;
        this.trackRunningTime = trackRunningTime;
        this.trackUpdates = trackUpdates;
        this.warmupTarget = warmupTarget;
    }

    public LayerEvent getLocation() {
        return location;
    }

    public FixInfo getFixInfo() {
        return fixInfo;
    }

    public String getDescription() {
        return description;
    }

    public boolean isInside() {
        return inside;
    }

    public Double getDistanceFromCenter() {
        return distanceFromCenter;
    }

    /** Milliseconds since the provider started tracking. */
    public long getTrackRunningTime() {
        return trackRunningTime;
    }

    /** Fixes received since the provider started tracking. */
    public int getTrackUpdates() {
        return trackUpdates;
    }

    /** Fixes received towards the warm-up target, at most the target. */
    public int getWarmupFixes() {
        // Example: with a target of 10, 4 updates give 4 and 15 updates give 10, so the progress
        // shown never passes the target.
        return Math.min(trackUpdates, warmupTarget);
    }

    public int getWarmupTarget() {
        return warmupTarget;
    }
}
