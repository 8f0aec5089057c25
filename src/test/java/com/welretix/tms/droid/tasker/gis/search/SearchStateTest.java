/*
 * Tests place search. SearchState gathers hits from several PlaceSearch sources into one flat
 * list. Each matching source adds a header row, which has no place and carries the category type,
 * followed by its hits. Disabled sources and sources with no match add nothing. applyQuery reports
 * whether the query changed, and isChanged stays true until updateResults rebuilds the list, so
 * callers use them in that order. The second test loads growers and plots into the repository,
 * reads them back through PlotStore and merges them with MergedLegendItem.merge.
 */
package com.welretix.tms.droid.tasker.gis.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.data.PlotStore;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.search.places.PlaceSearch;
import com.welretix.tms.droid.tasker.model.MergedLegendItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchStateTest {

    /**
     * Builds a bare legend item whose name and title hold the same string, which is enough for a
     * source to match and report it.
     */
    private static LegendItem place(String name) {
        LegendItem item = new LegendItem();
        item.name = item.title = name;
        return item;
    }

    @Test
    public void resultsGoUnderTheirCategoryInSourceOrderAndFiltersLeaveSourcesOut() {
        // Sources are listed as plots, traps, sensors with categories 0, 2, 1, so the list is
        // expected in source order, not sorted by category number.
        PlaceSearch plots = new PlaceSearch(new LegendItem[] {place("North Field"), place("Canal strip")}, new PlaceCategory(0));
        PlaceSearch traps = new PlaceSearch(new LegendItem[] {place("Trap by the field")}, new PlaceCategory(2));
        PlaceSearch sensors = new PlaceSearch(new LegendItem[] {place("Probe")}, new PlaceCategory(1));
        SearchState state = new SearchState(new ArrayList<SearchSource>(Arrays.asList(plots, traps, sensors)));
        ArrayList<SearchResult> results = new ArrayList<>();

        assertTrue(state.applyQuery("fi"));
        assertTrue(state.isChanged());
        state.updateResults(results);
        assertFalse(state.isChanged());
        // Header of plots, its hit, header of traps, its hit; the sensor does not match.
        assertEquals(4, results.size());
        assertNull(results.get(0).getPlace());
        assertEquals(0, results.get(0).getType());
        assertEquals("North Field", results.get(1).getName());
        // Matching ignores case: "fi" is found in "North Field" at index 6, just after the six
        // characters of "North ", and the highlighted span is 2 long.
        assertEquals(6, results.get(1).startIndex);
        assertEquals(2, results.get(1).length);
        assertEquals(2, results.get(2).getType());
        assertEquals("Trap by the field", results.get(3).getName());

        // Switching the traps' chip off leaves them out of the list.
        traps.setEnabled(false);
        state.updateResults(results);
        // Only the plots' header and its hit remain, so there are 2 rows.
        assertEquals(2, results.size());

        // A query that no longer matches still reports a change, so the old hits are cleared.
        assertTrue(state.applyQuery("xyz"));
        state.updateResults(results);
        assertTrue(results.isEmpty());
        // Applying the same query again returns false because nothing changed.
        assertFalse(state.applyQuery("xyz"));
    }

    @Test
    public void growersMergeTheirObjectsIntoOneHitWithTheirBounds() throws Exception {
        GisRepository repository = (GisRepository) TaskerApp.getInstance().getRepository();
        // Two growers, and only the first owns the objects loaded below.
        repository.replaceAll("growers", new JSONArray("[{\"id\":11,\"name\":\"De Vries Farms\"},{\"id\":12,\"name\":\"Idle BV\"}]"));
        repository.replaceAll("plots", new JSONArray("["
                + "{\"id\":1,\"name\":\"North\",\"kind\":1,\"grower_id\":11,\"group_name\":\"Potato\",\"polygon\":\"52.0,5.0;52.0,5.02;52.02,5.02\"},"
                + "{\"id\":4,\"name\":\"Trap\",\"kind\":3,\"grower_id\":11,\"lat\":52.1,\"lon\":5.1}]"));
        PlotStore store = new PlotStore(true, -1);
        // The plot of kind 3 is read back as a trap whose type is 2.
        assertEquals(2, store.getTraps()[0].type);

        MergedLegendItem[] growers = MergedLegendItem.merge(store.getPlotFeatures(), store.getTraps(), null);
        // The grower without objects is left out.
        assertEquals(1, growers.length);
        assertEquals("De Vries Farms", growers[0].title);
        assertEquals(-1, growers[0].type);
        // The merged bounds cover both the polygon and the trap point. The southwest corner comes
        // from the polygon's lowest corner, 52.0, 5.0. The northeast corner comes from the trap at
        // 52.1, 5.1, which lies beyond the polygon's top corner of 52.02, 5.02.
        assertEquals(new LatLng(52.0, 5.0), growers[0].bounds.southwest);
        assertEquals(new LatLng(52.1, 5.1), growers[0].bounds.northeast);
    }
}
