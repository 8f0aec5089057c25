package client.common.model.requests;

import core.common.client.api.AppSession;

/**
 * A command for the server, sent by the sync client in the session it was made in.
 */
public class Request {

	private final String command;
	private AppSession session;
	private boolean showProgress = true;

	public Request(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void setSession(AppSession session) {
		this.session = session;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}
