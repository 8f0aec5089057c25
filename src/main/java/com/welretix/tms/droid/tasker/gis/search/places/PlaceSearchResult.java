/*
 * Holds one matching legend item together with its category and match span, so a search list can
 * show its name and type. The span goes to the SearchResult base; the type comes from the
 * category.
 */
package com.welretix.tms.droid.tasker.gis.search.places;

import com.welretix.tms.droid.tasker.gis.search.SearchResult;
import com.welretix.tms.droid.tasker.gis.search.PlaceCategory;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;

public class PlaceSearchResult extends SearchResult {
    private final PlaceCategory category;
    private final LegendItem place;

    public PlaceSearchResult(PlaceCategory placeCategory, LegendItem place, int startIndex, int length) {
        super(startIndex, length);
        this.category = placeCategory;
        this.place = place;
    }

    @Override
    public int getType() {
        return this.category.type;
    }

    @Override
    public String getName() {
        // Reads the legend item's name; a result made by PlaceSearch.createResult has no place.
        return this.place.name;
    }

    @Override
    public LegendItem getPlace() {
        return this.place;
    }

    @Override
    public PlaceCategory getCategory() {
        return this.category;
    }
}
