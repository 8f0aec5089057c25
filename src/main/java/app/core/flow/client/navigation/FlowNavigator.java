package app.core.flow.client.navigation;

/**
 * What the application hands out as its flow engine (TaskerApp.getFlowNavigator()).
 */
public interface FlowNavigator {
}
