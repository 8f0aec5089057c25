/*
 * Tests PlotStore over the "plots" table: two polygons of kind 1, a kind-2 point read as a sensor
 * and a kind-3 point read as a trap. One test builds stores for all plots and for plot 2 alone and
 * checks the split, current plot and default zoom. The other checks the fallback zoom when there
 * are no plots.
 */
package com.welretix.tms.droid.tasker.gis.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlotStoreTest {

    private GisRepository repository;

    @Before
    public void setUp() throws Exception {
        repository = (GisRepository) TaskerApp.getInstance().getRepository();
        repository.replaceAll("plots", new JSONArray("["
                + "{\"id\":1,\"name\":\"North\",\"kind\":1,\"group_name\":\"Potato\",\"polygon\":\"52.0,5.0;52.0,5.02;52.02,5.02\"},"
                + "{\"id\":2,\"name\":\"South\",\"kind\":1,\"group_name\":\"Onion\",\"polygon\":\"51.0,5.0;51.0,5.01;51.01,5.01\"},"
                + "{\"id\":3,\"name\":\"Probe\",\"kind\":2,\"lat\":52.0,\"lon\":5.0},"
                + "{\"id\":4,\"name\":\"Trap\",\"kind\":3,\"lat\":52.1,\"lon\":5.1}]"));
    }

    @Test
    public void allPlotsOrOnePlotWithSensorsAndTrapsApart() {
        // Loads every plot with no current one. The two kind-1 rows become features, and the
        // points go to the sensor and trap arrays.
        PlotStore all = new PlotStore(true, -1);
        assertEquals(2, all.getPlotFeatures().length);
        // The second plot, which is in a different group from the first, gets colour index 1.
        assertEquals(1, all.getPlotFeatures()[1].colorIndex);
        assertEquals("Probe", all.getSensors()[0].name);
        assertEquals("Trap", all.getTraps()[0].name);
        assertNull(all.getCurrentPlot());
        // Two plots a degree apart fill the screen at zoom 8 (360 / 2^8 > 1 > 360 / 2^9).
        assertEquals(8f, all.getDefaultZoom(), 0);

        // Only plot 2 becomes a feature, and it is also the current plot.
        PlotStore one = new PlotStore(false, 2);
        assertEquals(1, one.getPlotFeatures().length);
        assertSame(one.getPlotFeatures()[0], one.getCurrentPlot());
        // The trap can still be looked up by id even though only plot 2 was chosen.
        assertSame(one.getTraps()[0], one.getPlotById(4));
        // The default zoom for a single plot is 15.
        assertEquals(15f, one.getDefaultZoom(), 0);
    }

    @Test
    public void noPlotsGiveTheDefaultZoomAndNoGrowers() throws Exception {
        repository.replaceAll("plots", new JSONArray());
        // With no plots there are no bounds to fit, so the default zoom falls back to 12.
        assertEquals(12f, new PlotStore(true, -1).getDefaultZoom(), 0);
        // This test never fills the growers table, and getGrowers returns null for it.
        assertNull(repository.getGrowers());
    }
}
