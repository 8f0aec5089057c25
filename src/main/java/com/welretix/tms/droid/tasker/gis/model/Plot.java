/*
 * Picker item for a plot row of kind 1, carrying its grower's id from the plots table.
 */
package com.welretix.tms.droid.tasker.gis.model;

import common.core.ui.pickers.SelectableItem;

/**
 * A plot of a grower, offered as the group of a new location.
 */
public class Plot implements SelectableItem {

	private final long id;
	private final String name;
	private final long growerId;

	public Plot(long id, String name, long growerId) {
		this.id = id;
		this.name = name;
		this.growerId = growerId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getGrowerId() {
		return growerId;
	}
}
