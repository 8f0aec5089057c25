/*
 * Callback contract for controls whose refresh can be requested or called off.
 */
package core.common.ui.refresh;

/**
 * Refresh of a screen's controls.
 */
public interface RefreshController {

    interface Listener {
        /** No refresh is pending any more: filters on the controls are cleared. */
        void onNoRefresh();

        void onRefreshRequested();
    }
}
