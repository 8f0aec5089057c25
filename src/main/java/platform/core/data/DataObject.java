/*
 * Copies every key of the given JSON object into the map through DataMap's constructor.
 */
package platform.core.data;

import org.json.JSONObject;

import platform.core.data.map.DataMap;

/**
 * An object received from the server in a sync response.
 */
public class DataObject extends DataMap {

	public DataObject(JSONObject json) {
		super(json);
	}
}
