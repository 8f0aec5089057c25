/*
 * The session reaches the task store only through this interface: it passes in sync responses and
 * report changes, reads the task count, and adds or removes RefreshListeners.
 */
package client.common.sync.api;

import platform.core.data.DataObject;
import platform.core.data.Response;
import platform.core.data.map.DataMap;

/**
 * What the session asks of the task store: the downloaded tasks, the reports saved or deleted
 * on the device, the task count and its listeners.
 */
public interface TaskCallback {

	void clearAll();

	void addRefreshListener(RefreshListener listener);

	void removeRefreshListener(RefreshListener listener);

	int getTaskCount();

	void onReportDeleted(DataMap taskReport);

	void onReportSaved(DataMap taskReport);

	void onSync(Response<DataObject> response);
}
