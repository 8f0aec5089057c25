package app.core.flow.client.navigation;

/**
 * What the application hands out as its flow engine (TaskerApp.getFlowNavigator()).
 */
public interface FlowNavigator {

	/**
	 * The one that hears the engine's flow events; null for none.
	 */
	void setListener(Object listener);
}
