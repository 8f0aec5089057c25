/*
 * Keeps JSON values by key in insertion order and converts them on read. has treats a JSON null as
 * absent, and the numeric getters accept either numbers or numeric text. toJson and serialize turn
 * the map, nested maps included, back into a JSONObject.
 */
package platform.core.data.map;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value record (a report, a synced item) that travels as a JSON object.
 */
public class DataMap {

	protected final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public DataMap() {
	}

	public DataMap(JSONObject json) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps JSONObject.NULL for JSON nulls, which has and the getters then treat as
			// absent.
			values.put(key, json.opt(key));
		}
	}

	public static DataMap parse(String json) {
		try {
			return new DataMap(new JSONObject(json));
		} catch (JSONException e) {
			// Malformed text is rethrown unchecked, as an IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public void putLong(String key, long value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public boolean has(String key) {
		return values.get(key) != null && values.get(key) != JSONObject.NULL;
	}

	public String getString(String key) {
		return has(key) ? values.get(key).toString() : null;
	}

	/**
	 * null when the key is absent.
	 */
	public Long getLong(String key) {
		// Numeric text is parsed as a double first, so "12.7" gives 12; non-numeric text throws
		// NumberFormatException.
		return has(key) ? Long.valueOf(((Number) number(key)).longValue()) : null;
	}

	/**
	 * 0 when the key is absent.
	 */
	public int getInt(String key) {
		return has(key) ? ((Number) number(key)).intValue() : 0;
	}

	public boolean getBoolean(String key) {
		// The value is read as text, so a Boolean true or "TRUE" gives true, and "yes" gives
		// false.
		return has(key) && Boolean.parseBoolean(getString(key));
	}

	private Object number(String key) {
		Object value = values.get(key);
		return value instanceof Number ? value : Double.valueOf(value.toString());
	}

	public JSONObject toJson(boolean withNulls) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				if (withNulls || entry.getValue() != null) {
					// Nested maps are converted with the same withNulls. A stored JSONObject.NULL
					// is not null, so it is written even when withNulls is false.
					Object value = entry.getValue() instanceof DataMap ? ((DataMap) entry.getValue()).toJson(withNulls) : entry.getValue();
					json.put(entry.getKey(), value == null ? JSONObject.NULL : value);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	/**
	 * The JSON text of this map; withNulls keeps keys whose value is null.
	 */
	public String serialize(boolean withNulls) {
		return toJson(withNulls).toString();
	}
}
