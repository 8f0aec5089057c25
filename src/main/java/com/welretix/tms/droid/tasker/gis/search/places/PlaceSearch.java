/*
 * Searches a fixed array of legend items by name for one category. search rebuilds the inherited
 * item list with one result per place whose lowercased name contains the query, recording where
 * the match starts and how long it is. createResult yields a result that has the category but no
 * place and -1 bounds.
 */
package com.welretix.tms.droid.tasker.gis.search.places;

import com.welretix.tms.droid.tasker.gis.search.SearchResult;
import com.welretix.tms.droid.tasker.gis.search.SearchGroup;
import com.welretix.tms.droid.tasker.gis.search.PlaceCategory;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;

public class PlaceSearch extends SearchGroup {
    protected final PlaceCategory category;
    private final LegendItem[] places;

    public PlaceSearch(LegendItem[] places, PlaceCategory category) {
        this.category = category;
        this.places = places;
    }

    @Override
    public boolean hasPlaces() {
        return this.places != null && this.places.length > 0;
    }

    @Override
    protected SearchResult createResult() {
        return new PlaceSearchResult(this.category, null, -1, -1);
    }

    // Returns true when the result list is or was non-empty
    @Override
    protected boolean search(String query) {
        boolean found = false;
        // Captured before clearing, so a search that empties a filled list still returns true. Two
        // misses in a row return false.
        boolean wasEmpty = this.items.isEmpty();
        this.items.clear();
        for (int i = 0; i < this.places.length; i++) {
            // The name is lowercased but the query is used as given. The index marks where the
            // match starts: name "Big Farm" with query "farm" gives 4.
            int index = this.places[i].name.toLowerCase().indexOf(query);
            if (index >= 0) {
                addItem(new PlaceSearchResult(this.category, this.places[i], index, query.length()));
            }
        }
        if (!this.items.isEmpty() || !wasEmpty) {
            found = true;
        }
        return found;
    }

    @Override
    public PlaceCategory getCategory() {
        return this.category;
    }
}
