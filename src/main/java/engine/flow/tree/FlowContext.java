/*
 * Holds one name-to-layer map per context. Callers fill it through getLayers, because Layers is a
 * mutable HashMap.
 */
package engine.flow.tree;

import java.util.HashMap;

import app.core.model.template.TemplateLayer;

/**
 * The template layers the flows run on, by layer name.
 */
public class FlowContext {

	private final Layers layers = new Layers();

	public Layers getLayers() {
		return layers;
	}

	public static class Layers extends HashMap<String, TemplateLayer> {

		public TemplateLayer getLayer(String name) {
			// Null for an unknown name, as HashMap.get returns.
			return get(name);
		}
	}
}
