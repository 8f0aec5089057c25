/*
 * Implements FlowNavigator with one FlowContext made per navigator, which getFlowContext hands
 * out; setListener ignores what it is given.
 */
package app.core.flow.client.navigation;

import engine.flow.tree.FlowContext;

/**
 * A flow navigator over the template layers of its flow context.
 */
public class BaseFlowNavigator implements FlowNavigator {

	private final FlowContext flowContext = new FlowContext();
	/** Nothing hears the engine's flow events: the screens ask it. */
	@Override
	public void setListener(Object listener) {
	}

	public FlowContext getFlowContext() {
		return flowContext;
	}
}
