/*
 * Callback contract a data screen implements, so that refreshes can be requested, run only when
 * pending, or forced after stored data changes.
 */
package core.common.ui.refresh;

/**
 * Refresh of a screen's data.
 */
public interface RefreshHost {

    interface Listener {
        /** Marks a refresh as pending and runs it. */
        void requestRefresh();

        /** Runs the refresh if one is pending. */
        void maybeRefresh();

        /** The stored data changed: reload it. */
        void refreshAfterDataChange();
    }
}
