/*
 * Builds the three main location types the add-location form offers and sorts the server's
 * catalogue types under them by type id. Main types carry an array of sub-types that
 * restrictSubTypes can narrow by code. Catalogue entries, built as SubLocationType, never get one,
 * so their subTypes stays null.
 */
package com.welretix.tms.droid.tasker.gis.model;

import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.TaskerApp;

import common.core.ui.pickers.SelectableItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A type of location (plot, greenhouse, trap, sensor ...) from the server's catalogue. The main
 * types hold the catalogue's types of their type id as sub-types.
 */
public class LocationType implements SelectableItem {

	private final String code;
	private final String name;
	private final long typeId;
	private SubLocationType[] subTypes;

	public LocationType(String code, String name, long typeId) {
		this.code = code;
		this.name = name;
		this.typeId = typeId;
	}

	/**
	 * The main types in the order the add-location form relies on: 0 plot and 1 greenhouse (area
	 * types), 2 trap (a point; sensors are among its sub-types).
	 */
	public static LocationType[] buildTypes(SubLocationType[] catalogue) {
		String[] codes = {"PL", "GH", "TP"};
		int[] names = {R.string.plot, R.string.greenhouse, R.string.trap};
		LocationType[] types = new LocationType[codes.length];
		for (int i = 0; i < types.length; i++) {
			// The type id is the position plus one, so PL is 1, GH is 2 and TP is 3. A catalogue
			// entry with type id 2, for example, lands under the greenhouse.
			types[i] = new LocationType(codes[i], TaskerApp.getInstance().getString(names[i]), i + 1);
			List<SubLocationType> subTypes = new ArrayList<SubLocationType>();
			for (SubLocationType subType : catalogue) {
				if (subType.getTypeId() == i + 1) subTypes.add(subType);
			}
			types[i].subTypes = subTypes.toArray(new SubLocationType[subTypes.size()]);
		}
		return types;
	}

	/**
	 * The type with the code, or null.
	 */
	public static LocationType findByCode(String code, LocationType[] types) {
		for (LocationType type : types) {
			if (type.code.equals(code)) return type;
		}
		return null;
	}

	/**
	 * Keeps only the sub-types whose code is one of the codes.
	 */
	public void restrictSubTypes(String[] codes) {
		// Must only run on a type from buildTypes, because a sub-type's null subTypes would throw
		// here. Kept sub-types stay in catalogue order.
		List<SubLocationType> kept = new ArrayList<SubLocationType>();
		for (SubLocationType subType : subTypes) {
			if (Arrays.asList(codes).contains(subType.getCode())) kept.add(subType);
		}
		subTypes = kept.toArray(new SubLocationType[kept.size()]);
	}

	/**
	 * null for a sub-type.
	 */
	public SubLocationType[] getSubTypes() {
		return subTypes;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getId() {
		// The id is the type id, so sub-types under one main type share it with each other and
		// with that main type.
		return typeId;
	}

	public long getTypeId() {
		return typeId;
	}
}
