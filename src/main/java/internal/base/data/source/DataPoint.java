/*
 * Adds typed reads of a node's stored values.
 */
package internal.base.data.source;

import internal.base.data.DataElement;

/**
 * A point of a record: "lat" and "lon", and for a recorded polygon its "plotName" and
 * "coordinates".
 */
public class DataPoint extends DataElement {

	public double getDouble(String name) {
		// A missing value throws NullPointerException; a value that is not a number throws
		// ClassCastException.
		return ((Number) values.get(name)).doubleValue();
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}
}
