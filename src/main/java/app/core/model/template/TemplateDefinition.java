/*
 * A template element read from a layer's definition list. getTitle returns null when the "title"
 * attribute is absent or JSON null.
 */
package app.core.model.template;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A definition of a template layer: a flow menu (its "fi" entries), a form (its "sc" screens) or
 * a list such as "sTopReports" (its "mi" metrics).
 */
public class TemplateDefinition extends TemplateElement {

	public TemplateDefinition(JSONObject json) throws JSONException {
		super(json);
	}

	public String getTitle() {
		return getString("title");
	}
}
