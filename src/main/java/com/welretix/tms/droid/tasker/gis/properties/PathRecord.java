/*
 * Value holder for a path read from the paths table.
 */
package com.welretix.tms.droid.tasker.gis.properties;

import com.google.android.m4b.maps.model.LatLng;

import java.util.List;

/**
 * A stored path (a route through a plot): its key and its stops in order.
 */
public class PathRecord {

	/**
	 * Boxed to suit getKey, but the constructor takes a long, so it is never null. The points list
	 * is kept as given, not copied.
	 */
	private final Long key;
	private final List<LatLng> points;

	public PathRecord(long key, List<LatLng> points) {
		this.key = key;
		this.points = points;
	}

	public Long getKey() {
		return key;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
