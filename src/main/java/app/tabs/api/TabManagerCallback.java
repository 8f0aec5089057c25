package app.tabs.api;

public interface TabManagerCallback {
    /**
     * position and pushOutPosition are boxed Integers, so callers may pass null.
     */
    void showTab(String tag, boolean reorder, Integer position, Integer pushOutPosition);

    void setBadge(int previousBadgeValue, String newBadgeValue);
}
