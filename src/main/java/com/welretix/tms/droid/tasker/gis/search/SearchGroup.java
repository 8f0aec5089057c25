/*
 * Shared base of the search sources. It keeps the hits in items and tracks whether they changed
 * since they were last shown. On addResults it puts a category header from createResult ahead of
 * them. Subclasses fill items in search and call setChanged when results arrive later.
 */
package com.welretix.tms.droid.tasker.gis.search;

import java.util.ArrayList;
import java.util.List;

/**
 * A search source that keeps its results in a list, behind a header result of its category.
 */
public abstract class SearchGroup implements SearchSource {

    protected final List<SearchResult> items = new ArrayList<>();
    protected ResultListener listener;
    private boolean enabled = true;
    /**
     * Set by a query that reports results, a filter switch, a clear that dropped hits, or
     * setChanged; reset only in addResults.
     */
    private boolean changed;

    public boolean hasPlaces() {
        return true;
    }

    /**
     * The category's header in the result list.
     */
    protected abstract SearchResult createResult();

    protected abstract boolean search(String query);

    public abstract PlaceCategory getCategory();

    protected void addItem(SearchResult result) {
        items.add(result);
    }

    @Override
    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        changed = true;
        if (listener != null) {
            listener.onResultsChanged();
        }
    }

    @Override
    public boolean applyQuery(String query) {
        // hasPlaces gates search, so a source that returns false never runs its query.
        boolean found = hasPlaces() && search(query);
        // The OR keeps a change pending until addResults, even if a later query finds nothing.
        changed |= found;
        return found;
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    /**
     * Marks new results for the next addResults.
     */
    protected void setChanged() {
        changed = true;
    }

    @Override
    public void addResults(List<SearchResult> results) {
        // Reset even when the group is disabled or empty, so the state's isChanged settles after
        // every rebuild.
        changed = false;
        if (enabled && !items.isEmpty()) {
            results.add(createResult());
            results.addAll(items);
        }
    }

    @Override
    public void clear() {
        // Clearing an empty group marks no change.
        changed = !items.isEmpty();
        items.clear();
    }
}
