/*
 * Builds the body of an addLocation request: each setter writes one key of the DataMap, and
 * GisRepository.saveLocation serializes the whole map into the flow store's queue. Lists are
 * turned into JSON arrays when they are set, and the season goes in as a nested LocationRecord.
 */
package com.welretix.tms.droid.tasker.gis.model;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.gis.properties.PropertyField;
import com.welretix.tms.droid.tasker.location.LocationPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import platform.core.data.map.DataMap;

/**
 * A location the user added, as it is sent to the server (serialize). Properties and the polygon
 * are taken as they are when set.
 */
public class LocationRequest extends DataMap {

	public void setName(String name) {
		putString("name", name);
	}

	public void setTypeCode(String typeCode) {
		putString("type_code", typeCode);
	}

	public void setTypeId(long typeId) {
		putLong("type_id", typeId);
	}

	public void setNameLanguage1(String name) {
		putString("name_language1", name);
	}

	public void setNameLanguage2(String name) {
		putString("name_language2", name);
	}

	public void setGrowerName(String growerName) {
		putString("grower_name", growerName);
	}

	public void setRegionId(Long regionId) {
		values.put("region_id", regionId);
	}

	public void setGrowerId(long growerId) {
		putLong("grower_id", growerId);
	}

	public void setGroupId(Long groupId) {
		values.put("group_id", groupId);
	}

	public void setZoom(float zoom) {
		values.put("zoom", zoom);
	}

	public void setExternalId(String externalId) {
		putString("external_id", externalId);
	}

	/**
	 * In square metres.
	 */
	public void setArea(Double area) {
		values.put("area", area);
	}

	public void setFromDate(Long fromDate) {
		values.put("from_date", fromDate);
	}

	public void setUntilDate(Long untilDate) {
		values.put("until_date", untilDate);
	}

	public void setSeasonRecord(LocationRecord record) {
		values.put("season", record);
	}

	public void setAssociatedLocations(ArrayList<Long> locationIds) {
		// The ids become a JSON array at once, so later changes to the list are not seen.
		values.put("associated_locations", new JSONArray(locationIds));
	}

	public void setProperties(List<PropertyField> properties) {
		JSONArray array = new JSONArray();
		for (PropertyField property : properties) {
			// Each field is converted to its model and then to JSON now, with toJson(false), so
			// later edits to a field need another call.
			array.put(PropertyField.toModel(property).toJson(false));
		}
		values.put("properties", array);
	}

	public void setPolygon(ArrayList<LocationPoint> polygon) {
		JSONArray array = new JSONArray();
		try {
			for (LocationPoint point : polygon) {
				// Each point becomes an object with lat and lon. JSONObject.put rejects NaN and
				// infinite numbers, and that error surfaces as IllegalArgumentException.
				array.put(new JSONObject().put("lat", point.latitude).put("lon", point.longitude));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		values.put("polygon", array);
	}

	public void setLocation(LatLng location) {
		// The point goes in as two top-level keys, lat and lon, not as a nested object.
		values.put("lat", location.latitude);
		values.put("lon", location.longitude);
	}
}
