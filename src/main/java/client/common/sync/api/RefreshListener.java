/*
 * A callback with a single method; any UI work done in it must be posted to the main thread.
 */
package client.common.sync.api;

/**
 * Told that the data behind a view was refreshed; it may be called off the UI thread.
 */
public interface RefreshListener {
    void onRefresh();
}
