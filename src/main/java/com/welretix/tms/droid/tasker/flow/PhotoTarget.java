/*
 * FlowEngine implements it, appending each photo's path to the targeted field.
 */
package com.welretix.tms.droid.tasker.flow;

import java.io.File;

/**
 * Receives a photo taken with the camera or picked from the gallery.
 */
public interface PhotoTarget {

	void accept(File photo);
}
