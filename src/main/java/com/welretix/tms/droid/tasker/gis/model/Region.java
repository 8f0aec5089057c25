/*
 * Picker item for a region, holding the id and name of a row of the regions table.
 */
package com.welretix.tms.droid.tasker.gis.model;

import common.core.ui.pickers.SelectableItem;

public class Region implements SelectableItem {

	private final long id;
	private final String name;

	public Region(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
