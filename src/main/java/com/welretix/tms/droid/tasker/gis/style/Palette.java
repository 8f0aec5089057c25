/*
 * Colour ramp that pairs each colour with the index value at the same position. Both arrays are
 * kept as passed, so their lengths must match.
 */
package com.welretix.tms.droid.tasker.gis.style;

/**
 * A colour ramp of an image index: colors[i] stands for values[i].
 */
public class Palette {

    /** NDVI: bare soil red, through yellow, to dense crop green. */
    public static final Palette NDVI = new Palette(new int[] {0xFFD7191C, 0xFFFFFFBF, 0xFF1A9641}, new float[] {0f, 0.5f, 1f});

    public final int[] colors;
    public final float[] values;

    public Palette(int[] colors, float[] values) {
        this.colors = colors;
        this.values = values;
    }
}
