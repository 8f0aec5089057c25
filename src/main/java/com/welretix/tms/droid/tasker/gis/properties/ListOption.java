/*
 * Splits one options line of a list property into its value and its shown text, and finds an
 * option in an array by either.
 */
package com.welretix.tms.droid.tasker.gis.properties;

import common.core.ui.pickers.SelectableItem;

/**
 * One choice of a list property, from a line "value=text" of its options (a line without "=" is
 * both). Options are numbered: the value is the choice's id.
 */
public class ListOption implements SelectableItem {

    public final String value;
    public final String text;

    public ListOption(String line) {
        int separator = line.indexOf('=');
        // The split is at the first '=': "3=Red" gives value 3 and text Red, "a=b=c" gives a and
        // b=c, and "Red" gives Red for both.
        value = separator < 0 ? line : line.substring(0, separator);
        text = separator < 0 ? line : line.substring(separator + 1);
    }

    /**
     * The index of the option with the value, or -1.
     */
    public static int indexOfValue(String value, ListOption[] options) {
        for (int i = 0; i < options.length; i++) {
            // Both lookups return the first match.
            if (options[i].value.equals(value)) return i;
        }
        return -1;
    }

    /**
     * The index of the option with the text, or -1.
     */
    public static int indexOfLabel(String text, ListOption[] options) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].text.equals(text)) return i;
        }
        return -1;
    }

    @Override
    public String getName() {
        return text;
    }

    @Override
    public long getId() {
        // Works only for numeric values; a line like "Red" with no number throws
        // NumberFormatException here.
        return Long.parseLong(value);
    }
}
