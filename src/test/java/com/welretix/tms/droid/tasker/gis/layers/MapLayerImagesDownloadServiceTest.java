/*
 * Runs MapLayerImagesDownloadService against a StubServer started on a free port, which serves
 * files from stubs/server. setUp points the app's base URL at the server, logs in through it so a
 * user is stored, and saves two growers. The single test changes GrowerSelectionPrefs step by
 * step: first grower 11, then grower 12, then the map's NDVI layer, then auto-download off. After
 * each change it checks which images the repository holds. run drives whichever service start the
 * previous call asked for until the service stops itself.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import app.base.Shown;
import app.resource.StringResources;

import com.google.android.m4b.maps.MapTaps;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.GrowerSelectionPrefs;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.MapActivity2Test;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.gis.model.Grower;

import lib.common.utils.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Collections;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapLayerImagesDownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TaskerApp app = TaskerApp.getInstance();
    private final GisRepository repository = (GisRepository) app.getRepository();
    private final GrowerSelectionPrefs prefs = new GrowerSelectionPrefs(app);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, so the base URL is built from getPort
        // afterwards.
        server = new StubServer(0, new File("stubs/server"), folder.getRoot()).start();
        String base = "http://localhost:" + server.getPort() + "/";
        ServerSettings.getInstance().putString(StringIds.pref_url_base_id, base);
        // Logs in against the server and stores the "user" object of the answer as the current
        // user's data.
        JSONObject answer = new JSONObject(ApiClient.post(base + "login", "action=login&un=anna&pw=field2024"));
        ServerSettings.getInstance().putString(StringResources.pref_user_data, answer.getJSONObject("user").toString());
        repository.replaceAll("growers", new JSONArray("[{\"id\":11,\"name\":\"De Vries Farms\"},{\"id\":12,\"name\":\"Greenfield BV\"}]"));
    }

    @After
    public void tearDown() {
        // Stops the server even when the test fails, so the port is released.
        server.stop();
    }

    /** Runs the service that the call asked for, until it stops itself. */
    private void run() throws Exception {
        // Takes the intent of the most recent service start. Each call to run therefore needs a
        // scheduling or start call just before it.
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<MapLayerImagesDownloadService> service =
                Robolectric.buildService(MapLayerImagesDownloadService.class, intent).create().startCommand(0, 1);
        // Up to 500 waits of 20 ms, about 10 s, for the service to call stopSelf. The loop does
        // not fail by itself; the assertions after it do.
        for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void theChosenGrowersImagesComeFromTheStandInTheNdviLayerShowsThemAndOthersAreDeleted() throws Exception {
        prefs.setAutoDownloadEnabled(true);
        prefs.setSelectedGrowers(Collections.singleton(new Grower(11, null)), false);
        MapLayerImagesDownloadService.ensureScheduled(app);
        run();
        // With grower 11 chosen, images 901 and 902 are fetched and 903 is not.
        assertTrue(repository.hasImage(901) && repository.hasImage(902) && !repository.hasImage(903));
        // Two images of 79 bytes each.
        assertEquals(2 * 79, repository.getImagesSize());

        prefs.setSelectedGrowers(Collections.singleton(new Grower(12, null)), false);
        MapLayerImagesDownloadService.startDownload(app);
        run();
        // Switching to grower 12 fetches 903 and deletes the two images that no longer belong to a
        // chosen grower.
        assertTrue(!repository.hasImage(901) && !repository.hasImage(902) && repository.hasImage(903));

        MapActivity2Test.logIn();
        // A plot of grower 12 whose polygon's north edge is at 52.5106.
        repository.replaceAll("plots", new JSONArray("[{\"id\":102,\"name\":\"Canal strip\",\"kind\":1,\"grower_id\":12,"
                + "\"polygon\":\"52.5096,5.7195;52.5106,5.7195;52.5106,5.7211;52.5096,5.7211\"}]"));
        // This class does not run MapLayersTest's before and after methods, so the click guard is
        // reset by hand.
        new MapLayersTest().resetClickGuard();
        MapActivity2 map = MapLayersTest.open(new Intent());
        MapLayersTest.idle();
        // Its start schedules a run while auto-download is on.
        assertNotNull(shadowOf(app).getNextStartedService());
        MapLayersTest.tapSideBarItem(map, ViewIds.map_layers_button_id);
        // The first entry after "All crops and varieties" in the layer type list.
        Shown.click(((ViewGroup) map.findViewById(ViewIds.type_list)).getChildAt(1));
        MapLayersTest.idle();
        // The latest image of the grower lies over its plot.
        assertEquals(1, MapTaps.groundOverlays(map.getMap()).size());
        // The overlay's north edge equals the plot's northern corners.
        assertEquals(52.5106, MapTaps.groundOverlays(map.getMap()).get(0).getBounds().northeast.latitude, 1e-9);

        // Off: nothing is scheduled at the map's start, and a run deletes every image.
        prefs.setAutoDownloadEnabled(false);
        // With auto-download off, scheduling asks for no service start. The explicit start below
        // still runs and removes every image, bringing the total size to 0.
        MapLayerImagesDownloadService.ensureScheduled(app);
        assertNull(shadowOf(app).getNextStartedService());
        MapLayerImagesDownloadService.startDownload(app);
        run();
        assertEquals(0, repository.getImagesSize());
    }
}
