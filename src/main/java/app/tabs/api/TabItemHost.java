/*
 * Screen contract for one tab: bind or unbind a manager callback by tag, selection and state.
 */
package app.tabs.api;

import app.main.core.session.contract.ScreenContract;

public interface TabItemHost extends ScreenContract {
    TabStateListener getState();

    void unbind(String tag);

    void onSelected();

    void bind(TabManagerCallback callback, String tag);
}
