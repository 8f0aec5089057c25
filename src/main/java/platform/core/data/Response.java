/*
 * Collects the items of one sync request in the order they were added.
 */
package platform.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects one sync request brought back.
 */
public class Response<T extends DataObject> {

	private final List<T> items = new ArrayList<T>();

	public void add(T item) {
		items.add(item);
	}

	public List<T> getItems() {
		// The live list is returned, so changes a caller makes show in this response.
		return items;
	}
}
