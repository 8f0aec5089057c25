package app.tabs.api;

public interface TabManagerCallback {
    /**
     * max and progress are boxed Integers, so callers may pass null.
     */
    void showTab(String message, boolean complete, Integer max, Integer progress);

    void setBadge(int status, String message);
}
