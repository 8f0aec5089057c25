/*
 * Divides the area by the unit's factor and prints two decimals in the locale of the context's
 * configuration, so 12345 m² in hectares gives "1.23 ha".
 */
package app.resource.utils;

import android.content.Context;

import app.util.units.AreaUnit;

/**
 * An area given in square metres, as text in a unit: "4.20 ha".
 */
public class AreaFormatter {

    public static String format(Context context, double area, AreaUnit unit) {
        return String.format(context.getResources().getConfiguration().locale, "%.2f %s", area / unit.factor, unit.label);
    }
}
