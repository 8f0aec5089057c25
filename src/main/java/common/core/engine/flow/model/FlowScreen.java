/*
 * Contract between the flow activity and a screen: the activity reads the title, state and layout,
 * pushes data back through refresh, and turns waiting on and off while a GPS fix is pending.
 */
package common.core.engine.flow.model;

import gps.core.track.fix.LayerEvent;

/**
 * One screen of a running flow, as the flow activity sees it.
 */
public interface FlowScreen {

	/** The id of the screen's definition; "sRoot" for the root menu. */
	String getTitle();

	/** The data the screen shows. */
	Object getState();

	int getLayoutId();

	/** Shows the screen's data again (from state when given); relayout also lays the screen out again. */
	void refresh(Object state, boolean relayout, boolean focus, int width, int height);

	/** While waiting (for a GPS fix) the screen's commands are off. */
	void setWaiting(boolean waiting);

	void setPendingEvent(LayerEvent event);
}
