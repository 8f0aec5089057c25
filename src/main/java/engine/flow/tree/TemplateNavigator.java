/*
 * Flattens a definition's element tree into a list once, in pre-order. It then searches that list
 * linearly with one cursor that findFirst and findNext share.
 */
package engine.flow.tree;

import java.util.ArrayList;
import java.util.List;

import app.core.model.template.TemplateDefinition;
import app.core.model.template.TemplateElement;

/**
 * Walks the elements of a definition in document order (depth first), by tag.
 */
public class TemplateNavigator {

	private final List<TemplateElement> elements = new ArrayList<TemplateElement>();
	private int position = -1;

	public TemplateNavigator(TemplateDefinition definition) {
		// Only the definition's descendants are added, not the definition itself; later changes to
		// the tree are not seen.
		add(definition);
	}

	private void add(TemplateElement parent) {
		for (TemplateElement element : parent.getElements()) {
			elements.add(element);
			add(element);
		}
	}

	/** The first element with the tag, or null; later findNext calls go on from there. */
	public TemplateElement findFirst(String tag) {
		position = -1;
		return findNext(tag);
	}

	/** The next element with the tag after the last one found, or null. */
	public TemplateElement findNext(String tag) {
		// The cursor is shared across tags, so findNext with a different tag resumes after the
		// last hit. Example: for elements tagged x, y, x, findFirst("x") gives index 0,
		// findNext("x") gives index 2, and the next call gives null. Past the end, findNext stays
		// null until findFirst resets the cursor.
		while (++position < elements.size()) {
			if (tag.equals(elements.get(position).getTag())) return elements.get(position);
		}
		return null;
	}
}
