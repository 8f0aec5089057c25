/*
 * Pairs a fixed flow reference with a name that starts as null and is set later through setName.
 */
package app.core.model.template;

import lib.common.model.ref.FlowRef;

/**
 * A report of the reports list: its name and the flow that fills it in.
 */
public class Report {

	private final FlowRef flowId;
	private String name;

	public Report(FlowRef flowId) {
		this.flowId = flowId;
	}

	public FlowRef getFlowId() {
		return flowId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
