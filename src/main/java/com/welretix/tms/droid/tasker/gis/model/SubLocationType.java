/*
 * Catalogue location type. Only buildTypes' main types get sub-types, so getSubTypes returns null
 * here.
 */
package com.welretix.tms.droid.tasker.gis.model;

public class SubLocationType extends LocationType {

	public SubLocationType(String code, String name, long typeId) {
		super(code, name, typeId);
	}
}
