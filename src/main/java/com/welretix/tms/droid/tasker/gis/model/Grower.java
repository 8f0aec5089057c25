/*
 * Identifies a grower for the pickers. Equality and hashing use only the id, so a renamed grower
 * still matches its old copy.
 */
package com.welretix.tms.droid.tasker.gis.model;

import common.core.ui.pickers.SelectableItem;

/**
 * A grower (customer) whose locations the user works on. Two growers are equal when their ids are.
 */
public class Grower implements SelectableItem {

	public final long id;
	public String name;

	public Grower(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Grower && ((Grower) o).id == id;
	}

	@Override
	public int hashCode() {
		// Uses the same formula as Long.hashCode, so equal ids always give equal hashes.
		return (int) (id ^ (id >>> 32));
	}
}
