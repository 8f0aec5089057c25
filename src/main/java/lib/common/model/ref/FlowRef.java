/*
 * Splits a ".layer.definition" reference into its layer and its definition.
 */
package lib.common.model.ref;

/**
 * Reference to a flow definition, written ".layer.definition" (".def.sRoot" is the root menu of
 * the "def" template layer).
 */
public class FlowRef {

	private final String layer;
	private final String definition;

	public FlowRef(String ref) {
		// Searching from index 1 skips the leading dot, so ".def.sRoot" gives layer "def" and
		// definition "sRoot"; a reference without a second dot throws
		// StringIndexOutOfBoundsException.
		int dot = ref.indexOf('.', 1);
		layer = ref.substring(1, dot);
		definition = ref.substring(dot + 1);
	}

	public String getLayer() {
		return layer;
	}

	public String getDefinition() {
		return definition;
	}
}
