/*
 * Adds a name, kept among the values, and child handling on top of DataElement.
 */
package internal.base.data.source;

import internal.base.data.DataElement;

/**
 * A named record of a flow's data source, such as the points of a location field.
 */
public class DataRecord extends DataElement {

	public String getName() {
		// Null until setName; it is stored as the "name" value, so it also appears in the JSON.
		return (String) values.get("name");
	}

	public void setName(String name) {
		values.put("name", name);
	}

	public void add(DataElement element) {
		getChildren().getItems().add(element);
	}

	public int getChildCount() {
		return getChildren().getItems().size();
	}
}
