/*
 * Built from one JSON object: the id, or -1 when it is missing, and the "resources" array, each
 * element of which becomes a ResourceRecord.
 */
package c.c.b.e;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An activity of an execution task, with the resources it may use.
 */
public class ActivityRecord {

    private final Long id;
    private final ResourceRecord[] resources;

    ActivityRecord(JSONObject json) {
        id = json.optLong("id", -1);
        JSONArray list = json.optJSONArray("resources");
        // A missing "resources" array gives an empty array, never null.
        resources = new ResourceRecord[list == null ? 0 : list.length()];
        for (int i = 0; i < resources.length; i++) {
            resources[i] = new ResourceRecord(list.optJSONObject(i));
        }
    }

    public Long getId() {
        return id;
    }

    public ResourceRecord[] getResources() {
        return resources;
    }
}
