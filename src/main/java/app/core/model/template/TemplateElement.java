/*
 * Wraps one JSON object and builds its nested elements in the constructor, recursively, so the
 * whole tree is parsed once. Children tagged "mi" become MetricElement and all others plain
 * TemplateElement. A missing tag, id or label reads as the empty string, as optString returns.
 */
package app.core.model.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a form template: a tag, its attributes and the elements nested in it
 * ("elements"). The format is written down in the project's protocol under "Form templates".
 */
public class TemplateElement {

	private final JSONObject json;
	private final List<TemplateElement> elements = new ArrayList<TemplateElement>();

	public TemplateElement(JSONObject json) throws JSONException {
		this.json = json;
		JSONArray children = json.optJSONArray("elements");
		// A missing "elements" array gives no children; an entry that is not an object makes
		// getJSONObject throw JSONException.
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = children.getJSONObject(i);
			elements.add("mi".equals(child.optString("tag")) ? new MetricElement(child) : new TemplateElement(child));
		}
	}

	public String getTag() {
		return json.optString("tag");
	}

	public String getId() {
		return json.optString("id");
	}

	public String getLabel() {
		return json.optString("label");
	}

	/** The attribute's text, or null when the element has none. */
	public String getString(String name) {
		// isNull is true for a missing key and for JSON null, so both cases give null.
		return json.isNull(name) ? null : json.optString(name);
	}

	public boolean getBoolean(String name) {
		// A missing value reads as false.
		return json.optBoolean(name);
	}

	public List<TemplateElement> getElements() {
		return elements;
	}
}
