/*
 * State a tab exposes: whether it is active, plus a refresh request.
 */
package app.tabs.api;

public interface TabStateListener {
    void refresh();

    boolean isActive();
}
