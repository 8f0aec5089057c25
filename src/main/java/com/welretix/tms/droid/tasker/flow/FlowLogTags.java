/*
 * Log tags for the parts of the flow screen, numbered consecutively from 2400; FlowEngine logs
 * template and storage errors under ENGINE.
 */
package com.welretix.tms.droid.tasker.flow;

import app.util.LogTag;

/**
 * Log tags of the flow screen.
 */
public class FlowLogTags {

	public static final LogTag IMAGE = new LogTag(2400, "FlowActivity.image");

	public static final LogTag CAMERA = new LogTag(2401, "FlowActivity.camera");

	public static final LogTag ENGINE = new LogTag(2402, "FlowActivity.engine");

	public static final LogTag RESUME = new LogTag(2403, "FlowActivity.onResume");

	public static final LogTag PATH = new LogTag(2404, "FlowActivity.openPathOnMap");
}
