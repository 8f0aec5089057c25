/*
 * Holds one plot id, boxed from the primitive the constructor takes so it is never null; getId and
 * getKey return the same value.
 */
package common.core.android.model;

/**
 * A stored plot, as the map and the flows look it up: its id, which is also the key its paths are
 * kept under.
 */
public class PlotRecord {

	private final Long id;

	public PlotRecord(long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public Long getKey() {
		return id;
	}
}
