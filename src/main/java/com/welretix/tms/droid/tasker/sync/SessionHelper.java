/*
 * Branches between two callbacks on the application's session state, so a screen need not read the
 * session itself.
 */
package com.welretix.tms.droid.tasker.sync;

import app.base.ThemedActivity;

import com.welretix.tms.droid.tasker.TaskerApp;

/**
 * Runs one of two actions depending on whether the user's session still holds.
 */
class SessionHelper {

	/**
	 * onValid when the session is authenticated; onInvalid when the user is signed out or the
	 * server refused the session (expired login or access rights).
	 */
	static void runWithSession(ThemedActivity activity, Runnable onValid, Runnable onInvalid) {
		// The activity's application must be the TaskerApp, or the cast throws. Exactly one
		// runnable runs, synchronously on the caller's thread.
		if (((TaskerApp) activity.getApplication()).getSession().isAuthenticated()) {
			onValid.run();
		} else {
			onInvalid.run();
		}
	}
}
