/*
 * Base of one row in the search list, either a category header or a hit. Subclasses supply the
 * type, name, place and category. The list highlights the name's characters from startIndex up to
 * startIndex plus length.
 */
package com.welretix.tms.droid.tasker.gis.search;

import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;

/**
 * A search hit: the place and the span of its name that matched, from startIndex for length
 * characters (-1 in a category's header).
 */
public abstract class SearchResult {

    public final int startIndex;
    public final int length;

    public SearchResult(int startIndex, int length) {
        this.startIndex = startIndex;
        this.length = length;
    }

    public abstract int getType();

    public abstract String getName();

    /**
     * null in a category's header.
     */
    public abstract LegendItem getPlace();

    public abstract PlaceCategory getCategory();
}
