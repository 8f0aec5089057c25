package core.common.client.api;

import client.common.sync.api.RefreshListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current client session: what the screens show about the signed-in user's data.
 */
public class AppSession {

    private final List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
    private int taskCount;

    public int getTaskCount() {
        return taskCount;
    }

    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }
}
