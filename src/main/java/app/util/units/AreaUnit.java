package app.util.units;

/**
 * The units areas are shown in; the setting pref_map_area_unit_id holds the name of one. factor is
 * the unit in square metres.
 */
public enum AreaUnit {
	ACRE(4046.8564224, "ac"),
	ARE(100, "a"),
	DECARE(1000, "daa"),
	HECTARE(10000, "ha"),
	RAI(1600, "rai"),
	SQUARE_METER(1, "m²");

	public final double factor;
	public final String label;

	AreaUnit(double factor, String label) {
		this.factor = factor;
		this.label = label;
	}
}
