package app.core.flow.client.navigation;

import engine.flow.tree.FlowContext;

/**
 * A flow navigator over the template layers of its flow context.
 */
public class BaseFlowNavigator implements FlowNavigator {

	private final FlowContext flowContext = new FlowContext();
	private Object listener;

	@Override
	public void setListener(Object listener) {
		this.listener = listener;
	}

	public FlowContext getFlowContext() {
		return flowContext;
	}
}
