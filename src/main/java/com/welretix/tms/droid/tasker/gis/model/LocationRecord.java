/*
 * Collects the crop season fields of a new location as keys of a DataMap, with one setter per key.
 */
package com.welretix.tms.droid.tasker.gis.model;

import platform.core.data.map.DataMap;

/**
 * The crop season a new location starts with, sent inside its LocationRequest.
 */
public class LocationRecord extends DataMap {

	public void setSeasonId(long seasonId) {
		putLong("season_id", seasonId);
	}

	public void setCropId(long cropId) {
		putLong("crop_id", cropId);
	}

	public void setVarietyId(Long varietyId) {
		// Variety and the two dates take a boxed value that goes into values as given, so the
		// caller may pass null.
		values.put("variety_id", varietyId);
	}

	public void setVarietyName(String varietyName) {
		putString("variety_name", varietyName);
	}

	public void setCropName(String cropName) {
		putString("crop_name", cropName);
	}

	public void setCropTypeId(long cropTypeId) {
		putLong("crop_type_id", cropTypeId);
	}

	public void setFromDate(Long fromDate) {
		values.put("from_date", fromDate);
	}

	public void setUntilDate(Long untilDate) {
		values.put("until_date", untilDate);
	}

	public void setNotes(String notes) {
		putString("notes", notes);
	}
}
