/*
 * Fills a DataMap under fixed keys for sending; each setter writes one key.
 */
package core.shared.model.dto;

import platform.core.data.map.DataMap;

/**
 * A location property as it is sent to the server: its definition and the value given.
 */
public class PropertyModel extends DataMap {

	public void setPropertyId(long propertyId) {
		putLong("property_id", propertyId);
	}

	public void setTitle(String title) {
		putString("title", title);
	}

	public void setHint(String hint) {
		putString("hint", hint);
	}

	public void setPosition(int position) {
		// position and type are widened to long and stored with putLong, like property_id.
		putLong("position", position);
	}

	public void setType(int type) {
		putLong("type", type);
	}

	public void setValue(String value) {
		putString("value", value);
	}
}
