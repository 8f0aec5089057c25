/*
 * Carries one command string that never changes; the two setters keep no state, so getCommand is
 * all that can be read back.
 */
package client.common.model.requests;

import core.common.client.api.AppSession;

/**
 * A command for the server, sent by the sync client.
 */
public class Request {

	private final String command;

	public Request(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	/** The sync client sends in its own session, without progress (submit's fullSync false). */
	public void setSession(AppSession session) {
	}

	public void setShowProgress(boolean showProgress) {
	}
}
