/*
 * Turns a menu template into a tree of FlowNodes. Only "fi" elements become nodes, and the "fi"
 * elements nested in one become its children. Ids come from one counter that runs across the whole
 * tree in depth-first order, so they are unique within a list. getNodeById searches the same tree
 * depth-first.
 */
package com.welretix.tms.droid.tasker.flow.view;

import java.util.ArrayList;
import java.util.List;

import app.core.flow.client.navigation.FlowNode;
import app.core.model.template.TemplateDefinition;
import app.core.model.template.TemplateElement;
import lib.common.model.ref.FlowRef;

/**
 * The entries ("fi") of a flow menu, numbered in document order; the entries nested in one are
 * its context menu.
 */
public class FlowList {

	private final List<FlowNode> nodes = new ArrayList<FlowNode>();
	/**
	 * Last id handed out; the pre-increment gives the first node id 1.
	 */
	private int lastId;

	public FlowList(TemplateDefinition menu) {
		add(menu, nodes);
	}

	private void add(TemplateElement parent, List<FlowNode> list) {
		for (TemplateElement element : parent.getElements()) {
			// Non-"fi" elements are skipped together with everything nested in them.
			if (!"fi".equals(element.getTag())) continue;
			// Example: a menu with fi A (holding fi A1 and fi A2) followed by fi B numbers them
			// A=1, A1=2, A2=3, B=4.
			FlowNode node = new FlowNode(++lastId, element.getLabel(), new FlowRef(element.getString("flow")));
			list.add(node);
			add(element, node.getChildren());
		}
	}

	public List<FlowNode> getNodes() {
		return nodes;
	}

	/**
	 * Only top-level nodes are checked, since only they are rows that can be long-pressed.
	 */
	public boolean hasContextMenu() {
		for (FlowNode node : nodes) {
			if (!node.getChildren().isEmpty()) return true;
		}
		return false;
	}

	public FlowNode getNodeById(int id) {
		return find(nodes, id);
	}

	private static FlowNode find(List<FlowNode> list, int id) {
		for (FlowNode node : list) {
			// A node is tested before its children; the result is null when no node in the tree
			// matches.
			FlowNode found = node.getId() == id ? node : find(node.getChildren(), id);
			if (found != null) return found;
		}
		return null;
	}
}
