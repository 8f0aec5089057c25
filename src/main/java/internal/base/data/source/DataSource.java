/*
 * Holds one flow's field values, in insertion order, and a list of named records, and writes them
 * as JSON of the form flow, values, records. Fields are addressed by the same string whether as a
 * value or a record, so remove drops both together.
 */
package internal.base.data.source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of one running flow, under the flow's id ("did"): the values of its fields by field id,
 * and its records (the points of location fields) by name.
 */
public class DataSource {

	private final String id;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final List<DataRecord> records = new ArrayList<DataRecord>();

	public DataSource(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * A missing key and a stored null both read as an empty string.
	 */
	public String getValue(String name) {
		Object value = values.get(name);
		return value == null ? "" : value.toString();
	}

	public void setValue(String name, String value) {
		values.put(name, value);
	}

	public void setNumber(String name, Double value) {
		values.put(name, value);
	}

	/** The coordinates text of a location field, shown by the field and sent with the flow. */
	public void setCoordinates(String path, String coordinates) {
		// Kept in the same map as plain values, keyed by the field's path.
		values.put(path, coordinates);
	}

	/**
	 * Linear search that returns the first record whose name equals the path, or null when none
	 * does; a null path throws NullPointerException.
	 */
	public DataRecord findRecord(String path) {
		for (DataRecord record : records) {
			if (path.equals(record.getName())) return record;
		}
		return null;
	}

	public DataRecord getRecord(String name) {
		return findRecord(name);
	}

	public void add(DataRecord record) {
		// Names are not checked for duplicates; lookups then find only the first record of that
		// name.
		records.add(record);
	}

	/** Drops the value and the record of a field. */
	public void remove(String name) {
		values.remove(name);
		// Removes only the first record of that name.
		records.remove(findRecord(name));
	}

	public JSONObject toJson() throws JSONException {
		// The "records" array is always written, and is empty when there are none.
		JSONObject json = new JSONObject().put("flow", id).put("values", new JSONObject(values));
		JSONArray list = new JSONArray();
		for (DataRecord record : records) list.put(record.toJson());
		return json.put("records", list);
	}
}
