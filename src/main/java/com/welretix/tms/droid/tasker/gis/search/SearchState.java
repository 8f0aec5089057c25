/*
 * Holds the current query and the sources in display order. Callers run applyQuery, then call
 * updateResults to rebuild the shown list when isChanged is true, and call clear when the box is
 * emptied.
 */
package com.welretix.tms.droid.tasker.gis.search;

import java.util.ArrayList;

/**
 * The query the search box runs over its sources, and the merged list of their results: each
 * source's header and hits, in the sources' order.
 */
public class SearchState {

    private final ArrayList<SearchSource> sources;
    private String query;

    public SearchState(ArrayList<SearchSource> sources) {
        this.sources = sources;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Runs the query over every source; true when any has results now or had before.
     */
    public boolean applyQuery(String query) {
        this.query = query;
        boolean found = false;
        for (SearchSource source : sources) {
            // A non-short-circuit OR, so every source runs the query and not just those before the
            // first hit.
            found |= source.applyQuery(query);
        }
        return found;
    }

    /**
     * True while a query runs and some source's results changed since updateResults.
     */
    public boolean isChanged() {
        // With no query nothing is shown, so flags still pending in the sources don't count.
        if (query == null) {
            return false;
        }
        for (SearchSource source : sources) {
            if (source.isChanged()) {
                return true;
            }
        }
        return false;
    }

    public void updateResults(ArrayList<SearchResult> results) {
        // Rebuilt from scratch; each addResults call also resets its source's changed flag.
        results.clear();
        for (SearchSource source : sources) {
            source.addResults(results);
        }
    }

    public void clear() {
        query = null;
        for (SearchSource source : sources) {
            source.clear();
        }
    }
}
