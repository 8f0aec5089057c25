package lib.common.geo.location.priority;

/**
 * Which of the provider's fixes is asked for.
 */
public enum LocationPriority {
    /** The most accurate recent fix. */
    BEST
}
