/*
 * Callback that a legend section's adapter calls after a row tap; LegendGroupAdapter reports a
 * group's new state with saveState true.
 */
package com.welretix.tms.droid.tasker.gis.layers.sections.list;

/**
 * Told when rows of a legend section are chosen or dropped.
 */
public interface SectionSelectionListener {

    void onItemSelected(boolean selected, boolean saveState);

    /**
     * matchesCount rows were chosen (selected true) or dropped.
     */
    void adjustMatchCount(boolean selected, boolean saveState, int matchesCount);
}
