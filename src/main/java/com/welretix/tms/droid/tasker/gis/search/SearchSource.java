/*
 * Contract between the search state and each place source. The state runs applyQuery on every
 * source and asks isChanged. It then rebuilds the shown list by calling addResults on each source
 * in turn. Listeners report filter switches and late results.
 */
package com.welretix.tms.droid.tasker.gis.search;

import java.util.List;

/**
 * One kind of place the map's search box looks through, shown as one filter chip.
 */
public interface SearchSource {

    /**
     * Told when a source's results change: onResultsChanged when the query must run again (a filter
     * was switched), onResultsRefresh when results arrived for the current query.
     */
    interface ResultListener {
        void onResultsChanged();

        void onResultsRefresh();
    }

    void setResultListener(ResultListener listener);

    PlaceCategory getCategory();

    boolean isEnabled();

    /**
     * Switches the source's filter chip; the listener then runs the query again.
     */
    void setEnabled(boolean enabled);

    /**
     * Runs a lower-case query; true when there are results now or there were before.
     */
    boolean applyQuery(String query);

    /**
     * True when the results changed since they were last added to a list.
     */
    boolean isChanged();

    /**
     * Adds a header for the category, then the results; nothing when there are none.
     */
    void addResults(List<SearchResult> results);

    /**
     * Drops the current results; the state calls it when the search box is cleared.
     */
    void clear();
}
