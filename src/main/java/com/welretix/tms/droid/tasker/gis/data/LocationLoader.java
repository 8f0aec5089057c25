/*
 * Reads rows of the repository's "plots" table that match a kind condition and turns each into a
 * Plot made from its id, name and grower_id. With namedOnly, the condition also requires a name.
 */
package com.welretix.tms.droid.tasker.gis.data;

import android.database.Cursor;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.model.Plot;

import common.core.ui.pickers.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's locations that a new location can be linked to, from the repository; each call
 * gives a new array. Named only: locations without a name are left out.
 */
public class LocationLoader {

	private final boolean namedOnly;

	public LocationLoader(boolean namedOnly) {
		this.namedOnly = namedOnly;
	}

	public SelectableItem[] getPlots() {
		return load("kind = 1");
	}

	/**
	 * The sensors and traps.
	 */
	public SelectableItem[] getSensorLocations() {
		return load("kind IN (2, 3)");
	}

	private SelectableItem[] load(String kinds) {
		// The app repository must be a GisRepository; otherwise the cast throws.
		GisRepository repository = (GisRepository) TaskerApp.getInstance().getRepository();
		List<SelectableItem> list = new ArrayList<SelectableItem>();
		// kinds is raw SQL; with namedOnly, getPlots queries "kind = 1 AND name IS NOT NULL".
		Cursor c = repository.rows("plots", namedOnly ? kinds + " AND name IS NOT NULL" : kinds);
		try {
			while (c.moveToNext()) {
				// Columns 0 and 1 are read by position as id and name, while grower_id is looked
				// up by name.
				list.add(new Plot(c.getLong(0), c.getString(1), c.getLong(c.getColumnIndexOrThrow("grower_id"))));
			}
		} finally {
			// The cursor is closed even when building a Plot throws.
			c.close();
		}
		return list.toArray(new SelectableItem[list.size()]);
	}
}
