/*
 * Gives an area unit's label, read straight from the unit's label field.
 */
package app.resource.helpers;

import android.content.Context;

import app.util.units.AreaUnit;

/**
 * How an area unit is named next to a value.
 */
public class AreaLabels {

    public static String label(Context context, AreaUnit unit) {
        return unit.label;
    }
}
