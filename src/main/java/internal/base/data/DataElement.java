/*
 * A tree node that keeps named values in insertion order and a list of child nodes, and turns the
 * whole subtree into JSON.
 */
package internal.base.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A node of a flow's data: named values and the elements under it.
 */
public class DataElement {

	/**
	 * Kept in insertion order, so the JSON lists values in the order they were first set;
	 * subclasses read it directly.
	 */
	protected final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Children children = new Children();

	public void setNumber(String name, double value) {
		values.put(name, value);
	}

	public Children getChildren() {
		return children;
	}

	/**
	 * Children nest recursively under "elements", which appears only when there is at least one
	 * child.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject(values);
		if (!children.items.isEmpty()) {
			JSONArray items = new JSONArray();
			for (DataElement child : children.items) items.put(child.toJson());
			json.put("elements", items);
		}
		return json;
	}

	public static class Children {

		private final Vector<DataElement> items = new Vector<DataElement>();

		public void clear() {
			items.clear();
		}

		/**
		 * The live list, which DataRecord adds to directly.
		 */
		public Vector<DataElement> getItems() {
			return items;
		}
	}
}
