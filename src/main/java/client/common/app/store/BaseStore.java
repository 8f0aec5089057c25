package client.common.app.store;

import android.content.Context;

/**
 * A data store that is usable between open and close.
 */
public abstract class BaseStore {

	private Context context;

	public final void open(Context context) {
		this.context = context;
		onOpen();
	}

	public final void close() {
		onClose();
	}

	protected void onOpen() {
	}

	protected void onClose() {
	}

	public Context getContext() {
		return context;
	}
}
