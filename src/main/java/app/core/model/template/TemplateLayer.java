/*
 * Parses a layer's JSON text and indexes its definitions by id; findDefinition returns null for an
 * unknown id.
 */
package app.core.model.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A template layer as the sync stores it: {"layer": name, "definitions": [definition, ...]}.
 */
public class TemplateLayer {

	private final Map<String, TemplateDefinition> definitions = new HashMap<String, TemplateDefinition>();

	public TemplateLayer(String json) throws JSONException {
		JSONObject layer = new JSONObject(json);
		JSONArray list = layer.getJSONArray("definitions");
		for (int i = 0; i < list.length(); i++) {
			TemplateDefinition definition = new TemplateDefinition(list.getJSONObject(i));
			// When two definitions share an id, only the later one is kept. A missing
			// "definitions" array throws JSONException.
			definitions.put(definition.getId(), definition);
		}
	}

	public TemplateDefinition findDefinition(String id) {
		return definitions.get(id);
	}
}
