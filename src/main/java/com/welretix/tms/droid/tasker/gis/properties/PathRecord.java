package com.welretix.tms.droid.tasker.gis.properties;

/**
 * A stored path (a route through a plot), by its key.
 */
public class PathRecord {

	private final Long key;

	public PathRecord(long key) {
		this.key = key;
	}

	public Long getKey() {
		return key;
	}
}
