/*
 * Declares two no-argument callbacks, one for acceptance and one for rejection.
 */
package com.welretix.droid.views;

public interface ActionListener {
	public void onAccept();
	public void onReject();
}
