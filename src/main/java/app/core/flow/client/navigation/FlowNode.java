/*
 * Holds a flow reference with an optional menu id and label, plus a mutable list of child nodes
 * that callers fill through getChildren. The one-argument constructor makes a node with id 0 and a
 * null label.
 */
package app.core.flow.client.navigation;

import java.util.ArrayList;
import java.util.List;

import lib.common.model.ref.FlowRef;
import platform.core.data.map.DataMap;

/**
 * A node that opens a flow: what the drawer, the reports list, a tag or an entry of a flow menu
 * hands to the flow engine. Entries of a menu carry an id (their context-menu item id), a label
 * and the entries nested under them.
 */
public class FlowNode {

	private final FlowRef ref;
	private final int id;
	private final String label;
	/**
	 * getChildren returns this list as is, so callers add children to it directly.
	 */
	private final List<FlowNode> children = new ArrayList<FlowNode>();
	/** The report of the task whose form this node opens (PlnexTask.openReport), for the task store once the form is sent. */
	public DataMap taskReport;

	public FlowNode(FlowRef ref) {
		this(0, null, ref);
	}

	public FlowNode(int id, String label, FlowRef ref) {
		this.id = id;
		this.label = label;
		this.ref = ref;
	}

	public FlowRef getRef() {
		return ref;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public List<FlowNode> getChildren() {
		return children;
	}
}
