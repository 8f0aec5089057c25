package com.welretix.tms.droid.tasker.gis.model;

/**
 * A type of location (plot, greenhouse, trap, sensor ...) from the server's catalogue.
 */
public class LocationType {

	private final String code;
	private final String name;
	private final long typeId;

	public LocationType(String code, String name, long typeId) {
		this.code = code;
		this.name = name;
		this.typeId = typeId;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public long getTypeId() {
		return typeId;
	}
}
