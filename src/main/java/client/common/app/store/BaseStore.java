/*
 * Stores the context when open() is called and then runs the onOpen hook; getContext returns null
 * until open() has run.
 */
package client.common.app.store;

import android.content.Context;

/**
 * A data store that is usable once opened.
 */
public abstract class BaseStore {

	private Context context;

	public final void open(Context context) {
		this.context = context;
		onOpen();
	}

	protected void onOpen() {
	}

	protected void onClose() {
	}

	public Context getContext() {
		return context;
	}
}
