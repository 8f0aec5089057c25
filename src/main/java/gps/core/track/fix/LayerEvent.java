/*
 * Gives a read-only view of an android Location: position, heading, accuracy and time, plus two
 * values read from its extras Bundle.
 */
package gps.core.track.fix;

import android.location.Location;
import android.os.Bundle;

/**
 * One location sample from the device's location provider, as the map layers and the GPS status
 * screens read it.
 */
public class LayerEvent {

    /**
     * Stored as given, not copied, so changes made to that Location show through these getters.
     */
    private final Location location;

    public LayerEvent(Location location) {
        this.location = location;
    }

    /**
     * The key of the path stop this sample marks, in the task with the given activity id:
     * "activityId:stopId", the stop id being the "path_stop_id" extra (-1 when none).
     */
    public String getStatusKey(long activityId) {
        Bundle extras = location.getExtras();
        // Example: activity 12 with extra 5 gives "12:5"; with no extras or no such key, it gives
        // "12:-1".
        return activityId + ":" + (extras != null ? extras.getLong("path_stop_id", -1) : -1);
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /** Direction of travel in degrees, 0 when unknown. */
    public float getHeading() {
        return location.getBearing();
    }

    /** Radius of 68% confidence in metres, 0 when unknown. */
    public float getAccuracy() {
        return location.getAccuracy();
    }

    /** Satellites used for the fix, as the GPS provider reports them in its extras. */
    public int getSatelliteCount() {
        Bundle extras = location.getExtras();
        // A missing Bundle or key gives 0, which FixInfo takes as the count when it has no
        // satellite status.
        return extras != null ? extras.getInt("satellites") : 0;
    }

    /** Time of the fix, in milliseconds since the epoch. */
    public long getTimestamp() {
        return location.getTime();
    }
}
