/*
 * Gives the base NFC tag listener activity the application instance. An activity needs this public
 * no-argument constructor to be created.
 */
package com.welretix.tms.droid.tasker.nfc;

import com.welretix.droid.nfc.NfcTagListenerActivity;
import com.welretix.tms.droid.tasker.TaskerApp;

/**
 * NFC tag dispatch of the flow screen: a tag goes to the application, whose flow reference
 * becomes the current tag info.
 */
public class NfcHandler extends NfcTagListenerActivity {

	public NfcHandler() {
		super(TaskerApp.getInstance());
	}
}
