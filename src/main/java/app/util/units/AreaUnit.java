/*
 * Each constant carries its size in square metres and its label; AreaFormatter divides by factor,
 * so 25000 m² is 2.5 ha.
 */
package app.util.units;

/**
 * The units areas are shown in; the setting pref_map_area_unit_id holds the name of one (nothing
 * sets another than the default, hectare). factor is the unit in square metres.
 */
public enum AreaUnit {
	HECTARE(10000, "ha");

	public final double factor;
	public final String label;

	AreaUnit(double factor, String label) {
		this.factor = factor;
		this.label = label;
	}
}
