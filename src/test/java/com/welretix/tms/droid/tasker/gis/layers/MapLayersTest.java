/*
 * Robolectric tests of the layers inside MapActivity2: place search, the terrace layer's plots and
 * centering, the NDVI image panel, cancelling the search list, stopping the location retry on
 * close, button placement right to left, routes, the point and polygon pickers, and the legend.
 * setUp stores a user, one grower and four places of that grower: two plots, a sensor and a trap.
 * The static helpers open, idle, idleUntil and tapSideBarItem are also used by
 * MapLayerImagesDownloadServiceTest. Work that finishes on background threads is waited for with
 * idleUntil, which alternates real sleep with looper time.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import static com.google.android.m4b.maps.MapTaps.markers;
import static com.google.android.m4b.maps.MapTaps.polygons;
import static com.google.android.m4b.maps.MapTaps.polylines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.MapTaps;
import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.R;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.gis.MapActivity2Test;
import com.welretix.tms.droid.tasker.gis.layers.terrace.layer.MapZoomLevels;
import com.welretix.tms.droid.tasker.gis.model.GisRepository;
import com.welretix.tms.droid.tasker.plnex.PlnexActivityTest;

import app.base.Shown;
import app.core.model.record.GreenhouseRecord;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {

    /**
     * The centre stored for "North field", inside its polygon of 52.5000 to 52.5024 by 5.7000 to
     * 5.7022.
     */
    static final LatLng NORTH = new LatLng(52.5012, 5.7011);

    /** The click guard's last click would otherwise come from another test's clock. */
    @Before
    @After
    public void resetClickGuard() throws Exception {
        // lastAllowed is static, so the reflective set uses a null target.
        java.lang.reflect.Field last = lib.common.app.util.ClickGuard.class.getDeclaredField("lastAllowed");
        last.setAccessible(true);
        // -1000 puts the last allowed click far in the past, so the first tap of a test is not
        // refused as too soon.
        last.set(null, -1000L);
    }

    @Before
    public void setUp() throws Exception {
        MapActivity2Test.logIn();
        GisRepository repository = (GisRepository) TaskerApp.getInstance().getRepository();
        repository.replaceAll("growers", new JSONArray("[{\"id\":11,\"name\":\"Fielding Farm\"}]"));
        // Ids 101 and 102 are polygons, 201 is a sensor and 301 is a trap. Only the plots carry an
        // area, and 39740 m² is the one shown later as "3.97 ha".
        repository.replaceAll("plots", new JSONArray("["
                + "{\"id\":101,\"name\":\"North field\",\"kind\":1,\"grower_id\":11,\"group_name\":\"Potato\",\"crop_name\":\"Potato\",\"area\":39740,"
                + "\"lat\":52.5012,\"lon\":5.7011,\"polygon\":\"52.5000,5.7000;52.5024,5.7000;52.5024,5.7022;52.5000,5.7022\"},"
                + "{\"id\":102,\"name\":\"Canal strip\",\"kind\":1,\"grower_id\":11,\"group_name\":\"Onion\",\"crop_name\":\"Onion\",\"area\":12043,"
                + "\"lat\":52.5101,\"lon\":5.7203,\"polygon\":\"52.5096,5.7195;52.5106,5.7195;52.5106,5.7211;52.5096,5.7211\"},"
                + "{\"id\":201,\"name\":\"Field probe\",\"kind\":2,\"grower_id\":11,\"group_name\":\"Sensors\",\"lat\":52.5010,\"lon\":5.7010},"
                + "{\"id\":301,\"name\":\"Field trap\",\"kind\":3,\"grower_id\":11,\"group_name\":\"Traps\",\"lat\":52.5020,\"lon\":5.7020}]"));
    }

    static MapActivity2 open(Intent intent) {
        return MapActivity2Test.open(intent).get();
    }

    static void idle() {
        // Two seconds of looper time, so delayed posts and short animations also run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Runs the main looper until work of background threads has come back, or 5 s passed. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        boolean over = done.call();
        // Up to 50 rounds of 100 ms real sleep plus an idle, about 5 s. The real sleep gives other
        // threads time to post their results.
        for (int i = 0; i < 50 && !over; i++) {
            Thread.sleep(100);
            idle();
            over = done.call();
        }
        // Fails the test when the condition never held within the rounds.
        assertTrue(over);
    }

    /** Taps a side-bar item as a user does: the bar's dots open the bar, and the item is tapped once it is shown. */
    public static void tapSideBarItem(android.app.Activity map, int id) throws Exception {
        View item = map.findViewById(id);
        // When the item is hidden, the bar is folded. Tapping the dots opens it, and the item is
        // tapped only once it shows.
        if (!item.isShown()) {
            View dots = map.findViewById(ViewIds.collapse_able_side_bar_button_id);
            PlnexActivityTest.tap(dots);
            idleUntil(item::isShown);
        }
        PlnexActivityTest.tap(item);
    }

    @Test
    public void searchListsMatchesOfEveryKindAndPickingOneMovesTheCamera() {
        MapActivity2 map = open(new Intent());
        EditText bar = (EditText) map.findViewById(R.id.search_bar);
        // "fi" matches one grower, one plot, the sensor and the trap, ignoring case. "Canal strip"
        // does not match.
        bar.setText("fi");
        idle();
        RecyclerView results = (RecyclerView) map.findViewById(ViewIds.recycler);
        // Growers, plots, traps and sensors each under their header: 4 headers and 4 places.
        assertEquals(8, results.getAdapter().getItemCount());
        // Specs of 0 are UNSPECIFIED. The layout below then gives the list a real size, so
        // findViewByPosition can find the row.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        // Position 0 is the growers header and 1 is the grower, so 2 is the plots header and 3 is
        // "North field".
        View plot = results.getLayoutManager().findViewByPosition(3);
        assertEquals("North field", ((android.widget.TextView) plot).getText().toString());
        Shown.click(plot);
        idle();
        LatLng target = map.getMap().getCameraPosition().target;
        assertEquals(52.5012, target.latitude, 1e-3);
        assertEquals(5.7011, target.longitude, 1e-3);
    }

    @Test
    public void terraceDrawsPlotsAndTrapsAndTheCenterButtonFitsThem() throws Exception {
        final MapActivity2 map = open(new Intent());
        idle();
        final GoogleMap googleMap = map.getMap();
        assertEquals(2, polygons(googleMap).size());
        // Moves the camera far away first, so the later check shows that the button moved it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, 2), 5));
        idle();
        tapSideBarItem(map, ViewIds.center_map_button_id);
        // The bounds of plots, sensor and trap are worked out on a thread.
        idleUntil(() -> Math.abs(googleMap.getCameraPosition().target.latitude - (52.5000 + 52.5106) / 2) < 1e-4);
        // (5.7000 + 5.7211) / 2 = 5.71055.
        assertEquals((5.7000 + 5.7211) / 2, googleMap.getCameraPosition().target.longitude, 1e-4);
        // Two markers: one for the sensor and one for the trap.
        assertEquals(2, markers(googleMap).size());
        // Fitted with a margin: both far corners are inside the view, off its edges.
        View view = map.getFragmentManager().findFragmentById(ViewIds.mapView).getView();
        for (LatLng corner : new LatLng[] {new LatLng(52.5000, 5.7000), new LatLng(52.5106, 5.7211)}) {
            android.graphics.Point at = googleMap.getProjection().toScreenLocation(corner);
            // Strict inequalities, so a corner lying exactly on an edge fails.
            assertTrue(at.x > 0 && at.x < view.getWidth() && at.y > 0 && at.y < view.getHeight());
        }

        // A greenhouse comes back renamed from its schematic screen (request 0).
        ((GisRepository) TaskerApp.getInstance().getRepository()).replaceAll("plots", new JSONArray("[{\"id\":103,\"name\":\"Glasshouse\","
                + "\"kind\":4,\"polygon\":\"52.5048,5.7097;52.5052,5.7097;52.5052,5.7103\"}]"));
        // A second map opened after the plots were replaced, so its only plot is the kind-4
        // greenhouse 103.
        MapActivity2 second = open(new Intent());
        // The record names the plot by id "103" and carries the new title.
        Intent data = new Intent().putExtra("greenhouse_data_key", new GreenhouseRecord("103", "Tomato house").toByteArray());
        // Request code 0 with RESULT_OK is handed straight to the activity, as if the greenhouse
        // screen had returned.
        shadowOf(second).callOnActivityResult(0, android.app.Activity.RESULT_OK, data);
        assertEquals("Tomato house", second.getPlotById(103).title);
    }

    @Test
    public void boundsOfOnePointZoomToTheSinglePointLevel() throws Exception {
        ((GisRepository) TaskerApp.getInstance().getRepository()).replaceAll("plots",
                new JSONArray("[{\"id\":201,\"name\":\"Probe\",\"kind\":2,\"lat\":52.5010,\"lon\":5.7010}]"));
        // The only place is one sensor, so the bounds to fit collapse to a single point.
        MapActivity2 map = open(new Intent());
        final GoogleMap googleMap = map.getMap();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, 2), 5));
        idle();
        ((TerraceLayer) map.findLayer(TerraceLayer.class.getName())).centerMap();
        // Waits until the camera reaches the single-point zoom. The target must then be exactly
        // the sensor's position.
        idleUntil(() -> googleMap.getCameraPosition().zoom == MapZoomLevels.SINGLE_POINT);
        assertEquals(new LatLng(52.5010, 5.7010), googleMap.getCameraPosition().target);
    }

    @Test
    public void ndviPanelListsTypesAndDatesAndLaysTheImageOverThePlot() throws Exception {
        java.io.File dir = TaskerApp.getInstance().getCacheDir();
        JSONArray images = new JSONArray();
        String[][] kinds = {{"ndvi", "NDVI"}, {"rgb", "True colour"}};
        // Grower 13 is not in the growers table, so its images exist only to show that the tap
        // below filters by grower.
        for (int grower : new int[] {11, 13}) {
            for (int day = 1; day <= 2; day++) {
                for (String[] kind : kinds) {
                    java.io.File file = new java.io.File(dir, kind[0] + grower + day + ".png");
                    java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                    // A 4 by 4 PNG written at quality 100, which is enough for the layer to load
                    // something real.
                    android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // The image's north edge tells its type: 52.5024 NDVI, 52.5030 true colour.
                    images.put(new org.json.JSONObject().put("grower_id", grower).put("type", kind[0]).put("type_name", kind[1])
                            .put("date", day * 86400000L).put("path", file.getPath()).put("south", 52.5000).put("west", 5.7000)
                            .put("north", kind[0].equals("ndvi") ? 52.5024 : 52.5030).put("east", 5.7022));
                }
            }
        }
        ((GisRepository) TaskerApp.getInstance().getRepository()).replaceAll("images", images);
        // The map offers the NDVI layer while auto-download is on.
        new com.welretix.tms.droid.tasker.gis.GrowerSelectionPrefs(TaskerApp.getInstance()).setAutoDownloadEnabled(true);
        // Auto-download was switched on just above, before this open, so the map offers the NDVI
        // layer.
        MapActivity2 map = open(new Intent());
        idle();
        tapSideBarItem(map, ViewIds.map_layers_button_id);
        androidx.gridlayout.widget.GridLayout types = (androidx.gridlayout.widget.GridLayout) map.findViewById(ViewIds.type_list);
        // "All crops and varieties", then the types in key order.
        assertEquals(3, types.getChildCount());
        assertEquals("True colour", text(types.getChildAt(2), ViewIds.type_selection_text));
        Shown.click(types.getChildAt(2));
        idle();
        GoogleMap googleMap = map.getMap();
        // A north edge of 52.5030 marks a true-colour image.
        assertEquals(52.5030, MapTaps.groundOverlays(googleMap).get(0).getBounds().northeast.latitude, 1e-9);
        // Both plots' grey outlines, in place of the plot layer's.
        assertEquals(2, polygons(googleMap).size());
        // Index 1 is NDVI, which comes before true colour.
        assertEquals("NDVI", text(types.getChildAt(1), ViewIds.type_selection_text));
        Shown.click(types.getChildAt(1));
        idle();
        RecyclerView dates = (RecyclerView) map.findViewById(ViewIds.date_list);
        // "Latest images" and both dates.
        assertEquals(3, dates.getAdapter().getItemCount());
        assertEquals(1, MapTaps.groundOverlays(googleMap).size());
        // A north edge of 52.5024 marks an NDVI image, so choosing NDVI replaced the true-colour
        // overlay.
        assertEquals(52.5024, MapTaps.groundOverlays(googleMap).get(0).getBounds().northeast.latitude, 1e-9);

        // A tap on the plot shows it with its grower's dates only.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NORTH, 16));
        idle();
        // Zoom 16 centred on the plot, so the tap lands inside its polygon.
        MapTaps.tap(googleMap, NORTH);
        idle();
        assertEquals("North field", text(map.getWindow().getDecorView(), ViewIds.plot_title));
        // An area of 39740 m² divided by 10000 is 3.974 ha, shown with two decimals.
        assertEquals("3.97 ha", text(map.getWindow().getDecorView(), ViewIds.plot_area));
        // The date list drops from 3 entries to 2 once the plot is chosen, and one overlay stays
        // on the map.
        assertEquals(2, dates.getAdapter().getItemCount());
        assertEquals(1, MapTaps.groundOverlays(googleMap).size());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void searchTextIsSizedOnceAndACancelledListTakesNoScroll() throws Exception {
        JSONArray plots = new JSONArray();
        for (int i = 1; i <= 30; i++) {
            // Thirty plots named "Field 1" to "Field 30" at one point, so "fi" fills more rows
            // than fit on the screen.
            plots.put(new org.json.JSONObject().put("id", 400 + i).put("name", "Field " + i).put("kind", 1).put("lat", 52.5).put("lon", 5.7));
        }
        ((GisRepository) TaskerApp.getInstance().getRepository()).replaceAll("plots", plots);
        MapActivity2 map = open(new Intent());
        EditText bar = (EditText) map.findViewById(R.id.search_bar);
        // Sized once by density, on a screen of density 2.
        assertEquals(map.getResources().getDimensionPixelSize(app.resource.DimenIds.tiny_text), bar.getTextSize(), 0.5f);
        bar.setText("fi");
        idle();
        RecyclerView results = (RecyclerView) map.findViewById(ViewIds.recycler);
        // The list must overflow, which the later scroll during the fade relies on.
        assertTrue(results.isShown() && results.canScrollVertically(1));
        // A tap on the pale background above the results cancels the search; the list fades out.
        int[] at = new int[2];
        results.getLocationInWindow(at);
        // The touch lands 10 px in from the list's left edge and 2 px above its top, on the
        // background behind the list.
        android.view.MotionEvent touch = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, at[0] + 10, at[1] - 2, 0);
        map.getWindow().getDecorView().dispatchTouchEvent(touch);
        // The list is still fading, so it stays shown right after the touch.
        assertTrue(results.isShown());
        // A scroll sent during the fade. After the idle the list must be gone anyway.
        results.scrollBy(0, results.getHeight());
        idle();
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aFixBeforeTheMapIsReadyLeavesNoRetryRunningOnceTheScreenCloses() throws Exception {
        // Only create runs here, so the map is not yet ready when the fix arrives.
        org.robolectric.android.controller.ActivityController<MapActivity2> controller =
                org.robolectric.Robolectric.buildActivity(MapActivity2.class, new Intent()).create();
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(52.5010);
        fix.setLongitude(5.7010);
        // The map is handed over from the main loop after create, so the fix comes first and is retried.
        controller.get().dispatchLocation(new gps.core.track.fix.LayerEvent(fix));
        // Start, resume and visible follow, and the idle hands the map over while the retry is
        // pending.
        controller.start().resume().visible();
        idle();
        // Closed within the second the retry waits.
        controller.pause().stop().destroy();
        // Waits past the retry's one-second delay in real time, then idles once more.
        Thread.sleep(1500);
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // Inner and anonymous classes of UserLocationLayer have names that begin with its
                // name, so any frame from them counts.
                assertTrue(thread + " still retries", !frame.getClassName().startsWith(UserLocationLayer.class.getName()));
            }
        }
    }

    /** The location button, and the navigation's cancel button once a route is drawn. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "ar")
    public void locationAndCancelButtonsStayOnScreenRightToLeft() {
        // The "ar" qualifier makes the layout right to left, which is where the buttons are
        // checked.
        MapActivity2 map = open(new Intent());
        GoogleMap googleMap = map.getMap();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NORTH, 15));
        idle();
        LatLng destination = new LatLng(52.5080, 5.7150);
        // A long press sets the destination. The tap on the same point draws the route and brings
        // up the cancel button.
        MapTaps.longPress(googleMap, destination);
        MapTaps.tap(googleMap, destination);
        idle();
        android.widget.FrameLayout parent = map.getParentLayout();
        int buttons = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof com.welretix.droid.views.ImageViewButton) {
                buttons++;
                // Each button's left and right edges must lie inside the parent's width.
                assertTrue(child.getX() >= 0 && child.getX() + child.getWidth() <= parent.getWidth());
            }
        }
        // Exactly two buttons: the location button and the route's cancel button.
        assertEquals(2, buttons);
    }

    static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void longPressSetsADestinationAndItsMarkerDrawsTheRoute() {
        MapActivity2 map = open(new Intent());
        GoogleMap googleMap = map.getMap();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NORTH, 15));
        idle();
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(52.5010);
        fix.setLongitude(5.7010);
        // The fix is given before the destination, so the route starts at the fix.
        map.dispatchLocation(new gps.core.track.fix.LayerEvent(fix));
        LatLng destination = new LatLng(52.5080, 5.7150);
        MapTaps.longPress(googleMap, destination);
        // Counted before the tap, so the new route is the polyline appended at index before.
        int before = polylines(googleMap).size();
        MapTaps.tap(googleMap, destination);
        idle();
        assertEquals(before + 1, polylines(googleMap).size());
        java.util.List<LatLng> route = polylines(googleMap).get(before).getPoints();
        // The first point is the fix, exactly.
        assertEquals(new LatLng(52.5010, 5.7010), route.get(0));
        // The second point is the destination, to within 1e-4.
        assertEquals(52.5080, route.get(1).latitude, 1e-4);
    }

    @Test
    public void pickedPointAndPolygonGoBackToTheirCaller() throws Exception {
        // The "dataPath" and "did" extras are expected back unchanged in the result.
        Intent intent = new Intent().putExtra("dataPath", "point1").putExtra("did", "d1").putExtra("location_search_static_search_bar", true);
        java.util.ArrayList<String> layers = MapActivity2.getDefaultLayerClassNames();
        layers.add(PointLayer.class.getName());
        // new Intent(intent) copies the base intent, so the second open starts from the same
        // extras.
        MapActivity2 map = open(new Intent(intent).putExtra("layers", layers.toArray(new String[0])));
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(NORTH, 15));
        idle();
        // Away from the sensor's and trap's markers.
        MapTaps.tap(map.getMap(), new LatLng(52.506, 5.706));
        // Confirming sets RESULT_OK with the picked point in the result intent.
        tapSideBarItem(map, ViewIds.confirm);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(52.506, PointLayer.getPaths(result).get(0).get(0).latitude, 1e-4);
        assertEquals("point1", result.getStringExtra("dataPath"));
        assertEquals("d1", result.getStringExtra("did"));

        // The same default layers, with the picker swapped for the polygon layer and multipolygon
        // off.
        layers.set(layers.size() - 1, PolygonLayer.class.getName());
        map = open(new Intent(intent).putExtra("layers", layers.toArray(new String[0])).putExtra("multipolygon", false));
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(NORTH, 15));
        idle();
        LatLng[] corners = {new LatLng(52.505, 5.705), new LatLng(52.506, 5.705), new LatLng(52.506, 5.706)};
        for (LatLng corner : corners) {
            // Three taps set three corners.
            MapTaps.tap(map.getMap(), corner);
        }
        tapSideBarItem(map, ViewIds.confirm);
        java.util.ArrayList<java.util.ArrayList<LatLng>> polygons = PolygonLayer.getPolygons(shadowOf(map).getResultIntent());
        // One ring, closed by its first corner.
        assertEquals(1, polygons.size());
        // Three corners plus the first repeated at the end make 4 points.
        assertEquals(4, polygons.get(0).size());
        assertEquals(polygons.get(0).get(0), polygons.get(0).get(3));
        // Index 2 is the third tapped corner, at 5.706.
        assertEquals(5.706, polygons.get(0).get(2).longitude, 1e-4);
    }

    @Test
    public void legendFiltersSectionsAndTheSwitchHidesSensorsAndTraps() throws Exception {
        final MapActivity2 map = open(new Intent());
        final GoogleMap googleMap = map.getMap();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NORTH, 15));
        idle();
        // Found by class name among the map's layers.
        final SideNavigationLayer legend = (SideNavigationLayer) map.findLayer(SideNavigationLayer.class.getName());
        // The legend loads on a thread; until then the button only says so.
        idleUntil(() -> {
            // Tapped again on every round until the legend's root view is attached.
            tapSideBarItem(map, ViewIds.legend_action_bar_button_id);
            idle();
            return legend.rootView.getParent() != null;
        });
        android.widget.Switch sensorsAndTraps = (android.widget.Switch) map.findViewById(ViewIds.sensors_traps_switch);
        assertEquals(2, markers(googleMap).size());
        sensorsAndTraps.setChecked(false);
        // Turning the switch off removes both markers and stores false under "sensorsTrapsSwitch"
        // in preferences named after MapActivity2.
        assertEquals(0, markers(googleMap).size());
        assertTrue(!map.getSharedPreferences(MapActivity2.class.getName(), 0).getBoolean("sensorsTrapsSwitch", true));
        sensorsAndTraps.setChecked(true);
        assertEquals(2, markers(googleMap).size());

        ((EditText) map.findViewById(ViewIds.search_edit_text)).setText("pot");
        // "pot" matches only the potato group, so the sections for traps and sensors hide.
        assertEquals(View.VISIBLE, map.findViewById(ViewIds.crops).getVisibility());
        assertEquals(View.GONE, map.findViewById(ViewIds.traps).getVisibility());
        assertEquals(View.GONE, map.findViewById(ViewIds.sensors).getVisibility());

        // Choosing the potato group leaves only its plot on the map, and no sensor or trap.
        RecyclerView crops = ((com.welretix.tms.droid.tasker.views.SectionedView) map.findViewById(ViewIds.crops)).getRecyclerView();
        // measure(0, 0) uses UNSPECIFIED specs. The fixed layout below gives the rows views to
        // click.
        crops.measure(0, 0);
        crops.layout(0, 0, 500, 500);
        // Row 0 of the crops list is the potato group.
        Shown.click(crops.getLayoutManager().findViewByPosition(0));
        assertEquals(1, polygons(googleMap).size());
        // One polygon and no markers are left.
        assertEquals(0, markers(googleMap).size());

        // With a query in the box, the search button clears it and every section shows again.
        Shown.click(map.findViewById(ViewIds.search));
        // The box is empty and the trap section shows again.
        assertEquals("", ((EditText) map.findViewById(ViewIds.search_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, map.findViewById(ViewIds.traps).getVisibility());
    }
}
