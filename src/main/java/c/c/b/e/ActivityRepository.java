/*
 * Parses the "activities" entry of a task's DataMap into ActivityRecords on every call. Nothing is
 * cached, and malformed JSON comes out as an IllegalArgumentException.
 */
package c.c.b.e;

import i.a.a.DataListener;

import org.json.JSONArray;
import org.json.JSONException;

import platform.core.data.map.DataMap;

/**
 * The activities a task's data holds under "activities" (a JSON array, or its text).
 */
public class ActivityRepository {

    private final DataMap data;

    public ActivityRepository(DataMap data) {
        this.data = data;
    }

    /** The activities are read anew on each call, so a listener is told nothing. */
    public void setListener(DataListener listener) {
    }

    /**
     * Empty when the data holds no activities.
     */
    public ActivityRecord[] getActivities() {
        if (!data.has("activities")) {
            return new ActivityRecord[0];
        }
        try {
            // The value is taken as a string and parsed again, so callers get new objects on each
            // call.
            JSONArray list = new JSONArray(data.getString("activities"));
            ActivityRecord[] activities = new ActivityRecord[list.length()];
            for (int i = 0; i < activities.length; i++) {
                activities[i] = new ActivityRecord(list.getJSONObject(i));
            }
            return activities;
        } catch (JSONException e) {
            // The exception is unchecked, so callers need no try block; the JSONException stays as
            // its cause.
            throw new IllegalArgumentException(e);
        }
    }
}
