/*
 * A selectable season record for pickers: its int id is widened to long by getId, and its name is
 * returned as given through SelectableItem.
 */
package com.welretix.tms.droid.tasker.gis.data;

import common.core.ui.pickers.SelectableItem;

/**
 * A season a crop is grown in, named by its year or years ("2024", "2024-2025").
 */
public class SeasonYear implements SelectableItem {

	private final int id;
	private final String name;

	public SeasonYear(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
}
