/*
 * Holds only the FlowState enum, ordered from not sent to sent.
 */
package com.welretix.tms.droid.tasker.flow;

/**
 * Send state of the flows and images kept in the flow store.
 */
public class SendStatusFlags {

	public enum FlowState {
		NOT_SENT, SENDING, SENT
	}
}
