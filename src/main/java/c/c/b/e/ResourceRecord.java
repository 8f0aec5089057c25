/*
 * Reads the id, name and description from one JSON object. A missing id becomes -1, and a missing
 * name or description becomes null rather than an empty string.
 */
package c.c.b.e;

import org.json.JSONObject;

/**
 * A resource (a machine) an activity can use.
 */
public class ResourceRecord {

    private final long id;
    private final String name;
    private final String description;

    ResourceRecord(JSONObject json) {
        id = json.optLong("id", -1);
        name = json.optString("name", null);
        description = json.optString("description", null);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
