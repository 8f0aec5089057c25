/*
 * Wraps the server's JSON for a task in a DataObject and returns its "id" field as a Long.
 */
package client.common.model.items;

import org.json.JSONObject;

import platform.core.data.DataObject;

/**
 * A field task of the user, as the server sends it.
 */
public class TaskItem extends DataObject {

	public TaskItem(JSONObject json) {
		super(json);
	}

	public Long getId() {
		return getLong("id");
	}
}
